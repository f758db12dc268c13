package com.valdetra.launcher.radio

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.radio.RadioModel

/**
 * Resolved on first access, so LauncherApplication.me must already be set.
 */
private val radioModel:RadioModel by lazy {
    LauncherApplication.me.getViewModelProvider().get(RadioModel::class.java)
}
