package com.valdetra.manger.module.sound

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Volume, mute and spectrum reported by the car's sound module (fed by SoundObserver). */
class SoundModel : ViewModel() {
    /**
     * Holds 0 and false until the car's first report arrives.
     */
    val mCurrentVol = MutableLiveData(0)
    val isMute = MutableLiveData(false)
    val spectrumData = MutableLiveData<IntArray>() // levels 0..255
}
