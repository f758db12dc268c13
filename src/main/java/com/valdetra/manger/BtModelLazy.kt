package com.valdetra.manger

import com.valdetra.manger.module.bt.BluetoothModel

/**
 * Supplies the BluetoothModel from the app's ViewModelProvider when invoked.
 */
internal class BtModelLazy(val autoManager: AutoManager) : () -> BluetoothModel {
    override fun invoke(): BluetoothModel {
        return autoManager.app.getViewModelProvider()
            .get(BluetoothModel::class.java)
    }
}
