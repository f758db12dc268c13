/*
 * Keeps one MediaManager per name in a shared companion map. Each manager can own a MediaSession
 * that receives media buttons, wraps audio focus requests, and publishes play or pause state. Key
 * codes map to Action callbacks, which run on key-up whether the event comes through the session
 * callback or the broadcast receiver. registerMediaButtonFor must run before a manager has a
 * session: it releases the sessions of every other media-button-enabled manager, so only the named
 * one keeps an active session. createManager with a name already in use releases the old manager's
 * session before replacing it.
 */
package syu.utils

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent

/**
 * Instances come only from createManager, which also records them in the shared map that the
 * register and unregister calls search by name.
 */
class MediaManager private constructor(
    val context: Context,
    val name: String,
    private val mediaButtonEnabled: Boolean
) : AudioManager.OnAudioFocusChangeListener {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var componentName: ComponentName? = null
    var mediaSession: MediaSession? = null
    /**
     * One Action per KeyEvent key code; adding a second action for the same code replaces the
     * first.
     */
    private val mediaEvents = SparseArray<Action?>()
    /**
     * Looks up the key-up code in mediaEvents and runs its Action. It returns true for every
     * intent, so key-down events and unmapped keys are also reported as handled.
     */
    private val mediaCallback = object : MediaSession.Callback() {
        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
            val keyEvent = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            keyEvent?.run {
                if (action==KeyEvent.ACTION_UP) {
                    mediaEvents.get(keyCode)?.onHandle()
                }
            }
            return true
        }
    }
    var focusChangeListener: AudioManager.OnAudioFocusChangeListener? = null
    // -1 means no focus state has been reported yet
    private var lastFocusChange = -1
    fun getButton(): Boolean {
        return mediaButtonEnabled
    }
    /**
     * Dispatches broadcast media-button intents through the same mediaEvents table as the session
     * callback, acting only on ACTION_UP. Being an inner class, each receiver is tied to one
     * manager's table.
     */
    inner class MediaButtonReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val keyEvent = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            Log.e("music", "--------------- ${name} MediaButtonReceiver : $keyEvent ${mediaSession?.sessionToken}")
            keyEvent?.run {
                if (action==KeyEvent.ACTION_UP) {
                    mediaEvents.get(keyCode)?.onHandle()
                }
            }
        }
    }

    fun removeMediaEvent(keyCode: Int) {
        if (mediaEvents.contains(keyCode)) {
            mediaEvents.remove(keyCode)
        }
    }

    fun addMediaEvent(keyCode: Int, action: Action) {
        mediaEvents.put(keyCode, action)
    }

    /**
     * The listener is stored before the shortcut, so it is replaced even when no system request is
     * made. Focus-change constants and duration hints share values (both AUDIOFOCUS_GAIN are 1).
     * After onAudioFocusChange reports AUDIOFOCUS_GAIN, a request with hint AUDIOFOCUS_GAIN
     * returns true without asking the system.
     */
    fun requestAudioFocus(
        streamType: Int, durationHint: Int, listener: AudioManager.OnAudioFocusChangeListener
    ): Boolean {
        focusChangeListener = listener
        if (lastFocusChange == durationHint) {
            return true
        }
        val result = audioManager.requestAudioFocus(this, streamType, durationHint)
        Log.e("Media", "requestAudioFocus ==>  stream : $streamType listener: $listener")
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Resetting lastFocusChange to -1 makes the next requestAudioFocus go to the system instead of
     * taking the shortcut.
     */
    fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(this)
        lastFocusChange = -1
        focusChangeListener = null
    }

    /**
     * Records the change so requestAudioFocus can skip a repeat request, then passes it to
     * whatever listener the last request stored.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        lastFocusChange = focusChange
        Log.e("Media", "onAudioFocusChange ==>  focusChange : $focusChange focusChangeListener: $focusChangeListener")
        focusChangeListener?.onAudioFocusChange(focusChange)
    }

    /**
     * Does nothing when no session exists yet. The default position -1 is passed through
     * unchanged. Speed 1 and the elapsedRealtime stamp let controllers extrapolate position from
     * the moment of this call.
     */
    fun updatePlayState(isPlaying: Boolean, position: Long = -1) {
        // While playing, pause is offered; while paused, play is offered
        val stateActions = if (isPlaying)
            PlaybackState.ACTION_SKIP_TO_NEXT or PlaybackState.ACTION_SKIP_TO_PREVIOUS or PlaybackState.ACTION_PAUSE or PlaybackState.ACTION_PLAY_PAUSE
        else
            PlaybackState.ACTION_SKIP_TO_NEXT or PlaybackState.ACTION_SKIP_TO_PREVIOUS or PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PLAY_PAUSE
        val playbackState = PlaybackState.Builder()
            .setActions(stateActions)
            .setState(
                if (isPlaying) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED,
                position,
                1F,
                SystemClock.elapsedRealtime()
            )
            .build()
        mediaSession?.setPlaybackState(playbackState)

    }

    interface Action {
        fun onHandle()
    }

    companion object {
        /**
         * Guarded by its own monitor in createManager and registerMediaButtonFor;
         * unregisterMediaButtonFor reads it without that lock.
         */
        private val managers: MutableMap<String, MediaManager> = mutableMapOf()
        fun createManager(
            context: Context,
            name: String,
            mediaButtonEnabled: Boolean = false
        ): MediaManager? {
            // Creating with an existing name replaces the old manager in the map; the old one's
            // session is released here.
            synchronized(managers) {
                if (managers.containsKey(name)) {
                    managers.remove(name)?.mediaSession?.release()
                }
                managers[name] = MediaManager(context, name, mediaButtonEnabled)
                return managers[name]
            }
        }

        /**
         * Has no effect for an unknown name or a manager created without media-button support.
         * Otherwise it deactivates and releases the session and clears the field, so
         * updatePlayState then does nothing.
         */
        fun unregisterMediaButtonFor(name: String) {
            val manager = managers[name]
            manager?.run {
                if (mediaButtonEnabled) {
                    Log.e("music", "--------------- ${manager.name} unregisterMediaButton()")
                    manager.mediaSession?.isActive = false
                    manager.mediaSession?.release()
                    manager.mediaSession = null
                }
            }
        }

        fun registerMediaButtonFor(name: String) {
            synchronized(managers) {
                // Every other enabled manager loses its session here, so media buttons go to the
                // named manager only.
                for (item in managers) {
                    if (name != item.key && item.value.mediaButtonEnabled) {
                        Log.e("music", "--------------- ${item.value.name} unregisterMediaButton()")
                        item.value.mediaSession?.isActive = false
                        item.value.mediaSession?.release()
                        item.value.mediaSession = null
                    }
                }

                val manager = managers[name]
                manager?.run {
                    if (mediaButtonEnabled) {
                        Log.e("music", "--------------- ${manager.name} registerMediaButton()")
                        // The session tag is the manager name plus a suffix; an earlier session of
                        // this same manager is released first.
                        manager.mediaSession?.release()
                        manager.mediaSession = MediaSession(context, "${manager.name}_MediaManager")
                        manager.mediaSession?.setFlags(
                            MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                                    or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS
                        )
                        // Inside run, mediaCallback is the named manager's own callback, so key
                        // events dispatch through that manager's mediaEvents.
                        manager.mediaSession?.setCallback(mediaCallback)
                        manager.mediaSession?.isActive = true
                    }
                }
            }
        }
    }
}
