package com.valdetra.launcher.style.media.content

import android.os.Bundle
import android.view.View
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.style.media.MediaPanel

/**
 * Expanded music page: the playing song's title, artist, cover and progress from the music service,
 * with prev/play/next. It listens only while resumed and shown.
 */
class MusicContent : StyleFragment(R.layout.auto_style_music_content) {
    private val panel = MediaPanel(false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        panel.bind(view)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding stops listening and showing starts it again.
        panel.listen(!hidden)
    }

    override fun onResume() {
        // Checks isHidden so a page that resumes while hidden stays silent.
        panel.listen(!isHidden)
        super.onResume()
    }

    override fun onPause() {
        // Pausing always stops, whether the page is hidden or not.
        panel.listen(false)
        super.onPause()
    }
}
