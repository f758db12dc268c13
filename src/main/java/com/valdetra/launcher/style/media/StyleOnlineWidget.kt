/*
 * Drives the online radio card, which reuses the music card's layout. Its own MediaPresenter is
 * built from the OnlineRadioService name and the play/pause, next and previous views, and its seek
 * bar is hidden. The play button's skin attribute reads isPlaying from the application-wide online
 * presenter rather than the fragment's own one. Play-state and online callbacks are registered in
 * onResume and removed in onPause. A state change delays the icon refresh and asks RadioRes to
 * resolve the station path into artwork, a title and a country/local/type line.
 */
package com.valdetra.launcher.style.media

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.CardFragment
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.player.IPlayer
import com.valdetra.media.service.MediaPresenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr

class StyleOnlineWidget : CardFragment(R.layout.auto_style_host_media), MediaPresenter.OnPlayStateChangedListener, IPlayer.OnlineCallback {
    private var playView: ImageView? = null
    private var titleView: TextView? = null
    private var artistView: TextView? = null
    private var expand: ImageView? = null
    var mIcon: ImageView? = null
    private var mSeekBar: SeekBar? = null
    private var mOnline: MediaPresenter? = null
    /**
     * Read on every access, so it always returns the application's current presenter.
     */
    private val globalOnline: MediaPresenter
        get() {
            return LauncherApplication.me.onlinePresenter
        }

    val mSkinCore: SkinCore by lazy { OnlineSkinCore() }
    private val mSkinAttr = object : DrawableSkinAttr(defId = R.drawable.icon_style_media_play) {
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView)
                view.setImageDrawable(newDrawable)
        }

        override fun apply(view: View, delegate: SkinDelegate) {
            // The icon follows the global online player's state, not mOnline's.
            val isPlaying = globalOnline.isPlaying
            resTitle = if (isPlaying) "icon_style_media_pause" else "icon_style_media_play"
            defId = if (isPlaying) R.drawable.icon_style_media_pause else R.drawable.icon_style_media_play
            super.apply(view, delegate)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        mIcon = view.findViewById(R.id.media_icon)
        expand = view.findViewById(R.id.media_expand)
        playView?.let { view -> mSkinCore.addSkinAttr(view, mSkinAttr) }
        expand?.setOnClickListener {
            Log.d("expand", "expand online setOnClickListener  false")
            StyleModel.pipWindowShowing.postValue(false)
        }
        mIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.online")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }
        // With no progress listener registered, the seek bar is disabled and hidden.
        mSeekBar?.isEnabled = false
        mSeekBar?.visibility = View.GONE
        requireContext().let { ctx ->
            mOnline = MediaPresenter(
                ctx,
                "com.valdetra.media.online.OnlineRadioService",
                requireView().findViewById(R.id.media_play_pause),
                requireView().findViewById(R.id.media_next),
                requireView().findViewById(R.id.media_prev)
            )
        }
        // While a call is active the expand button ignores clicks.
        bluetoothModel.isCalling.observe(viewLifecycleOwner) {
            expand?.isClickable = !it
        }

    }

    override fun onResume() {
        mOnline?.registerOnPlayStateChangedListener(this)
        mOnline?.registerOnlineCallback(this)

        super.onResume()
        // The song comes from the global presenter, but isPlaying comes from mOnline, and is false
        // if mOnline is null.
        globalOnline.playingSong?.let { info ->
            onChanged(mOnline?.isPlaying ?: false, info)
        }
        // The icon is refreshed immediately here because onChanged's refresh is delayed and only
        // runs when a song exists.
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }

    }

    override fun onPause() {
        mOnline?.unregisterOnPlayStateChangedListener(this)
        mOnline?.unregisterOnlineCallback(this)
        super.onPause()
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e("Online", "Online onChanged <<" + (song is RadioSource) + ">>" + isPlaying + "  " + song + " ")
        // The icon refresh waits 100 ms and is then posted to the main thread, so the isPlaying
        // read inside mSkinAttr runs after the state change.
        mH.postDelayed({
            CoroutineScope(Dispatchers.Main).launch {
                playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
            }
        }, 100)
        // Title and artist are set only inside this callback, so without mIcon neither is updated;
        // a null song passes a null path.
        mIcon?.let { mIcon ->
            RadioRes.require().handleOnline(song?.path) { source, bmp ->
                mIcon.setImageBitmap(bmp)
                titleView?.let { view ->
                    val title = source?.title ?: getString(R.string.mode_online_title)
                    view.text = title
                }
                artistView?.let { view ->
                    val country = source?.country ?: ""
                    val local = source?.local ?: ""
                    val type = source?.type ?: ""
                    view.text = "$country $local $type"
                }
            }
        }
    }

    override fun onlineChanged(source: RadioSource?, state: Int) {
        // Source and state are ignored; the callback only redraws the button from the global
        // presenter's state.
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
    }

    override val bindId: Int get() = 7

    companion object {
        val TAG = "StyleOnlineWidget"
    }
}
