package com.valdetra.manger

import com.valdetra.manger.module.sound.SoundModel

/**
 * Supplies the SoundModel from the app's ViewModelProvider when invoked.
 */
internal class SoundModelLazy(val autoManager: AutoManager) : () -> SoundModel {
    override fun invoke(): SoundModel {
        return autoManager.app.getViewModelProvider()
            .get(SoundModel::class.java)
    }
}
