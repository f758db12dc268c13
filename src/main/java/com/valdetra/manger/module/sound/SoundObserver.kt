/*
 * Takes messages for the volume, mute and spectrum codes passed to the base observer and posts
 * their ints into the SoundModel's LiveData.
 */
package com.valdetra.manger.module.sound

import com.valdetra.manger.module.BaseModuleObserver
import com.valdetra.manger.module.ModuleCodes.MODULE_SOUND
import com.valdetra.manger.module.ModuleCodes.SOUND_MUTE
import com.valdetra.manger.module.ModuleCodes.SOUND_SPECTRUM
import com.valdetra.manger.module.ModuleCodes.SOUND_VOLUME
import com.valdetra.remote.Message
import com.valdetra.remote.ModuleManager

class SoundObserver(manager: ModuleManager, model: SoundModel) :
    BaseModuleObserver<SoundModel>(manager, model, MODULE_SOUND, SOUND_VOLUME, SOUND_MUTE, SOUND_SPECTRUM) {
    override fun onReceiver(msg: Message) {
        when (msg.code) {
            // A message with no ints is dropped, so the last posted volume stays.
            SOUND_VOLUME -> if (msg.ints.isNotEmpty()) model.mCurrentVol.postValue(msg.ints[0])
            // Only 1 means muted; any other first int posts false.
            SOUND_MUTE -> if (msg.ints.isNotEmpty()) model.isMute.postValue(msg.ints[0] == 1)
            // The spectrum is posted as a copy, so later changes to msg.ints do not reach
            // observers.
            SOUND_SPECTRUM -> model.spectrumData.postValue(msg.ints.copyOf())
        }
    }
}
