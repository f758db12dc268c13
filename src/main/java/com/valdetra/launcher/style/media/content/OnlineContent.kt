package com.valdetra.launcher.style.media.content

import android.os.Bundle
import android.view.View
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.style.media.MediaPanel

/**
 * Expanded online radio page: the playing station's name, origin and logo, with prev/play/next.
 * It listens only while resumed and shown.
 */
class OnlineContent : StyleFragment(R.layout.auto_style_online_content) {
    private val panel = MediaPanel(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        panel.bind(view)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        panel.listen(!hidden)
    }

    override fun onResume() {
        panel.listen(!isHidden)
        super.onResume()
    }

    override fun onPause() {
        panel.listen(false)
        super.onPause()
    }
}
