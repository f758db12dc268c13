package com.valdetra.manger.module.radio

import com.valdetra.manger.module.BaseModuleObserver
import com.valdetra.manger.module.ModuleCodes.MODULE_RADIO
import com.valdetra.manger.module.ModuleCodes.RADIO_BAND
import com.valdetra.manger.module.ModuleCodes.RADIO_CHANNEL
import com.valdetra.manger.module.ModuleCodes.RADIO_FREQ
import com.valdetra.remote.Message
import com.valdetra.remote.ModuleManager

class RadioObserver(manager: ModuleManager, model: RadioModel) :
    BaseModuleObserver<RadioModel>(manager, model, MODULE_RADIO, RADIO_BAND, RADIO_FREQ, RADIO_CHANNEL) {
    override fun onReceiver(msg: Message) {
        if (msg.ints.isEmpty()) return
        when (msg.code) {
            RADIO_BAND -> model.mBand.postValue(msg.ints[0])
            RADIO_FREQ -> model.mFreq.postValue(msg.ints[0])
            RADIO_CHANNEL -> model.mChannel.postValue(msg.ints[0])
        }
    }
}
