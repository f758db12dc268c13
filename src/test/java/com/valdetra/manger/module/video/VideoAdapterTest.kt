/*
 * Checks that a VideoAdapter made for source 10 reports ready only while its current channel has
 * both a signal and a format. It reports invalid when either goes, and it ignores signals for
 * other channels and ids from other sources.
 */
package com.valdetra.manger.module.video

import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class VideoAdapterTest {
    @Test
    fun readyWhileSignalAndFormatInvalidWhenEither() {
        val events = mutableListOf<String>()
        val video = object : VideoAdapter(10) {
            override fun videoInvalid() { events += "invalid" }
            override fun videoReady(videoFormat: Int, size: Size) { events += "ready $videoFormat $size" }
        }
        video.responseSignal(intArrayOf(5, 1)) // no channel yet
        video.responseVideoId(intArrayOf(11, 5)) // another source
        video.responseVideoId(intArrayOf(10, 5))
        // Format for channel 5: format 2, then width and height, which the ready event prints as
        // 1280x720.
        video.responseFormat(intArrayOf(5, 2, 1280, 720))
        video.responseSignal(intArrayOf(6, 1)) // another channel
        assertEquals(listOf<String>(), events)
        video.responseSignal(intArrayOf(5, 1))
        video.responseSignal(intArrayOf(5, 0))
        // A repeated signal loss gives no second invalid event.
        video.responseSignal(intArrayOf(5, 0))
        video.responseSignal(intArrayOf(5, 1))
        video.responseVideoId(intArrayOf(10, 7)) // a new channel needs a new signal and format
        // Channel 7 gets a signal but no format, so no ready follows; the fourth event is the
        // invalid caused by the channel change.
        video.responseSignal(intArrayOf(7, 1))
        assertEquals(listOf("ready 2 1280x720", "invalid", "ready 2 1280x720", "invalid"), events)
        assertEquals(7, video.getId())
    }
}
