/*
 * A dashboard card showing what is playing: track title and artist, the source app's name and
 * icon, a progress bar and rounded album art, with transport and source-mode buttons. Every
 * display update comes from LiveData on the launcher's media manager, observed with
 * viewLifecycleOwner so callbacks stop when the view is destroyed. Transport buttons send media
 * key codes through AutoManager, while mode buttons go through onClick, which maps each view to an
 * app id and asks the main controller to open it. Album art is rounded by applyFillet on an IO
 * coroutine and handed to showFilletIcon on Main; a bundled drawable is used when no art arrives.
 */
package com.valdetra.launcher.style.media

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.valdetra.launcher.R
import com.valdetra.launcher.media.MediaApp
import com.valdetra.launcher.style.CardFragment
import com.valdetra.launcher.style.StyleModel
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.ModuleCodes.MODULE_MAIN
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.BitmapUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import syu.utils.MediaManager

class StyleMediaWidget : CardFragment(R.layout.auto_style_host_third), View.OnClickListener {

    companion object {
        val me: StyleMediaWidget = StyleMediaWidget()
    }

    /**
     * Built on first use, which is in onClick, so the fragment must be attached then because
     * requireContext throws otherwise.
     */
    private val mediaFocusManager: MediaManager? by lazy {
        MediaManager.createManager(requireContext(), "Media")
    }

    /**
     * Holds the latest value from mMediaApp; while it is null or invalid, tapping the icon falls
     * back to the fixed music intent.
     */
    private var mediaApp: MediaApp? = null
    private val mListener = MediaListener()
    private var progressBar: ProgressBar? = null
    private var expand: ImageView? = null

    /**
     * Returns 10, the same number onClick compares mainModel.appId against before asking for audio
     * focus.
     */
    override val bindId: Int get() = 10

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.media_progress)

        // FM is hidden unless online_enable is true; it still gets a listener below, but a GONE
        // view cannot be tapped.
        view.findViewById<View>(R.id.style_media_mode_fm)
            .setVisibility(if (resources.getBoolean(R.bool.online_enable)) View.VISIBLE else View.GONE)
        view.findViewById<View>(R.id.style_media_mode_music).setOnClickListener(this@StyleMediaWidget)
        view.findViewById<View>(R.id.style_media_mode_radio).setOnClickListener(this@StyleMediaWidget)
        view.findViewById<View>(R.id.style_media_mode_btav).setOnClickListener(this@StyleMediaWidget)
        view.findViewById<View>(R.id.style_media_mode_fm).setOnClickListener(this@StyleMediaWidget)

        // Media key codes: 88 previous, 85 play/pause, 87 next
        view.findViewById<View>(R.id.media_prev).setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        }
        view.findViewById<View>(R.id.media_play_pause).setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        }
        view.findViewById<View>(R.id.media_next).setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_NEXT)
        }

        view.findViewById<ImageView>(R.id.media_icon).setOnClickListener {
            val app = mediaApp
            // Launches the playing app by package name only when one is known and reports itself
            // valid.
            if (app != null && app.isValid()) {
                ActivityUtils.startActivitySafely(requireContext(), app.packageName)
            } else {
                val intent = Intent("com.valdetra.music")
                intent.`package` = "com.valdetra.media"
                startActivity(intent)
            }
        }

        com.valdetra.launcher.media.MediaManager.mId3.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.media_title).text = it.title
            view.findViewById<TextView>(R.id.media_artist).text = it.artist
        }
        com.valdetra.launcher.media.MediaManager.mMediaApp.observe(viewLifecycleOwner) { app ->
            mediaApp = app
            val titleView = view.findViewById<TextView>(R.id.style_media_app_title)
            titleView.visibility = View.VISIBLE
            titleView.text = app.appTitle
            val appIconView = view.findViewById<ImageView>(R.id.style_media_app_icon)
            appIconView.visibility = View.VISIBLE
            appIconView.setImageDrawable(app.appIcon)
        }
        com.valdetra.launcher.media.MediaManager.mDisplayId.observe(viewLifecycleOwner, MediaDisplayIdHandler(view))
        com.valdetra.launcher.media.MediaManager.mPlayTime.observe(viewLifecycleOwner) { playTime ->
            if (playTime.isValid()) {
                progressBar?.visibility = View.VISIBLE
                progressBar?.max = playTime.duration.toInt()
                progressBar?.progress = playTime.currentTimeMs.toInt()
            } else {
                progressBar?.visibility = View.GONE
            }
        }

        com.valdetra.launcher.media.MediaManager.mIcon.observe(viewLifecycleOwner) { drawable ->
            if (drawable != null) {
                // The rounding runs on a new IO-dispatched scope, not tied to the view lifecycle, so
                // it can still run after the view is destroyed.
                CoroutineScope(Dispatchers.IO).launch {
                    applyFillet(drawable, view)
                }
            }
            // No art: the fallback drawable is looked up by name at runtime, and getIdentifier
            // returning 0 means it is absent, leaving the current icon untouched.
            if (drawable == null) {
                val resourceId = resources.getIdentifier("music_icon_00", "drawable", requireContext().packageName)
                if (resourceId > 0) {
                    // Unlike applyFillet, this decoding and rounding runs on the observer's
                    // thread; only the final setImageBitmap is posted to Main.
                    val scaledBitmap = BitmapUtils.drawable2Bitmap(resources.getDrawable(resourceId, null))
                    val w = resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val h = resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val radius = resources.getDimension(R.dimen.auto_style_host_card_radius)
                    val filletBitmap = BitmapUtils.filletBitmap(Bitmap.createBitmap(scaledBitmap), w, h, radius)
                    CoroutineScope(Dispatchers.Main).launch {
                        showFilletIcon(view, filletBitmap)
                    }
                }
            }
        }
        expand = view.findViewById<ImageView>(R.id.media_expand)
        expand?.setOnClickListener {
            Log.d("expand","expand media setOnClickListener  false")
            // Each tap posts false to pipWindowShowing before toggling, whichever way the list
            // goes.
            StyleModel.pipWindowShowing.postValue(false)
            val modesList = view.findViewById<View>(R.id.style_modes_list)
            // Flips only between VISIBLE and GONE; a list left INVISIBLE stays as it is.
            if (modesList.visibility == View.VISIBLE) {
                modesList.visibility = View.GONE
            } else if (modesList.visibility == View.GONE) {
                modesList.visibility = View.VISIBLE
            }
        }
        // While a call is in progress the expand button stops reacting to taps, and it is enabled
        // again when isCalling turns false.
        bluetoothModel.isCalling.observe(viewLifecycleOwner){
            expand?.isClickable = !it
        }
    }

    override fun onClick(v: View?) {
        // Each source-mode button maps to the app id handed to openAppId; any other view gives
        // null and the click does nothing.
        val targetAppId: Int? = when (v?.id) {
            R.id.style_media_mode_music -> 8
            R.id.style_media_mode_btav -> 3
            R.id.style_media_mode_radio -> 1
            R.id.style_media_mode_fm -> 7
            else -> null
        }

        // Tapping the mode that is already current does nothing, so the open app is not reopened.
        if (targetAppId != null && mainModel.appId.value != targetAppId) {
            // Audio focus for music is requested, with mListener as callback, only when leaving
            // app id 10, and before the switch is issued.
            if (mainModel.appId.value == 10) {
                mediaFocusManager?.requestAudioFocus(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN, mListener)
            }
            AutoManager.requestInstance().mainController.openAppId(targetAppId)
        }
    }

    // Album art off the main thread: rounded to the icon size and card radius, then shown on Main.
    private suspend fun applyFillet(drawable: Drawable, view: View) {
        // One dimension serves as both width and height, so the rounded art is square with corners
        // of the card radius.
        val size = view.resources.getDimension(R.dimen.style_media_widget_icon_size)
        val radius = view.resources.getDimension(R.dimen.auto_style_host_card_radius)
        val bitmap = BitmapUtils.filletBitmap(BitmapUtils.drawable2Bitmap(drawable), size, size, radius)
        withContext(Dispatchers.Main) { showFilletIcon(view, bitmap) }
    }

    private fun showFilletIcon(view: View, bitmap: Bitmap) {
        // The safe call means nothing is set if media_icon is missing from the view.
        view.findViewById<ImageView>(R.id.media_icon)?.setImageBitmap(bitmap)
    }
}
