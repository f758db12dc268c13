/*
 * Holds launcher UI state as LiveData shared through the view model provider: the last foreground
 * app, the auto-paging flag, the vehicle color, the camera activity flags and the wallpaper; init
 * seeds defaults but leaves the wallpaper null.
 */
package com.valdetra.launcher

import android.graphics.Color
import android.graphics.drawable.Drawable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppViewModel : ViewModel() {

    val mLastApp = MutableLiveData<String>()

    val mTripAutoPager = MutableLiveData<Boolean>()
    val mVehicleColor = MutableLiveData<Int>()

    val isDvrActive = MutableLiveData<Boolean>()
    val is360Active = MutableLiveData<Boolean>()

    val mWallPaperDrawable = MutableLiveData<Drawable>()

    init {
        mLastApp.value = ""
        mTripAutoPager.value = true
        mVehicleColor.value = Color.parseColor("#FFDEDEDE")
        isDvrActive.value = false
        is360Active.value = false
    }
}
