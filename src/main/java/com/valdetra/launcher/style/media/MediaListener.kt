package com.valdetra.launcher.style.media

import android.media.AudioManager
import android.util.Log

/**
 * Audio-focus callback used when the media card hands the sound over from a third-party player
 * (app id 10) to one of the car's own sources.
 */
class MediaListener : AudioManager.OnAudioFocusChangeListener {

    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes are only logged; no state changes with them here.
        Log.d("Media", "onAudioFocusChange: $focusChange")
    }
}
