package com.valdetra.launcher.radio

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel

/**
 * Resolved on first access, so LauncherApplication.me must already be set.
 */
private val mainModel: MainModel by lazy {
    LauncherApplication.me.getViewModelProvider().get(MainModel::class.java)
}
