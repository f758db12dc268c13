package com.valdetra.launcher.utils

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.bt.BluetoothModel

/**
 * Supplies the shared BluetoothModel from the application's view-model provider.
 */
internal object MusicResBluetoothModel : () -> BluetoothModel {

    override fun invoke(): BluetoothModel {
        return LauncherApplication.me.viewModelProvider.get(BluetoothModel::class.java)
    }
}
