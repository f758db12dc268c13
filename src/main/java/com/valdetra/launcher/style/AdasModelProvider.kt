/*
 * Supplies the AdasModel by asking the application's view model provider for it on every
 * invocation.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.adas.AdasModel

internal object AdasModelProvider : () -> AdasModel {
    override fun invoke(): AdasModel =
        LauncherApplication.me.getViewModelProvider().get(AdasModel::class.java)
}
