package com.valdetra.manger

import com.valdetra.manger.module.radio.RadioModel

/**
 * Supplies the RadioModel from the app's ViewModelProvider when invoked.
 */
internal class RadioModelLazy(val autoManager: AutoManager) : () -> RadioModel {
    override fun invoke(): RadioModel {
        return autoManager.app.getViewModelProvider()
            .get(RadioModel::class.java)
    }
}
