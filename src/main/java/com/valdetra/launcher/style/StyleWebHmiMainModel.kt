/*
 * Supplies the application-wide MainModel from LauncherApplication's view-model provider; usable
 * as a by-lazy initializer.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel

internal object StyleWebHmiMainModel : () -> MainModel {
    override fun invoke(): MainModel = LauncherApplication.me.getViewModelProvider()[MainModel::class.java]

}
