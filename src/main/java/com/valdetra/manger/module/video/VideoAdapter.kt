package com.valdetra.manger.module.video

import android.util.Size

/**
 * Follows one video source (videoId) through main codes 68 (videoId to channel id), 69 (signal)
 * and 70 (format and size), and reports videoReady while it has a signal and a format, videoInvalid
 * when that ends. Int layouts are in ModuleCodes.
 */
abstract class VideoAdapter(private val videoId: Int) {
    private var mId = -1
    private var signal = false
    private var format = 0
    private var size: Size? = null
    private var ready = false

    fun getVideoId() = videoId

    fun getId() = mId

    abstract fun videoInvalid()

    abstract fun videoReady(videoFormat: Int, size: Size)

    @Synchronized
    fun responseVideoId(ints: IntArray) {
        // A report for another source, or the same channel again, is ignored, so an unchanged
        // mapping does not reset signal and size.
        if (ints.size < 2 || ints[0] != videoId || ints[1] == mId) return
        mId = ints[1]
        // A new channel must report signal and format afresh before videoReady fires again.
        signal = false
        size = null
        update()
    }

    @Synchronized
    fun responseSignal(ints: IntArray) {
        // Dropped until a channel id is known.
        if (ints.size < 2 || mId < 0 || ints[0] != mId) return
        signal = ints[1] == 1
        update()
    }

    @Synchronized
    fun responseFormat(ints: IntArray) {
        if (ints.size < 4 || mId < 0 || ints[0] != mId) return
        format = ints[1]
        size = Size(ints[2], ints[3])
        update()
    }

    private fun update() {
        val s = size
        if (signal && s != null) {
            // videoReady fires on every update while ready. videoInvalid fires only once per drop.
            ready = true
            videoReady(format, s)
        } else if (ready) {
            ready = false
            videoInvalid()
        }
    }
}
