package com.valdetra.launcher.style.negative

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel
import syu.base.BaseApp

/**
 * Supplies the shared MainModel from the application's view-model provider; fails with a cast
 * error if the application is not a BaseApp.
 */
internal object NegativeRadioMainModel : () -> MainModel {

    override fun invoke(): MainModel {
        return (LauncherApplication.me as BaseApp).viewModelProvider.get(MainModel::class.java)
    }
}
