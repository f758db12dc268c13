package com.valdetra.manger.module.bt

import com.valdetra.manger.module.BaseModuleObserver
import com.valdetra.manger.module.ModuleCodes.BT_A2DP
import com.valdetra.manger.module.ModuleCodes.BT_CALL
import com.valdetra.manger.module.ModuleCodes.BT_DEVICES
import com.valdetra.manger.module.ModuleCodes.BT_DEV_NAME
import com.valdetra.manger.module.ModuleCodes.BT_ID3
import com.valdetra.manger.module.ModuleCodes.BT_PHONE_BATTERY
import com.valdetra.manger.module.ModuleCodes.BT_PHONE_SIGNAL
import com.valdetra.manger.module.ModuleCodes.BT_STATE
import com.valdetra.manger.module.ModuleCodes.BT_TIME
import com.valdetra.manger.module.ModuleCodes.MODULE_BT
import com.valdetra.remote.Message
import com.valdetra.remote.ModuleManager

class BtObserver(manager: ModuleManager, model: BluetoothModel) : BaseModuleObserver<BluetoothModel>(manager, model,
    MODULE_BT, BT_STATE, BT_A2DP, BT_CALL, BT_ID3, BT_TIME, BT_DEV_NAME, BT_PHONE_BATTERY, BT_PHONE_SIGNAL, BT_DEVICES
) {
    override fun onReceiver(msg: Message) {
        val i = msg.ints
        val s = msg.strs
        when (msg.code) {
            BT_STATE -> if (i.isNotEmpty()) {
                model.bluetoothState.postValue(i[0])
                model.isConnected.postValue(i[0] != 0 && i[0] != 1 && i[0] != 6)
            }
            BT_A2DP -> if (i.isNotEmpty()) model.isA2dpConnected.postValue(i[0] == 1)
            BT_CALL -> if (i.isNotEmpty()) model.isCalling.postValue(i[0] != 0)
            BT_ID3 -> {
                model.title.postValue(s.getOrElse(0) { "" })
                model.artist.postValue(s.getOrElse(1) { "" })
            }
            BT_TIME -> if (i.size > 1) {
                model.totalTime.postValue(i[1])
                model.playTime.postValue(i[0])
            }
            BT_DEV_NAME -> model.connectedDevName.postValue(s.getOrElse(0) { "" })
            BT_PHONE_BATTERY -> if (s.isNotEmpty()) model.phoneBattery.postValue(s[0])
            BT_PHONE_SIGNAL -> if (s.isNotEmpty()) model.phoneSignal.postValue(s[0])
            BT_DEVICES -> {
                val list = s.mapIndexed { n, name -> SlaveDevice(name, i.getOrElse(2 * n) { 0 }, i.getOrElse(2 * n + 1) { 0 } == 1) }
                model.devices.postValue(list)
                model.isMultiDevice.postValue(list.size > 1)
            }
        }
    }
}
