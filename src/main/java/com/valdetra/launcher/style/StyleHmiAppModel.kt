/*
 * Returns the AppViewModel from the launcher application's view-model provider on each call.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication

object StyleHmiAppModel : () -> AppViewModel {
    override fun invoke(): AppViewModel =
        LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java]
}
