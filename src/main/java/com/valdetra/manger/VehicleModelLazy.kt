package com.valdetra.manger

import com.valdetra.manger.module.vehicle.VehicleModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the VehicleModel from the activity's ViewModelProvider when invoked.
 */
internal class VehicleModelLazy(val autoManager: AutoManager) : Lambda<VehicleModel>(0),
    Function0<VehicleModel> {
    override fun invoke(): VehicleModel {
        return autoManager.activity.getViewModelProvider()
            .get(VehicleModel::class.java)
    }
}
