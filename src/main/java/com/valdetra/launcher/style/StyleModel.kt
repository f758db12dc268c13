/*
 * Holds shared LiveData flags; pipWindowShowing starts true, so the first observer sees the pip
 * showing.
 */
package com.valdetra.launcher.style

import androidx.lifecycle.MutableLiveData

object StyleModel {
    val pipWindowShowing: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = true }
    val pipOverlayShowing: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
}
