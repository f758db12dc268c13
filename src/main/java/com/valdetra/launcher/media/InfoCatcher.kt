/*
 * Gathers now-playing details from RemoteController.OnClientUpdateListener callbacks into mutable
 * id3, playTime and icon holders, kept alongside a MediaApp. Playback-state callbacks update the
 * play state and, in the four-argument form, the position. Metadata callbacks fill in title,
 * artist, album, duration and artwork. Callers read these holders and use isValid or isValidTime
 * to tell whether enough data has arrived. Client and transport-control callbacks only log, and
 * only when MediaManager.DEBUG is set.
 */
package com.valdetra.launcher.media

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataEditor
import android.media.MediaMetadataRetriever
import android.media.RemoteController
import android.util.Log
import androidx.annotation.Keep

/**
 * id3 starts with playState 0 and is mutated in place by the callbacks rather than replaced.
 */
@Keep
class InfoCatcher(
    var id3:Id3= Id3(playState = 0),
    var playTime:PlayTime= PlayTime(),
    var icon:Drawable?=null,
    val mediaApp:MediaApp=MediaApp()
) : RemoteController.OnClientUpdateListener{

    /**
     * The clearing flag is ignored; the method only logs.
     */
    override fun onClientChange(clearing: Boolean) {
        if (MediaManager.DEBUG) Log.e(MediaManager.TAG, " == $this  called onClientChange")
    }

    override fun onClientTransportControlUpdate(transportControlFlags: Int) {
        if (MediaManager.DEBUG) Log.e(MediaManager.TAG, " == $this  called onClientTransportControlUpdate")
    }


    /**
     * This form carries no position, so playTime is left as it was.
     */
    override fun onClientPlaybackStateUpdate(state: Int) {
        id3.playState=state
        if (MediaManager.DEBUG) Log.e(MediaManager.TAG, " == $this  called onClientPlaybackStateUpdate")
    }

    override fun onClientPlaybackStateUpdate(
        state: Int,
        stateChangeTimeMs: Long,
        currentPosMs: Long,
        speed: Float
    ) {
        id3.playState=state
        // Only the position changes here; duration comes from metadata updates.
        playTime.currentTimeMs=currentPosMs
        if (MediaManager.DEBUG) Log.e(MediaManager.TAG, " == $this  called onClientPlaybackStateUpdate")
    }


    override fun onClientMetadataUpdate(metadataEditor: RemoteController.MetadataEditor?) {
        metadataEditor?.let {
            // Missing keys yield empty strings rather than null.
            id3.title=it.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "")
            id3.artist=it.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "")
            id3.album= it.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "")
            // A missing duration becomes -1.
            playTime.duration= it.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, -1);
            val bitmap= it.getBitmap(MediaMetadataEditor.BITMAP_KEY_ARTWORK, null);
            // With no new artwork, icon becomes null; with artwork but nothing stored yet, the
            // bitmap is wrapped and remembered.
            if (bitmap==null||tmpBitmap==null){
                tmpBitmap=bitmap
                this.icon=bitmap?.let {
                    BitmapDrawable(bitmap)
                }
            } else if (!bitmap.sameAs(tmpBitmap)) {
                tmpBitmap=bitmap
                this.icon=BitmapDrawable(bitmap)
            }
            if (MediaManager.DEBUG) Log.e(MediaManager.TAG, """ ------  handleMetadataEditor(metadataEditor)
            $id3
            $playTime
            bitmap : $icon""")
        }
        if (MediaManager.DEBUG) Log.e(MediaManager.TAG, " == $this  called onClientMetadataUpdate")
    }

    /**
     * Holds the last artwork bitmap so the next metadata update can be compared against it.
     */
    var tmpBitmap:Bitmap?=null

    override fun toString(): String {
        return "MediaInfo: id3 = $id3 time: $playTime - icon: $icon  $mediaApp"
    }

    /**
     * Another InfoCatcher (MediaInfo) is compared by id3, app and play time; any other type falls
     * back to identity.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MediaInfo){
            this.id3 == other.id3 && this.mediaApp == other.mediaApp && this.playTime ==other.playTime
        }else{
           super.equals(other)
        }
    }

    /**
     * Hashes the app's package name and id3 only, so two objects equal by id3, app and play time
     * still share a hash.
     */
    override fun hashCode(): Int {
        return "${mediaApp.packageName}-$id3".hashCode()
    }

    fun isValid():Boolean{
        return id3.isValid();
    }

    /**
     * Unlike isValid, this also requires playTime to be valid.
     */
    fun isValidTime():Boolean{
        return id3.isValid()&&playTime.isValid();
    }

}
