/*
 * Shows Bluetooth audio playback (title, artist, a progress bar, elapsed and total time) and sends
 * previous, play/pause and next as media key codes through AutoManager. All displayed state comes
 * from LiveData on a BluetoothModel taken from the application-wide ViewModel provider, so the
 * data outlives this fragment. Every observer is bound to viewLifecycleOwner and stops when the
 * view is destroyed. Between onResume and onPause the fragment is registered with MusicRes, which
 * pushes icon bitmaps into onUpdate.
 */
package com.valdetra.launcher.style.negative

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.utils.MusicRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.ModuleCodes.MODULE_MAIN
import com.valdetra.manger.module.bt.BluetoothModel
import syu.base.BaseFragment

class NegativeBtMusic : BaseFragment(R.layout.style_negative_media), LauncherApplication.UpdateIcon {

    /**
     * Resolved on first use from the application's provider rather than the fragment's, so every
     * screen sharing that provider sees the same Bluetooth state.
     */
    private val bluetoothModel: BluetoothModel by lazy {
        LauncherApplication.me.getViewModelProvider()[BluetoothModel::class.java]
    }

    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    private var mSeekBar: SeekBar? = null
    private var expand: ImageView? = null
    var mIcon: ImageView? = null

    companion object {
        /**
         * One instance is created when the companion is first touched and is reused by anyone who
         * refers to it.
         */
        val me: NegativeBtMusic = NegativeBtMusic()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        mIcon = view.findViewById(R.id.media_icon)
        expand = view.findViewById(R.id.media_expand)
        // Posts false to the shared pipWindowShowing LiveData; whatever observes it reacts, and
        // this fragment does nothing else.
        expand?.setOnClickListener { StyleModel.pipWindowShowing.postValue(false) }
        mIcon?.setOnClickListener {
            // Opens the Bluetooth audio screen by explicit package, so only com.valdetra.media can
            // receive this action.
            val intent = Intent("com.valdetra.btav")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }
        // Display only: progress follows playTime and the user cannot drag it.
        mSeekBar?.isEnabled = false
        // Media key codes: previous, play/pause, next
        view.findViewById<View>(R.id.media_prev).setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        }
        playView?.setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        }
        view.findViewById<View>(R.id.media_next).setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_NEXT)
        }
        // Reacts to connection changes using the current title value: disconnected shows the
        // disconnection text, and connected with a null or empty title shows title_unknown.
        bluetoothModel.isA2dpConnected().observe(viewLifecycleOwner) { isA2dpConnected ->
            Log.e("Bt", "111 ======>>>NegativeBtMusic  isA2dpConnected: $isA2dpConnected")
            val title = bluetoothModel.title.value
            titleView?.text = if (!isA2dpConnected) {
                getString(R.string.bluetooth_disconnection)
            } else if (title.isNullOrEmpty()) {
                getString(R.string.title_unknown)
            } else {
                title
            }
        }
        bluetoothModel.title.observe(viewLifecycleOwner) { title ->
            titleView?.text = if (!bluetoothModel.isAd2dpConnecting()) {
                getString(R.string.bluetooth_disconnection)
            } else if (title.isNullOrEmpty()) {
                getString(R.string.mode_btav_title)
            } else {
                title
            }
        }
        bluetoothModel.artist.observe(viewLifecycleOwner) { artist ->
            artistView?.text = if (artist.isNullOrEmpty()) {
                getString(R.string.artist_unknown)
            } else {
                artist
            }
        }
        bluetoothModel.totalTime.observe(viewLifecycleOwner) {
            mSeekBar?.max = it
            // A total of zero or less resets both time labels to 00:00.
            if (it <= 0) {
                requireView().findViewById<View>(R.id.media_play_time)?.let { textView -> (textView as? TextView)?.text = "00:00" }
                requireView().findViewById<View>(R.id.media_play_remine)?.let { textView -> (textView as? TextView)?.text = "00:00" }
            }
        }
        bluetoothModel.playTime.observe(viewLifecycleOwner) { playTime ->
            val totalTime = bluetoothModel.totalTime.value ?: 0
            // Times are in milliseconds and the update is skipped when playTime exceeds the total;
            // a missing total counts as 0, so any positive playTime is ignored until totalTime
            // arrives.
            if (totalTime >= playTime) {
                mSeekBar?.progress = playTime
                val totalSec: Int = totalTime / 1000
                val playSec: Int = playTime / 1000
                requireView().findViewById<View>(R.id.media_play_time)?.let { view ->
                    (view as? TextView)?.text = String.format("%02d:%02d", (playSec / 60), (playSec % 60))
                }
                requireView().findViewById<View>(R.id.media_play_remine)?.let { view ->
                    (view as? TextView)?.let { textView ->
                        textView.visibility = View.VISIBLE
                        // This label shows the total length, not the time remaining, in the same
                        // mm:ss format.
                        textView.text = String.format("%02d:%02d", (totalSec / 60), (totalSec % 60))
                    }
                }
            }
        }
    }

    override fun onResume() {
        // Registered only while resumed, so icon bitmaps reach onUpdate only when the fragment is
        // in the foreground.
        MusicRes.require().addUpdateBtAvIconHandler(this)
        super.onResume()
    }

    override fun onPause() {
        MusicRes.require().removeUpdateBtAvIconHandler(this)
        super.onPause()
    }

    override fun onUpdate(icon: Bitmap) {
        // Called by MusicRes with the Bluetooth audio icon; it does nothing if the view has not
        // been created yet.
        mIcon?.setImageBitmap(icon)
    }
}
