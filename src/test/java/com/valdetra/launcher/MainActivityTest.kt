/*
 * Launches MainActivity under Robolectric at 1600x720 through Home.launch and checks four things:
 * the first-launch wallpaper, how back and home intents move the outer container pager and the
 * inner host pager, how finger drags pass between nested pagers, and whether the ids in R match
 * the resource table. Each test reads pager pages through the container() and host() helpers.
 * Every activity started here is torn down after each test.
 */
package com.valdetra.launcher

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.style.StyleContainer1600x720
import com.valdetra.launcher.style.StyleContainer1920x720
import com.valdetra.launcher.style.StyleHost1600
import com.valdetra.launcher.style.StyleHost1920
import com.valdetra.launcher.style.StyleInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Home.stop destroys every controller that Home.launch recorded and resets the pip flags in
     * the static StyleModel, so one test's activities and flags do not reach the next.
     */
    @After
    fun close() = Home.stop()

    private fun start(intent: Intent? = null) = Home.launch(intent)

    /**
     * find returns the first fragment of that type in depth-first order. The pager looked up is
     * the one inside that fragment's view.
     */
    private fun MainActivity.container() = find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager)
    private fun MainActivity.host() = find<StyleHost1600>().requireView().findViewById<ViewPager2>(R.id.viewPager)

    /**
     * The drawable the wallpaper switcher shows at the moment; the !! fails if the activity has no
     * wallpaper view.
     */
    private fun MainActivity.shownWallpaper() = (mWallpaper!!.currentView as ImageView).drawable

    private val home get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    @Test
    fun firstLaunchSetsTheDefaultWallpaperOnce() {
        val activity = start().get()
        assertEquals(R.drawable.wallpaper_def, shadowOf(activity.shownWallpaper()).createdFromResId)
        assertFalse(app.getSharedPreferences(LauncherApplication.NAME_SP, 0).getBoolean(LauncherApplication.SET_WALLPAPER, true))
        assertNull(start().get().shownWallpaper())
    }

    @Test
    fun backAndASecondHomePressReturnThePagerToTheHomePage() {
        val controller = start()
        val activity = controller.get()
        // Container page 2 is the home page at 1600 (see StartTest), so back from page 0 must land
        // there. Then a home intent returns the host from page 1 to 0.
        activity.container().setCurrentItem(0, false)
        activity.onBackPressed()
        Home.idle()
        assertEquals(2, activity.container().currentItem)
        activity.host().setCurrentItem(1, false)
        controller.newIntent(home)
        Home.idle()
        assertEquals(0, activity.host().currentItem)
    }

    @Test
    fun homePressFromAnotherAppOnlyBringsTheLauncherForward() {
        val controller = start()
        controller.get().container().setCurrentItem(0, false)
        // userLeaving marks the launcher as left for another app first. The following home intent
        // then only brings it forward, and the container stays on page 0.
        controller.userLeaving()
        controller.newIntent(home)
        Home.idle()
        assertEquals(0, controller.get().container().currentItem)
    }

    @Test
    fun homeActionOpensTheAppList() {
        // The custom action alone opens host page 1, the app list. With CATEGORY_HOME added on a
        // new intent, the container returns to home page 2 and the host still goes to 1.
        val controller = start(Intent("com.valdetra.home"))
        assertEquals(1, controller.get().host().currentItem)
        controller.get().host().setCurrentItem(0, false)
        controller.get().container().setCurrentItem(1, false)
        controller.newIntent(Intent("com.valdetra.home").addCategory(Intent.CATEGORY_HOME))
        Home.idle()
        assertEquals(2, controller.get().container().currentItem)
        assertEquals(1, controller.get().host().currentItem)
    }

    @Test
    @Config(qualifiers = "w1920dp-h720dp-mdpi")
    fun homeActionOpensTheAppListAt1920() {
        val activity = start(Intent("com.valdetra.home")).get()
        // At 1920 the host's app list is page 2.
        assertEquals(2, activity.find<StyleHost1920>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }

    /** A finger drags across the middle of the screen from [from] to [to], fractions of its width. */
    private fun MainActivity.swipe(from: Float, to: Float) {
        val root = window.decorView
        // Every event shares the down time t. The finger moves in ten steps 10 ms apart and lifts
        // at t+110. For example, from 0.8 to 0.1 on a 1600-wide screen, step 5 sits at 0.45, which
        // is x = 720. The 1000 ms idle lets the paging settle.
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, at: Float, ms: Long) =
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, action, root.width * at, root.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, from, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, i * 10L)
        touch(MotionEvent.ACTION_UP, to, 110)
        Home.idle(1000)
    }

    @Test
    fun fingerSwipesPageTheHostsOwnPagesAndTheOuterPager() {
        val at1600 = start().get()
        at1600.swipe(0.8f, 0.1f)
        assertEquals(1, at1600.host().currentItem) // the app list
        Home.stop()

        // The new qualifiers apply to the next activity built, which takes the 1920 layout and its
        // different fragments.
        RuntimeEnvironment.setQualifiers("w1920dp-h720dp-mdpi")
        val activity = start().get()
        val host = activity.find<StyleHost1920>().requireView().findViewById<ViewPager2>(R.id.viewPager)
        activity.swipe(0.8f, 0.1f)
        assertEquals(1, host.currentItem) // StyleHome02
        val outer = activity.find<StyleContainer1920x720>().requireView().findViewById<ViewPager2>(R.id.viewPager)
        val trips = activity.find<StyleInfo>().requireView().findViewById<ViewPager2>(R.id.viewPager)
        trips.setCurrentItem(0, false)
        Home.idle(500)
        activity.swipe(0.25f, 0.15f) // on the trip card, its first page: the trips page
        assertEquals(1, trips.currentItem)
        assertEquals(1, host.currentItem)
        trips.setCurrentItem(0, false)
        Home.idle(500)
        activity.swipe(0.15f, 0.25f) // the trips at their first page hand the drag to the host
        assertEquals(0, host.currentItem)
        assertEquals(1, outer.currentItem)
        host.setCurrentItem(1, false)
        trips.setCurrentItem(2, false)
        Home.idle(500)
        activity.swipe(0.25f, 0.15f)
        assertEquals(2, host.currentItem) // the app list
        host.setCurrentItem(0, false)
        Home.idle()
        activity.swipe(0.2f, 0.9f) // the host's first page: the outer pager takes the drag
        assertEquals(0, host.currentItem)
        assertEquals(0, outer.currentItem)
    }

    @Test
    fun idsOfRJavaEqualTheResourceTable() {
        val res = app.resources
        var checked = 0
        for (type in R::class.java.declaredClasses.filter { it.simpleName != "styleable" }) {
            for (field in type.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == Int::class.javaPrimitiveType }) {
                val name = field.name
                val id = res.getIdentifier(name, type.simpleName, app.packageName).takeIf { it != 0 }
                    ?: res.getIdentifier(name.replace('_', '.'), type.simpleName, app.packageName).takeIf { it != 0 } ?: continue
                assertEquals("${type.simpleName}/$name", id, field.getInt(null))
                checked++
            }
        }
        // Proves the loop compared at least one id and did not skip everything.
        assertTrue(checked > 0)
    }
}
