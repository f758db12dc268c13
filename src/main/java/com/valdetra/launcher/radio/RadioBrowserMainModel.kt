package com.valdetra.launcher.radio

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.main.MainModel
import syu.base.BaseApp

/**
 * Resolved on first access, so LauncherApplication.me must already be set and must be a BaseApp.
 */
private val mainModel: MainModel by lazy {
    (LauncherApplication.me as BaseApp).getViewModelProvider().get(MainModel::class.java)
}
