package com.valdetra.launcher.utils

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.radio.RadioModel
import syu.base.BaseApp

/**
 * Supplies the shared RadioModel from the application's view-model provider; the application must
 * be a BaseApp.
 */
internal object RadioResRadioModel : () -> RadioModel {

    override fun invoke(): RadioModel {
        return (LauncherApplication.me as BaseApp).viewModelProvider.get(RadioModel::class.java)
    }
}
