package com.valdetra.manger

import com.valdetra.manger.module.sound.SoundModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the SoundModel from the activity's ViewModelProvider when invoked.
 */
internal class SoundModelLazy(val autoManager: AutoManager) : Lambda<SoundModel>(0),
    Function0<SoundModel> {
    override fun invoke(): SoundModel {
        return autoManager.activity.getViewModelProvider()
            .get(SoundModel::class.java)
    }
}
