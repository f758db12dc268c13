package com.valdetra.launcher.style.media

import android.view.Display
import android.view.View
import androidx.lifecycle.Observer
import com.valdetra.launcher.R

/**
 * Shows the second-display mark of the media card while the media app plays on a display other
 * than the main one; -1 means not known.
 */
class MediaDisplayIdHandler(private val root: View) : Observer<Int> {

    override fun onChanged(value: Int) {
        // DEFAULT_DISPLAY is 0, so both -1 and the main display hide the mark.
        root.findViewById<View>(R.id.second_display)?.visibility =
            if (value > Display.DEFAULT_DISPLAY) View.VISIBLE else View.GONE
    }
}
