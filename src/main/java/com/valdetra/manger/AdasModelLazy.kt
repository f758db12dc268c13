package com.valdetra.manger

import com.valdetra.manger.module.adas.AdasModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the AdasModel from the activity's ViewModelProvider when invoked.
 */
internal class AdasModelLazy(val autoManager: AutoManager) : Lambda<AdasModel>(0), Function0<AdasModel> {
    override fun invoke(): AdasModel {
        return autoManager.activity.getViewModelProvider()
            .get(AdasModel::class.java)
    }
}
