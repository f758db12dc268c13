package com.valdetra.launcher.bt

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.bt.BluetoothModel
import syu.base.BaseApp

/**
 * Resolved on first access, so LauncherApplication.me must already be set and must be a BaseApp,
 * or the cast throws.
 */
val bluetoothModel: BluetoothModel by lazy {
    (LauncherApplication.me as BaseApp).getViewModelProvider().get(BluetoothModel::class.java)
}
