package com.valdetra.launcher.base

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel

/**
 * Resolved on first access, so LauncherApplication.me must already be set.
 */
val mainModel: MainModel by lazy {
    LauncherApplication.me.getViewModelProvider().get(MainModel::class.java)
}
