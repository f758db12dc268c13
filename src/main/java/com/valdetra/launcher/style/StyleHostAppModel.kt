package com.valdetra.launcher.style

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication
import syu.base.BaseApp

/**
 * Each call fetches the AppViewModel from the application-wide BaseApp provider, so every caller
 * shares one instance.
 */
internal object StyleHostAppModel : Function0<AppViewModel> {
    override fun invoke(): AppViewModel =
        (LauncherApplication.me as BaseApp).getViewModelProvider()
            .get(AppViewModel::class.java)
}
