package com.valdetra.launcher.bt

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.bt.BluetoothModel

/**
 * Resolved on first access, so LauncherApplication.me must already be set.
 */
val bluetoothModel: BluetoothModel by lazy {
    LauncherApplication.me.getViewModelProvider().get(BluetoothModel::class.java)
}
