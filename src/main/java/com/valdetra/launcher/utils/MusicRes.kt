/*
 * Resolves covers on the worker handler given to initialize, then posts results to the main
 * thread. Local songs get embedded art or a default cover picked from the path hash, cached by
 * path. Bluetooth title or artist changes rebuild the BT-AV icon, which is kept and pushed to
 * registered handlers. initialize must run before require.
 */
package com.valdetra.launcher.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.LruCache

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.media.entities.MediaSource
import com.valdetra.utils.BitmapUtils

import kotlin.math.abs

/**
 * Covers for local songs and for Bluetooth audio. Lookups run on the worker handler; callbacks
 * and icon handlers are called on the main thread.
 */
class MusicRes private constructor(private val context: Context, private val handler: Handler) {

    companion object {
        @Volatile
        private var me: MusicRes? = null

        /**
         * Each call builds a new instance and attaches further forever-observers to the Bluetooth
         * model.
         */
        fun initialize(context: Context, handler: Handler): MusicRes =
            MusicRes(context.applicationContext, handler).also {
                me = it
                it.observeBtAv()
            }

        fun require(): MusicRes = me ?: throw IllegalStateException("MusicRes is not initialized")
    }

    private val bluetoothModel: BluetoothModel by lazy(MusicResBluetoothModel)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds at most 32 covers by entry count, not byte size.
     */
    private val covers = LruCache<String, Bitmap>(32)
    /**
     * A set, so adding the same handler twice neither stores it again nor repeats its first
     * update.
     */
    private val btAvHandlers = LinkedHashSet<LauncherApplication.UpdateIcon>()
    private var btAvIcon: Bitmap? = null

    /** Embedded art of the song's file, else one of the default covers chosen by its path. */
    fun handleMusic(song: MediaSource?, callback: (MediaSource?, Bitmap?) -> Unit) {
        handler.post {
            val path = song?.path
            // A null path gets cover 0 and is not cached. On a miss the embedded art, or else the
            // default cover, is cached under the path.
            val bitmap = if (path == null) defaultCover(null) else covers.get(path)
                ?: (embeddedArt(path) ?: defaultCover(path)).also { covers.put(path, it) }
            mainHandler.post { callback(song, bitmap) }
        }
    }

    fun addUpdateBtAvIconHandler(handler: LauncherApplication.UpdateIcon) {
        // A new handler gets the last BT-AV icon at once if one exists.
        if (btAvHandlers.add(handler)) btAvIcon?.let { handler.onUpdate(it) }
    }

    fun removeUpdateBtAvIconHandler(handler: LauncherApplication.UpdateIcon) {
        btAvHandlers.remove(handler)
    }

    /** Every Bluetooth track change resolves the BT-AV cover again and hands it to the handlers. */
    private fun observeBtAv() {
        // One lambda serves both title and artist; the bitmap it produces is always the default
        // BT-AV drawable.
        val update = { _: String? ->
            handler.post {
                val bitmap = bitmapOf(R.drawable.btav_icon_def)
                mainHandler.post {
                    btAvIcon = bitmap
                    // Iterates over a copy, so a handler may remove itself during onUpdate.
                    btAvHandlers.toList().forEach { it.onUpdate(bitmap) }
                }
            }
            Unit
        }
        // Fills btAvIcon once before any Bluetooth change arrives.
        update(null)
        bluetoothModel.title.observeForever(update)
        bluetoothModel.artist.observeForever(update)
    }

    private fun embeddedArt(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // Any failure of the retriever gives null, so the caller falls back to the default
            // cover; release in finally frees it either way.
            retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    private fun defaultCover(path: String?): Bitmap {
        // hashCode % 10 lies in -9..9, and abs gives 0..9; a hash of -23 gives 3, which selects
        // music_icon_03.
        val n = if (path == null) 0 else abs(path.hashCode() % 10)
        val id = context.resources.getIdentifier("music_icon_0$n", "drawable", context.packageName)
        // getIdentifier returns 0 for a missing name, which falls back to music_icon_00.
        return bitmapOf(if (id != 0) id else R.drawable.music_icon_00)
    }

    private fun bitmapOf(id: Int): Bitmap = BitmapUtils.drawable2Bitmap(context.getDrawable(id)!!)
}
