package com.valdetra.launcher.style.negative

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.radio.RadioModel
import syu.base.BaseApp

/**
 * Supplies the shared RadioModel from the application's view-model provider; fails with a cast
 * error if the application is not a BaseApp.
 */
internal object NegativeRadioRadioModel : () -> RadioModel {

    override fun invoke(): RadioModel {
        return (LauncherApplication.me as BaseApp).viewModelProvider.get(RadioModel::class.java)
    }
}
