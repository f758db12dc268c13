/*
 * Supplies the MainModel by asking the application's view model provider for it on every
 * invocation.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel

internal object MainModelProvider : () -> MainModel {
    override fun invoke(): MainModel =
        LauncherApplication.me.getViewModelProvider().get(MainModel::class.java)
}
