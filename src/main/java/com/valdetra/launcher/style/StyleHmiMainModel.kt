/*
 * Returns the MainModel from the launcher application's view-model provider on each call.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel

object StyleHmiMainModel : () -> MainModel {
    override fun invoke(): MainModel =
        LauncherApplication.me.getViewModelProvider()[MainModel::class.java]
}
