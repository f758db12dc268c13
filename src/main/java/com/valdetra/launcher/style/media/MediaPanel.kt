/*
 * Binds a media view to the music or online radio service through a MediaPresenter. bind must run
 * first; it stores the root view, skins the play button and builds the presenter. listen then
 * registers for state and progress (music) or online callbacks, and the callbacks refresh text,
 * cover, progress and the play icon from the stored root. showProgress is shared with other cards
 * and turns milliseconds into bar, circle and mm:ss values.
 */
package com.valdetra.launcher.style.media

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.valdetra.launcher.R
import com.valdetra.launcher.media.CircleProgressBar
import com.valdetra.launcher.utils.MusicRes
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.player.IPlayer
import com.valdetra.media.service.MediaPresenter

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr

/**
 * The media_* views of a music or online radio page or negative-screen card, bound to the music or
 * online radio service: prev/play/next, title, artist, cover and (music only) progress.
 */
internal class MediaPanel(private val online: Boolean) : MediaPresenter.OnPlayStateChangedListener,
    MediaPresenter.OnPlayProgressChangedListener, IPlayer.OnlineCallback {
    /**
     * Null until bind; listen does nothing while it is null.
     */
    private var presenter: MediaPresenter? = null
    private var root: View? = null
    /**
     * The online flag picks OnlineSkinCore or MusicSkinCore as the lazy initializer.
     */
    private val mSkinCore: SkinCore by lazy { if (online) OnlineSkinCore() else MusicSkinCore() }
    private val mSkinAttr = object : DrawableSkinAttr(defId = R.drawable.icon_style_media_play) {
        // Reads the play state on every call, so one attribute swaps between the play and pause icons.
        override fun apply(view: View, delegate: SkinDelegate) {
            val isPlaying = presenter?.isPlaying ?: false
            // resTitle is the skin resource name to look up, and defId is the built-in drawable
            // used when the skin has none.
            resTitle = if (isPlaying) "icon_style_media_pause" else "icon_style_media_play"
            defId = if (isPlaying) R.drawable.icon_style_media_pause else R.drawable.icon_style_media_play
            super.apply(view, delegate)
        }
    }

    /**
     * Must be called once per view before listen; a second call replaces root and the presenter.
     */
    fun bind(view: View) {
        root = view
        val playView = view.findViewById<View>(R.id.media_play_pause)
        // Registering the attribute with the skin core lets a skin change reapply it to the play
        // button.
        playView?.let { mSkinCore.addSkinAttr(it, mSkinAttr) }
        // Progress is for display only; streams have none.
        view.findViewById<ProgressBar>(R.id.media_progress)?.apply {
            isEnabled = false
            if (online) visibility = View.GONE
        }
        // A tap on the cover opens the media package's music or online screen by intent action.
        view.findViewById<View>(R.id.media_icon)?.setOnClickListener {
            val intent = Intent(if (online) "com.valdetra.online" else "com.valdetra.music")
            intent.setPackage("com.valdetra.media")
            view.context.startActivity(intent)
        }
        // The play, next and prev views are handed to the presenter together with the service
        // class name chosen by the online flag.
        presenter = MediaPresenter(
            view.context,
            if (online) "com.valdetra.media.online.OnlineRadioService" else "com.valdetra.media.music.MusicService",
            playView,
            view.findViewById(R.id.media_next),
            view.findViewById(R.id.media_prev)
        )
    }

    /** Listens to the service while on, and then shows its current state. */
    fun listen(on: Boolean) {
        val p = presenter ?: return
        if (on) {
            p.registerOnPlayStateChangedListener(this)
            if (online) p.registerOnlineCallback(this) else p.registerOnPlayProgressChangedListener(this)
            // Shows the current state at once instead of waiting for the next callback.
            onChanged(p.isPlaying, p.playingSong)
        } else {
            // Unregisters the same pair that was registered, so on and off calls must alternate.
            p.unregisterOnPlayStateChangedListener(this)
            if (online) p.unregisterOnlineCallback(this) else p.unregisterOnPlayProgressChangedListener(this)
        }
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        val view = root ?: return
        val titleView = view.findViewById<TextView>(R.id.media_title)
        val artistView = view.findViewById<TextView>(R.id.media_artist)
        val icon = view.findViewById<ImageView>(R.id.media_icon)
        // Reapplying the skin attribute swaps the play and pause icons for the new state.
        view.findViewById<View>(R.id.media_play_pause)?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
        if (online) {
            RadioRes.require().handleOnline(song?.path) { source, bmp ->
                titleView?.text = source?.title ?: view.context.getString(R.string.mode_online_title)
                // Missing parts become empty text, so country "FR", local null and type "Pop" give
                // "FR  Pop".
                artistView?.text = "${source?.country ?: ""} ${source?.local ?: ""} ${source?.type ?: ""}"
                icon?.setImageBitmap(bmp)
            }
        } else {
            // MediaFiles.UNKNOWN is handled like null.
            titleView?.text = if (song?.displayName != null && song.displayName != MediaFiles.UNKNOWN) song.displayName else view.context.getString(R.string.mode_music_title)
            artistView?.text = if (song?.artist != null && song.artist != MediaFiles.UNKNOWN) song.artist else view.context.getString(R.string.artist_unknown)
            MusicRes.require().handleMusic(song) { _, bmp -> icon?.setImageBitmap(bmp) }
            // Without a song the bar max falls back to 100000.
            view.findViewById<ProgressBar>(R.id.media_progress)?.max = song?.duration ?: 100000
            // The current play state is passed on to enablePlayProgress.
            presenter?.enablePlayProgress(isPlaying)
        }
    }

    /**
     * Music progress callbacks are ignored until bind has set root.
     */
    override fun onChanged(progress: Int, duration: Int) {
        showProgress(root ?: return, progress, duration)
    }

    /**
     * Only the play icon is refreshed; the source and state arguments are not used.
     */
    override fun onlineChanged(source: RadioSource?, state: Int) {
        root?.findViewById<View>(R.id.media_play_pause)?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
    }
}

/**
 * Shows a play position on a media view: the progress bar, the circle (360 degrees for the whole
 * track) and the elapsed and total times (media_play_time, media_play_remine) as mm:ss; times in ms.
 */
internal fun showProgress(root: View, progress: Int, duration: Int) {
    root.findViewById<ProgressBar>(R.id.media_progress)?.apply {
        max = duration
        this.progress = progress
    }
    // Skipped when duration is 0 to avoid dividing by zero. The Long product avoids Int overflow
    // past about 5.96 million ms; 90000 of 240000 ms gives 135 degrees.
    if (duration > 0) root.findViewById<CircleProgressBar>(R.id.play_seek_bar_circle)?.setProgress((progress.toLong() * 360 / duration).toInt())
    // Integer division drops the milliseconds: 90000 ms gives 01:30 and 240000 ms gives 04:00.
    val second = progress / 1000
    val totalSecond = duration / 1000
    root.findViewById<TextView>(R.id.media_play_time)?.text = String.format("%02d:%02d", second / 60, second % 60)
    root.findViewById<TextView>(R.id.media_play_remine)?.text = String.format("%02d:%02d", totalSecond / 60, totalSecond % 60)
}
