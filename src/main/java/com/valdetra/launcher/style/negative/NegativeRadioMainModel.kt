package com.valdetra.launcher.style.negative

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel

/**
 * Supplies the shared MainModel from the application's view-model provider.
 */
internal object NegativeRadioMainModel : () -> MainModel {

    override fun invoke(): MainModel {
        return LauncherApplication.me.viewModelProvider.get(MainModel::class.java)
    }
}
