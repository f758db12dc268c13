/*
 * Supplies the AppViewModel by asking the application's view model provider for it on every
 * invocation.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication

internal object AppModelProvider : () -> AppViewModel {
    override fun invoke(): AppViewModel =
        LauncherApplication.me.getViewModelProvider().get(AppViewModel::class.java)
}
