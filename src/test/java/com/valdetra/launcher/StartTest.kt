/*
 * Checks that a fresh start lands on the home page at both supported widths. The home page sits at
 * a different outer container page for each width, and the host pager starts on page 0 in both.
 */
package com.valdetra.launcher

import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.style.StyleContainer1600x720
import com.valdetra.launcher.style.StyleContainer1920x720
import com.valdetra.launcher.style.StyleHost1600
import com.valdetra.launcher.style.StyleHost1920
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    @Config(qualifiers = "w1600dp-h720dp-mdpi")
    fun startsOnTheHomePageAt1600() {
        val activity = Home.start()
        val container = activity.find<StyleContainer1600x720>()
        // At 1600 the home page is outer page 2.
        assertEquals(2, container.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(0, activity.find<StyleHost1600>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }

    @Test
    @Config(qualifiers = "w1920dp-h720dp-mdpi")
    fun startsOnTheHomePageAt1920() {
        val activity = Home.start()
        val container = activity.find<StyleContainer1920x720>()
        // At 1920 the same home page is outer page 1, since that container holds a different set
        // of pages.
        assertEquals(1, container.requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(0, activity.find<StyleHost1920>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }
}
