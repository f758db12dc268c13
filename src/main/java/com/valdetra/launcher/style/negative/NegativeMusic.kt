package com.valdetra.launcher.style.negative

import android.os.Bundle
import android.view.View
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.style.media.MediaPanel
import syu.base.BaseFragment

/**
 * Negative-screen card of the music service: title, artist, cover, progress with elapsed and total
 * time, and prev/play/next.
 */
class NegativeMusic : BaseFragment(R.layout.style_negative_media) {
    private val panel = MediaPanel(false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The expand handler is set after bind, on the same view.
        panel.bind(view)
        // The card's expand, as the Bluetooth card's on this layout.
        view.findViewById<View>(R.id.media_expand)?.setOnClickListener { StyleModel.pipWindowShowing.postValue(false) }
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
