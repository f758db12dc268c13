/*
 * Drives the card from MediaManager's LiveData: ID3 text, the reporting app, play time and cover.
 * Each observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed. The
 * buttons only send key codes through AutoManager's MAIN_CLICK command, and a cover tap opens the
 * last reported app.
 */
package com.valdetra.launcher.style.negative

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.valdetra.launcher.R
import com.valdetra.launcher.media.MediaApp
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.style.media.showProgress
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.ModuleCodes.MODULE_MAIN
import com.valdetra.utils.ActivityUtils
import syu.base.BaseFragment

/**
 * Negative-screen card of another media app (app id 10), followed through the notification
 * listener: title, artist, progress, cover and the app's icon; the buttons send media keys.
 */
class NegativeMedia : BaseFragment(R.layout.style_negative_media) {
    /**
     * The app from the most recent mMediaApp value; null until the first one arrives.
     */
    private var mediaApp: MediaApp? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar only displays progress and does not seek.
        view.findViewById<ProgressBar>(R.id.media_progress)?.isEnabled = false
        // The card's expand, as the Bluetooth card's on this layout.
        view.findViewById<View>(R.id.media_expand)?.setOnClickListener { StyleModel.pipWindowShowing.postValue(false) }
        // Media key codes: 88 previous, 85 play/pause, 87 next
        view.findViewById<View>(R.id.media_prev)?.setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        }
        view.findViewById<View>(R.id.media_play_pause)?.setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        }
        view.findViewById<View>(R.id.media_next)?.setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_NEXT)
        }
        // The same ImageView gets the cover from mIcon below.
        val icon = view.findViewById<ImageView>(R.id.media_icon)
        icon?.setOnClickListener {
            val app = mediaApp
            // Without a valid reported app the built-in music screen opens.
            if (app != null && app.isValid()) {
                // A valid app is opened by its package name.
                ActivityUtils.startActivitySafely(requireContext(), app.packageName)
            } else {
                startActivity(Intent("com.valdetra.music").setPackage("com.valdetra.media"))
            }
        }
        MediaManager.mId3.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.media_title)?.text = it.title
            view.findViewById<TextView>(R.id.media_artist)?.text = it.artist
        }
        // Stored so the cover tap opens the app that reported last.
        MediaManager.mMediaApp.observe(viewLifecycleOwner) { app ->
            mediaApp = app
            view.findViewById<ImageView>(R.id.media_app_icon)?.setImageDrawable(app.appIcon)
        }
        // An invalid play time resets to 0 of 0, which empties the bar, shows 00:00 twice and
        // leaves the circle as it was.
        MediaManager.mPlayTime.observe(viewLifecycleOwner) { playTime ->
            if (playTime.isValid()) showProgress(view, playTime.currentTimeMs.toInt(), playTime.duration.toInt())
            else showProgress(view, 0, 0)
        }
        MediaManager.mIcon.observe(viewLifecycleOwner) { icon?.setImageDrawable(it) }
    }
}
