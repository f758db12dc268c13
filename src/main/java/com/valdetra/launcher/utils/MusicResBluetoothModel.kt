package com.valdetra.launcher.utils

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.bt.BluetoothModel
import syu.base.BaseApp

/**
 * Supplies the shared BluetoothModel from the application's view-model provider; fails with a cast
 * error if the application is not a BaseApp.
 */
internal object MusicResBluetoothModel : () -> BluetoothModel {

    override fun invoke(): BluetoothModel {
        return (LauncherApplication.me as BaseApp).viewModelProvider.get(BluetoothModel::class.java)
    }
}
