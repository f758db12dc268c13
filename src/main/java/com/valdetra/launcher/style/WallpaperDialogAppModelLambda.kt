package com.valdetra.launcher.style

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication

/**
 * Supplies the AppViewModel from the application-wide ViewModelProvider.
 */
internal object WallpaperDialogAppModelLambda : () -> AppViewModel {
    override fun invoke(): AppViewModel = LauncherApplication.me.getViewModelProvider().let { viewModelProvider ->
        viewModelProvider[AppViewModel::class.java]
    }

}
