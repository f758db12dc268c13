package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel

/**
 * Supplies the MainModel from the application-wide ViewModelProvider.
 */
internal object StyleWebHmiMainModelLambda : () -> MainModel {
    override fun invoke(): MainModel = LauncherApplication.me.getViewModelProvider().let { viewModelProvider ->
        viewModelProvider[MainModel::class.java]
    }

}
