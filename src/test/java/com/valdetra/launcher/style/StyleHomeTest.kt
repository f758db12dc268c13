/*
 * Checks the launcher's home page: the image-digit clock under a shifted default time zone, and
 * the button that swaps clock and date for weather. It also installs a fake skin package that
 * turns every skinned drawable red, and checks the pooled web view that fills the 3D slot. The
 * skin helper's singleton is replaced before each test and the default zone is restored after,
 * since both are process-wide and would carry into later tests.
 */
package com.valdetra.launcher.style

import android.content.ComponentName
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextClock
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.hmi.WebviewPool
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.click
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.SkinIconFilter
import com.valdetra.launcher.R
import com.valdetra.launcher.style.media.StyleMusicWidget
import com.valdetra.launcher.views.SkinHelper
import com.valdetra.launcher.views.TimeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPackageManager
import qin.skin.SkinCore
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class StyleHomeTest {
    /**
     * Saved when the test is constructed so zone() can undo clockAt, which changes the JVM-wide
     * default zone.
     */
    private val defaultZone = TimeZone.getDefault()

    @Before
    fun freshSkinHelper() {
        // SkinHelper's statics would still point at an earlier test's skin core.
        SkinHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, SkinHelper())
        SkinHelper.clearAll()
    }

    /** The digits TimeView shows, the separator as ':'. */
    private fun TimeView.shown(): String {
        @Suppress("UNCHECKED_CAST")
        val images = TimeView::class.java.getDeclaredField("numImages").apply { isAccessible = true }.get(this) as List<Drawable>
        // Each child's drawable is looked up in the view's own digit list, and its index picks a
        // character, with index 10 as ':'. A drawable missing from that list gives -1, and the
        // string lookup throws.
        return children.joinToString("") { "0123456789:"[images.indexOf((it as ImageView).drawable)].toString() }
    }

    /** Moves the local time (the default zone) to [hour]:[minute], in 12 or 24 hour [format]. */
    private fun clockAt(hour: Int, minute: Int, format: String) {
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, format)
        val now = Calendar.getInstance().timeInMillis
        // The offset moves local time to hour:minute while keeping the current seconds. For
        // example, at 14:00:20 UTC, now % 86400000 is 50,420,000 and now % 60000 is 20,000. For
        // 9:41 that gives 34,860,000 − 50,420,000 + 20,000 = −15,540,000 ms, so local time reads
        // 09:41:20. The offset stays within one day, so it fits an Int.
        TimeZone.setDefault(SimpleTimeZone(((hour * 60 + minute) * 60000L - now % 86400000 + now % 60000).toInt(), "T"))
        Home.idle(1000)
    }

    @After
    fun zone() = TimeZone.setDefault(defaultZone)

    @Test
    fun clockShowsTimeAndDateAndFlipsToWeather() {
        val view = Home.start().find<StyleHome>().requireView()
        val time = view.findViewById<TimeView>(R.id.time_text)
        val date = view.findViewById<TextClock>(R.id.date_text)
        // In 12-hour mode midnight shows as 12, and in 24-hour mode a single-digit hour gets a
        // leading zero.
        clockAt(0, 5, "12")
        assertEquals("12:05", time.shown())
        clockAt(9, 41, "24")
        assertEquals("09:41", time.shown())

        val weather = view.findViewById<View>(R.id.auto_style_weather)
        val button = view.findViewById<ImageView>(R.id.iv_data_weather)
        // One click hides time and date and shows the weather with the btn_data_1 icon, and a
        // second click reverts all three views and the icon.
        button.click()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(time.visibility, date.visibility, weather.visibility))
        assertEquals(R.drawable.btn_data_1, shadowOf(button.drawable).createdFromResId)
        button.click()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(time.visibility, date.visibility, weather.visibility))
        assertEquals(R.drawable.btn_data_0, shadowOf(button.drawable).createdFromResId)
    }

    /** A skin package whose every drawable is plain red. */
    private fun installRedSkin(): String {
        val app = RuntimeEnvironment.getApplication()
        val pkg = "com.valdetra.skin.red"
        // The package is installed in the shadow package manager and given its own Resources.
        // There, any drawable name resolves to id 1 and every other type to 0, and every drawable
        // it hands out is a new red ColorDrawable.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        val base = app.resources
        @Suppress("DEPRECATION")
        ShadowPackageManager.resources[pkg] = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getIdentifier(name: String?, defType: String?, defPackage: String?) = if (defType == "drawable") 1 else 0
            override fun getDrawable(id: Int, theme: Theme?): Drawable = ColorDrawable(Color.RED)
        }
        return pkg
    }

    /**
     * Only a ColorDrawable of exactly red counts, so null and any other drawable are not red.
     */
    private fun Drawable?.isRed() = this is ColorDrawable && color == Color.RED

    @Test
    fun skinLoadReappliesRegisteredViewsAndAppIcons() {
        val activity = Home.start()
        val home = activity.find<StyleHome>().requireView()
        val pip = home.findViewById<ImageView>(R.id.pip_apps_button)
        val play = activity.find<StyleMusicWidget>().requireView().findViewById<ImageView>(R.id.media_play_pause)
        showPage(activity, 0)
        val recent = activity.find<StyleRecent>().requireView()
        // The switch turns the recent list into the hot seat, whose first item is the empty slot,
        // so that slot's icon is skinned too.
        recent.findViewById<View>(R.id.type_switch).click()
        val empty = recent.findViewById<RecyclerView>(R.id.recent_apps_list).getChildAt(0).findViewById<ImageView>(R.id.app_icon)
        val icons = SkinIconFilter(activity, R.xml.custom_icons)
        fun musicIcon() = icons.fixIcon(ComponentName("com.valdetra.music", "Main"), ColorDrawable())
        // Before any skin is loaded, the music component's icon comes from the custom_icons
        // mapping.
        assertEquals(R.drawable.com_valdetra_music, shadowOf(musicIcon()).createdFromResId)
        assertTrue(listOf(pip.drawable, play.drawable, empty.drawable).none { it.isRed() })

        SkinCore.me.load(installRedSkin())
        Home.idle(1000)
        assertTrue(listOf(pip.drawable, play.drawable, empty.drawable, musicIcon()).all { it.isRed() })
        // With the skin loaded, a component outside the mapping gets no icon from the filter.
        assertNull(icons.fixIcon(ComponentName("com.other", "Main"), ColorDrawable()))
        // The clock picks up the skin's digits on its next tick on screen.
        showPage(activity, 2)
        Home.idle(1000)
        val time = activity.find<StyleHome>().requireView().findViewById<TimeView>(R.id.time_text)
        assertTrue(time.children.all { (it as ImageView).drawable.isRed() })

        // Loading without a package brings back the built-in drawables for the views and for the
        // mapped icon.
        SkinCore.me.load()
        assertTrue(listOf(pip.drawable, play.drawable, musicIcon()).none { it.isRed() })
    }

    private fun showPage(activity: MainActivity, page: Int) {
        activity.find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = page
        Home.idle()
    }

    @Test
    fun vehicleSlotHoldsThePooledWebView() {
        val activity = Home.start()
        // vehicle_in_home is false: the sub page holds the 3D slot, the home page's stays empty.
        assertEquals(0, activity.find<StyleHome>().requireView().findViewById<ViewGroup>(R.id.model_3d_widget).childCount)
        showPage(activity, 0)
        val hmi = activity.find<StyleHmi>()
        assertTrue(hmi.parentFragment is StyleHome02)
        val slot = hmi.parentFragment!!.requireView().findViewById<ViewGroup>(R.id.model_3d_widget)
        val web = hmi.requireView().findViewById<WebView>(com.valdetra.hmi.R.id.bridge_node)
        assertSame(slot, (hmi.requireView().parent as View?))
        // Given back when the view goes, the next slot gets the same web view.
        hmi.parentFragmentManager.beginTransaction().remove(hmi).commitNow()
        // The pool hands back the web view it was given first, and the next obtain yields a
        // different instance.
        assertSame(web, WebviewPool.getMe(activity).obtain())
        assertTrue(WebviewPool.getMe(activity).obtain() !== web)
    }
}
