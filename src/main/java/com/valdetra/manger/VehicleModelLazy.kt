package com.valdetra.manger

import com.valdetra.manger.module.vehicle.VehicleModel

/**
 * Supplies the VehicleModel from the app's ViewModelProvider when invoked.
 */
internal class VehicleModelLazy(val autoManager: AutoManager) : () -> VehicleModel {
    override fun invoke(): VehicleModel {
        return autoManager.app.getViewModelProvider()
            .get(VehicleModel::class.java)
    }
}
