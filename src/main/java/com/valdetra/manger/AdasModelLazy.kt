package com.valdetra.manger

import com.valdetra.manger.module.adas.AdasModel

/**
 * Supplies the AdasModel from the app's ViewModelProvider when invoked.
 */
internal class AdasModelLazy(val autoManager: AutoManager) : () -> AdasModel {
    override fun invoke(): AdasModel {
        return autoManager.app.getViewModelProvider()
            .get(AdasModel::class.java)
    }
}
