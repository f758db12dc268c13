/*
 * Checks static helpers of Utils: bounds checks on int, float and object arrays, packing two ints
 * into one, blending two colors by a step out of a step count, and reading system properties with
 * a default.
 */
package com.valdetra.utils

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class UtilsTest {
    @Test
    fun checkIndexNeedsAnArrayHoldingTheIndex() {
        // A null array fails for any index; for the two-element array, -1 and 2 are out of range
        // and 1 is in.
        assertEquals(listOf(false, false, true, false),
            listOf(null, -1, 1, 2).map { Utils.checkIndex(if (it == null) null else intArrayOf(1, 2), it ?: 0) })
        assertEquals(listOf(true, false), listOf(0, 1).map { Utils.checkIndex(floatArrayOf(1f), it) })
        assertEquals(listOf(true, false), listOf(0, 1).map { Utils.checkIndex(arrayOf("a"), it) })
    }

    @Test
    fun make16IntAndBlendColor() {
        // 10 lands in the upper 16 bits; -1 as the low part still gives 0x1FFFF, so only its low
        // 16 bits are kept.
        assertEquals(0xA0003, Utils.make16Int(10, 3))
        assertEquals(0x1FFFF, Utils.make16Int(1, -1))
        assertEquals(Color.BLUE, Utils.blendColor(Color.BLUE, Color.GREEN, 0, 18))
        assertEquals(Color.GREEN, Utils.blendColor(Color.BLUE, Color.GREEN, 18, 18))
        // Step 9 of 18 is halfway: the test expects blue 128 and green 127, the two halves of 255.
        assertEquals(Color.argb(255, 0, 127, 128), Utils.blendColor(Color.BLUE, Color.GREEN, 9, 18))
    }

    @Test
    fun systemPropertiesFallBackToTheDefault() {
        assertEquals(60, Utils.getPropForInt("sys.lsec.status_bar_height", 60))
        assertEquals("d", Utils.getPropForString("persist.launcher.carlogo", "d"))
        ShadowSystemProperties.override("sys.lsec.status_bar_height", "32")
        ShadowSystemProperties.override("persist.launcher.carlogo", "0")
        assertEquals(32, Utils.getPropForInt("sys.lsec.status_bar_height", 60))
        assertEquals("0", Utils.getPropForString("persist.launcher.carlogo", "d"))
        // A value that does not parse as an int gives the default back.
        ShadowSystemProperties.override("sys.lsec.status_bar_height", "tall")
        assertEquals(60, Utils.getPropForInt("sys.lsec.status_bar_height", 60))
    }
}
