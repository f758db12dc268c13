package syu.utils

import android.view.View

/**
 * Hides the status and navigation bars while set up, and hides them again whenever they come back.
 */
@Suppress("DEPRECATION")
class SystemUiHider(private val view: View) {
    /**
     * FULLSCREEN cleared in the new visibility means the bars came back, so they are hidden again.
     */
    private val listener = View.OnSystemUiVisibilityChangeListener { visibility ->
        if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) hide()
    }

    private fun hide() {
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                // With IMMERSIVE_STICKY, a swipe shows the bars only for a while.
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    fun setup() {
        view.setOnSystemUiVisibilityChangeListener(listener)
        hide()
    }

    fun clear() {
        // The listener is removed first; otherwise showing the bars on the next line would make it
        // hide them again.
        view.setOnSystemUiVisibilityChangeListener(null)
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}
