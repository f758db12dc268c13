package com.valdetra.launcher.style.negative

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.radio.RadioModel

/**
 * Supplies the shared RadioModel from the application's view-model provider.
 */
internal object NegativeRadioRadioModel : () -> RadioModel {

    override fun invoke(): RadioModel {
        return LauncherApplication.me.viewModelProvider.get(RadioModel::class.java)
    }
}
