package com.valdetra.launcher.radio

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.radio.RadioModel
import syu.base.BaseApp

/**
 * Resolved on first access, so LauncherApplication.me must already be set and must be a BaseApp.
 */
private val radioModel:RadioModel by lazy {
    (LauncherApplication.me as BaseApp).getViewModelProvider().get(RadioModel::class.java)
}
