/*
 * Checks the wallpaper paths: the first launch sets the default as system wallpaper, a long press
 * on home opens WallpaperActivity and the pick is applied, and the chooser broadcast acts only for
 * this package. System wallpaper calls land in RecordingWallpaperManager's static list and are
 * read through isSystemWallpaper.
 */
package com.valdetra.launcher

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.Home.click
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.style.StyleHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class WallpaperTest {
    /**
     * The list is static and outlives each test, so earlier sets must not satisfy later checks.
     */
    @Before
    fun clear() = RecordingWallpaperManager.set.clear()

    /** The wallpaper is set on a worker thread: waits up to a second for it. */
    private fun isSystemWallpaper(id: Int): Boolean {
        // Polls 100 times, 10 ms apart, because the set runs on a worker thread outside
        // Robolectric's looper control.
        repeat(100) { if (id in RecordingWallpaperManager.set) return true; Thread.sleep(10) }
        return false
    }

    @Test
    fun longPressPicksTheHomeAndSystemWallpaper() {
        val activity = Home.start()
        assertTrue(isSystemWallpaper(R.drawable.wallpaper_def)) // the first launch
        activity.find<StyleHome>().requireView().performLongClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperActivity::class.java.name, request.intent.component!!.className)

        val picker = Robolectric.buildActivity(WallpaperActivity::class.java, request.intent).setup().get()
        Home.idle()
        // Adapter position 2 in the picker list is the row whose pick is later expected to be
        // wallpaper_02.
        picker.findViewById<RecyclerView>(R.id.wallpapers_list).findViewHolderForAdapterPosition(2)!!.itemView.click()
        picker.findViewById<View>(R.id.setup_wallpaper).click()
        assertTrue(picker.isFinishing)
        // Robolectric's ViewAnimator shadow counts the shown child by itself, so both children are looked at
        val shown = activity.mWallpaper!!.let { sw -> (0..1).mapNotNull { (sw.getChildAt(it) as ImageView).drawable } }
        assertTrue(shown.any { shadowOf(it).createdFromResId == R.drawable.wallpaper_02 })
        assertTrue(isSystemWallpaper(R.drawable.wallpaper_02))

        // A later start shows no picture of its own: its window shows the system wallpaper, the pick.
        val later = Home.start()
        // A later start shows the system wallpaper through the window flag and a transparent
        // background. The last recorded set is still wallpaper_02, so no default was set over it.
        assertTrue(later.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER != 0)
        assertEquals(Color.TRANSPARENT, (later.window.decorView.background as ColorDrawable).color)
        assertEquals(R.drawable.wallpaper_02, RecordingWallpaperManager.set.last())
    }

    @Test
    fun launcherChooseBroadcastSetsTheDefaultWallpaperForThisPackageOnly() {
        val app = LauncherApplication.me
        // Counts live threads named setWall before and after each broadcast. Another package's
        // name must start no such thread.
        fun workers() = Thread.getAllStackTraces().keys.count { it.name == "setWall" }
        val before = workers()
        app.sendBroadcast(Intent("android.intent.LAUNCHER.LauncherChoose").putExtra("msg", "other.launcher"))
        Home.idle(300)
        assertEquals(before, workers())
        app.sendBroadcast(Intent("android.intent.LAUNCHER.LauncherChoose").putExtra("msg", app.packageName))
        Home.idle(300)
        assertTrue(isSystemWallpaper(R.drawable.wallpaper_def))
    }
}
