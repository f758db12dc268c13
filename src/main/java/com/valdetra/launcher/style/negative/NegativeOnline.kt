package com.valdetra.launcher.style.negative

import android.os.Bundle
import android.view.View
import com.valdetra.launcher.R
import com.valdetra.launcher.style.media.MediaPanel
import syu.base.BaseFragment

/**
 * Negative-screen card of the online radio service: the playing station's name, origin and logo,
 * and prev/play/next.
 */
class NegativeOnline : BaseFragment(R.layout.style_negative_online) {
    private val panel = MediaPanel(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds once per view; listening follows resume and pause.
        panel.bind(view)
    }

    override fun onResume() {
        // Listens whenever resumed; the hidden state is not checked here.
        panel.listen(true)
        super.onResume()
    }

    override fun onPause() {
        panel.listen(false)
        super.onPause()
    }
}
