/*
 * Supplies the application-wide AppViewModel from LauncherApplication's view-model provider;
 * usable as a by-lazy initializer.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication

internal object WallpaperDialogAppModel : () -> AppViewModel {
    override fun invoke(): AppViewModel = LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java]

}
