/*
 * Drives a music card that mirrors a music playback service. On view creation it finds the card's
 * views, hooks the play button into a skin core and builds a MediaPresenter from the MusicService
 * name and the play/pause, next and previous views. Play-state and progress listeners are
 * registered in onResume and removed in onPause, so updates arrive only while the fragment is
 * resumed. onResume also replays the song last known to the application-wide music presenter.
 * State changes redraw the text, artwork, seek bar range, thumb animation and play icon, while
 * progress changes only move the seek bar.
 */
package com.valdetra.launcher.style.media

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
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
import com.valdetra.launcher.utils.MusicRes
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr

class StyleMusicWidget : CardFragment(R.layout.auto_style_host_media), MediaPresenter.OnPlayStateChangedListener, MediaPresenter.OnPlayProgressChangedListener {
    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    var expand: ImageView? = null
    var mIcon: ImageView? = null
    var mSeekBar: SeekBar? = null
    var mediaPresenter: MediaPresenter? = null
    val mSkinCore: SkinCore by lazy { MusicSkinCore() }
    /**
     * One attribute object serves both button states: each delegate-based apply re-reads isPlaying
     * and swaps resTitle and defId, and falls back to the play drawable while mediaPresenter is
     * still null.
     */
    val mSkinAttr = object : DrawableSkinAttr(defId = R.drawable.icon_style_media_play) {
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView)
                view.setImageDrawable(newDrawable)
        }

        override fun apply(view: View, delegate: SkinDelegate) {
            val isPlaying: Boolean = mediaPresenter?.isPlaying ?: false
            // resTitle and defId must be set before super.apply, which resolves the drawable from
            // them.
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
        // Registering the button with the skin core lets later skin changes re-run mSkinAttr on
        // it.
        playView?.let { view -> mSkinCore.addSkinAttr(view, mSkinAttr) }
        expand?.setOnClickListener {
            Log.d("expand", "expand music setOnClickListener  false")
            StyleModel.pipWindowShowing.postValue(false)
        }

        mIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.music")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }
        // The seek bar only displays progress; the user cannot drag it.
        mSeekBar?.isEnabled = false
        requireContext().let { ctx ->
            mediaPresenter = MediaPresenter(
                ctx,
                "com.valdetra.media.music.MusicService",
                requireView().findViewById(R.id.media_play_pause),
                requireView().findViewById(R.id.media_next),
                requireView().findViewById(R.id.media_prev)
            )
        }
        // While a call is active the expand button stops taking clicks; observing with
        // viewLifecycleOwner ends the observation with the view.
        bluetoothModel.isCalling.observe(viewLifecycleOwner) {
            expand?.isClickable = !it
        }
    }

    override fun onResume() {
        // Listeners are attached before super.onResume and detached in onPause, so callbacks never
        // reach a paused fragment.
        mediaPresenter?.registerOnPlayStateChangedListener(this)
        mediaPresenter?.registerOnPlayProgressChangedListener(this)
        super.onResume()
        /*检测软件上次最后播放的信息*/
        LauncherApplication.me.musicPresenter.playingSong?.let { song ->
            onChanged(mediaPresenter?.isPlaying ?: false, song)
        }
    }

    override fun onPause() {
        mediaPresenter?.unregisterOnPlayStateChangedListener(this)
        mediaPresenter?.unregisterOnPlayProgressChangedListener(this)
        super.onPause()
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e("Qin", "onChanged <<--------------->>>$isPlaying  $song")
        // With no song, or a null duration, the range falls back to 100000, so progress values are
        // measured against that.
        mSeekBar?.max = song?.duration ?: 100000
        // Only an AnimationDrawable thumb is started or stopped; any other thumb is left
        // unchanged.
        if (mSeekBar?.thumb is AnimationDrawable)
            if (isPlaying)
                (mSeekBar?.thumb as AnimationDrawable).start()
            else
                (mSeekBar?.thumb as AnimationDrawable).stop()
        // Re-applying the attribute shows pause while playing and play otherwise.
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
        // A name or artist equal to MediaFiles.UNKNOWN counts as missing and is replaced by a
        // string resource.
        titleView?.text = if (song?.displayName != null && song.displayName != MediaFiles.UNKNOWN) song.displayName else getString(R.string.mode_music_title)
        artistView?.text = if (song?.artist != null && song.artist != MediaFiles.UNKNOWN) song.artist else getText(R.string.artist_unknown)
        mIcon?.let { mIcon ->
            MusicRes.require().handleMusic(song) { _, bmp ->
                mIcon.setImageBitmap(bmp)
            }
        }
        // Progress updates run only while playing, so a paused track leaves the seek bar where it
        // stopped.
        mediaPresenter?.enablePlayProgress(isPlaying)
    }

    override val bindId: Int get() = 8

    override fun onChanged(progress: Int, duration: Int) {
        // Passing false moves the thumb without animation; duration is ignored because the range
        // was set in the state callback.
        mSeekBar?.setProgress(progress, false)

    }

    companion object {
        val TAG = "StyleMusicWidget"
    }
}
