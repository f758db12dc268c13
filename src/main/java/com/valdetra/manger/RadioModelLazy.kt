package com.valdetra.manger

import com.valdetra.manger.module.radio.RadioModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the RadioModel from the activity's ViewModelProvider when invoked.
 */
internal class RadioModelLazy(val autoManager: AutoManager) : Lambda<RadioModel>(0), Function0<RadioModel> {
    override fun invoke(): RadioModel {
        return autoManager.activity.getViewModelProvider()
            .get(RadioModel::class.java)
    }
}
