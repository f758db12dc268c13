package com.valdetra.manger

import com.valdetra.manger.module.bt.BluetoothModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the BluetoothModel from the activity's ViewModelProvider when invoked.
 */
internal class BtModelLazy(val autoManager: AutoManager) : Lambda<BluetoothModel>(0),
    Function0<BluetoothModel> {
    override fun invoke(): BluetoothModel {
        return autoManager.activity.getViewModelProvider()
            .get(BluetoothModel::class.java)
    }
}
