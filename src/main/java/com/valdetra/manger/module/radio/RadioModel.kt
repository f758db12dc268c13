package com.valdetra.manger.module.radio

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Tuner state reported by the car's radio module (fed by RadioObserver). */
class RadioModel : ViewModel() {
    val mBand = MutableLiveData(65536) // 65536 FM, 0 AM
    val mFreq = MutableLiveData(8750) // FM in 10 kHz units, AM in kHz
    val mChannel = MutableLiveData<Int>() // current preset id, unset until reported
}
