/*
 * On connecting as a notification listener, it registers a RemoteController with 512 by 512
 * artwork, watches active media sessions and starts a 500 ms poll on the main looper. release
 * undoes all three on disconnect or destroy. Session changes pick the followed app and the display
 * of its task. Both paths end in publish, which copies the catcher's state into a fresh snapshot
 * and posts only what changed, so observers are not fed the same state twice a second.
 */
package com.valdetra.launcher.media

import android.app.ActivityManager
import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.RemoteController
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService

import androidx.lifecycle.MutableLiveData

/**
 * Notification listener that follows the active media player (through a RemoteController feeding
 * an InfoCatcher) and posts its state to the companion's LiveData.
 */
class MediaManager : NotificationListenerService() {

    /**
     * LiveData shared with any observer; values change only while this service runs and posts
     * them.
     */
    companion object {
        const val DEBUG = false
        const val TAG = "MediaManager"
        val mId3 = MutableLiveData<Id3>()
        val mMediaApp = MutableLiveData<MediaApp>()
        /** Display of the active player's task; -1 when unknown. */
        val mDisplayId = MutableLiveData(-1)
        val mPlayTime = MutableLiveData<PlayTime>()
        val mIcon = MutableLiveData<Drawable?>()
    }

    /**
     * Filled by the RemoteController's callbacks; publish reads it and onSessions writes its media
     * app.
     */
    private val infoCatcher = InfoCatcher()
    private var remoteController: RemoteController? = null
    /**
     * The last snapshot posted, compared by value with the next one; null until the first publish.
     */
    private var posted: MediaInfo? = null
    /**
     * Compared by reference, so an equal drawable that is a new object is posted again.
     */
    private var postedIcon: Drawable? = null
    private val mH = Handler(Looper.getMainLooper())

    private val sessionsListener = MediaSessionManager.OnActiveSessionsChangedListener { onSessions(it) }

    private val poll = object : Runnable {
        override fun run() {
            publish()
            // Reposts itself, so the loop runs every 500 ms until release removes it.
            mH.postDelayed(this, 500)
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        val rc = RemoteController(this, infoCatcher)
        remoteController = rc
        getSystemService(AudioManager::class.java).registerRemoteController(rc)
        rc.setArtworkConfiguration(512, 512)
        val sessions = getSystemService(MediaSessionManager::class.java)
        val me = ComponentName(this, MediaManager::class.java)
        sessions.addOnActiveSessionsChangedListener(sessionsListener, me)
        // The current sessions are applied at once, since the listener reports only later changes.
        onSessions(sessions.getActiveSessions(me))
        mH.post(poll)
    }

    override fun onListenerDisconnected() {
        release()
        super.onListenerDisconnected()
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    private fun release() {
        mH.removeCallbacks(poll)
        // Reached from both onListenerDisconnected and onDestroy. remoteController is nulled, so
        // the second call skips unregistering.
        getSystemService(MediaSessionManager::class.java).removeOnActiveSessionsChangedListener(sessionsListener)
        remoteController?.let { getSystemService(AudioManager::class.java).unregisterRemoteController(it) }
        remoteController = null
    }

    /** The first active session is the player followed; its package names the media app. */
    private fun onSessions(controllers: List<MediaController>?) {
        // No session gives the empty name, which clears title and icon and sets the display to -1.
        val pkg = controllers?.firstOrNull()?.packageName ?: ""
        val app = infoCatcher.mediaApp
        // Same package as before: nothing to redo, not even the display lookup.
        if (pkg == app.packageName) return
        app.packageName = pkg
        // An unknown package gives null info, so the title becomes empty and the icon null.
        val info = runCatching { packageManager.getApplicationInfo(pkg, 0) }.getOrNull()
        app.appTitle = info?.loadLabel(packageManager)?.toString() ?: ""
        app.appIcon = info?.loadIcon(packageManager)
        // Only the 16 most recent tasks are searched; a task matches by its top or base activity.
        val task = getSystemService(ActivityManager::class.java).getRunningTasks(16)
            .firstOrNull { it.topActivity?.packageName == pkg || it.baseActivity?.packageName == pkg }
        mDisplayId.postValue(if (pkg.isEmpty()) -1 else task?.getDisplayId() ?: -1)
        publish()
    }

    /** Posts the catcher's state when it differs from the last posted snapshot. */
    private fun publish() {
        val rc = remoteController ?: return
        // A negative estimate leaves the stored position unchanged.
        val position = rc.estimatedMediaPosition
        if (position >= 0) infoCatcher.playTime.currentTimeMs = position
        // id3 and play time are copied, so later catcher changes do not alter those posted values.
        // The icon is shared by reference.
        val snapshot = InfoCatcher(
            infoCatcher.id3.copy(), infoCatcher.playTime.copy(), infoCatcher.icon,
            infoCatcher.mediaApp.copy()
        )
        // All three values are posted together, even when just one part changed.
        if (snapshot != posted) {
            mId3.postValue(snapshot.id3)
            mPlayTime.postValue(snapshot.playTime)
            mMediaApp.postValue(snapshot.mediaApp)
        }
        // The first publish always posts the icon, even a null one, so observers get an initial
        // value.
        if (posted == null || snapshot.icon !== postedIcon) {
            postedIcon = snapshot.icon
            mIcon.postValue(snapshot.icon)
        }
        // Stored even when nothing was posted, and used as the base for the next comparison.
        posted = snapshot
    }
}
