/*
 * Function object that looks up the AppViewModel through LauncherApplication's view-model provider
 * on each call.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication

internal object StyleHostAppModel : () -> AppViewModel {
    override fun invoke(): AppViewModel =
        LauncherApplication.me.getViewModelProvider()
            .get(AppViewModel::class.java)
}
