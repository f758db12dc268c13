/*
 * Drives the host's dock and app pages with fake packages, usage stats and car messages sent
 * through Home. It checks the app list, the hot-seat dialog, the recent-apps page and the navi, EQ
 * and volume controls. Hot-seat picks go through the selection dialog and are read back from
 * Settings.commonApps, so the dialog, the recent page and Settings are compared against each
 * other. The Home session is stopped after each test, and started() is called before an action to
 * drain earlier starts, so only that action's starts are counted.
 */
package com.valdetra.launcher.style

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.click
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.Home.install
import com.valdetra.launcher.Home.settle
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.Settings
import com.valdetra.launcher.apps.AppMetaData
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
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import syu.recyclerview.NodeAdapter

/** The dock and the app pages of the host: app list, hot seat, recent apps, navi, EQ, volume. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class StyleHostTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun close() = Home.stop()

    private fun start(intent: Intent? = null) = Home.launch(intent)

    /**
     * Drains the application's queue of started activities into a list of components. Every call
     * empties the queue, so a bare call just discards earlier starts.
     */
    private fun started(): List<ComponentName?> = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component }.toList()

    private fun MainActivity.hostPager() = find<StyleHost1600>().requireView().findViewById<ViewPager2>(R.id.viewPager)

    /**
     * Reads the app_name of each child the list has laid out, so items scrolled off screen are not
     * included.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.app_name).text.toString() }

    @Test
    fun appListShowsLaunchableAppsButHiddenOnesAndStartsTheTappedApp() {
        val maps = install("com.example.maps")
        install("com.valdetra.music")
        install("com.example.secret")
        val activity = start().get()
        settle()
        // This car message with 0 hides the named package from the app list, and the last test
        // shows that 1 brings it back.
        Home.send(0, 39, 0, strs = arrayOf("com.example.secret"))
        settle()
        activity.find<StyleHost1600>().requireView().findViewById<ImageView>(R.id.iv_app).click()
        // The app button toggles the host pager between page 1, the app list, and page 0.
        assertEquals(1, activity.hostPager().currentItem)
        settle()
        val list = activity.find<StyleApps>().requireView().findViewById<RecyclerView>(R.id.all_apps_recyclerView)
        assertEquals(listOf("com.example.maps", "com.valdetra.music"), list.names().sorted())
        val music = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.app_name).text == "com.valdetra.music" }
        // A component named in the custom icon mapping shows its mapped drawable rather than its
        // own icon.
        assertEquals(R.drawable.com_valdetra_music, shadowOf(music.findViewById<ImageView>(R.id.app_icon).drawable).createdFromResId)
        started()
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.app_name).text == "com.example.maps" }.click()
        assertEquals(listOf(maps), started())
        activity.find<StyleHost1600>().requireView().findViewById<ImageView>(R.id.iv_app).click()
        assertEquals(0, activity.hostPager().currentItem)
    }

    @Test
    fun appListLoadsAppsGoneMidLoadAndItsModelRestarts() {
        install("com.example.maps")
        // This package is installed but absent from the package manager, and it is still listed
        // after the load.
        install("com.example.gone", inPackageManager = false)
        val activity = start().get()
        settle()
        activity.find<StyleHost1600>().requireView().findViewById<ImageView>(R.id.iv_app).click()
        settle()
        val list = activity.find<StyleApps>().requireView().findViewById<RecyclerView>(R.id.all_apps_recyclerView)
        assertEquals(listOf("com.example.gone", "com.example.maps"), list.names().sorted())
        val model = LauncherApplication.me.mLauncherModel
        // Two ends in a row followed by a start must not throw, and the start registers the model
        // again for package-added broadcasts.
        model.end()
        model.end()
        model.start()
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === model && it.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) })
    }

    private fun MainActivity.dock(id: Int) = find<StyleHost1600>().requireView().findViewById<View>(id)

    /**
     * Idles first so the list can lay out. An item that is not bound yet gives null, and the !!
     * throws.
     */
    private fun RecyclerView.item(i: Int): View { Home.idle(100); return findViewHolderForAdapterPosition(i)!!.itemView }

    /**
     * Maps each node to its component's package. The free hot-seat slot shows up as "-" in these
     * lists, and a node without data gives null.
     */
    private fun NodeAdapter.apps() = mData.map { (it.data as AppMetaData?)?.componentName?.packageName }

    private fun MainActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /** Picks [app] in the AppSelectionDialog that shows. */
    private fun MainActivity.pick(app: ComponentName) {
        val selection = dialog("Selection") as AppSelectionDialog
        // Clicks the row whose package matches. A package missing from the dialog gives index -1,
        // and item then throws.
        selection.mAppsList!!.item(selection.nodeAdapter.apps().indexOf(app.packageName)).click()
    }

    private fun MainActivity.openHotSeat(): HotSeatDialog {
        dock(R.id.iv_add).click()
        return dialog("Hotseat") as HotSeatDialog
    }

    @Test
    fun hotSeatSavesThePickStartsItAndRemovesItOnConfirm() {
        val maps = install("com.example.maps")
        val activity = start().get()
        settle()
        var seat = activity.openHotSeat()
        // An empty hot seat holds only the free slot.
        assertEquals(listOf("-"), seat.mAdapter.apps())
        seat.mRecentAppsList!!.item(0).click()
        activity.pick(maps)
        assertEquals(listOf("com.example.maps", "-"), seat.mAdapter.apps())
        // The pick is stored at the front of Settings.commonApps as soon as it is made.
        assertEquals(maps, Settings(app).commonApps.first())
        started()
        // Clicking a filled slot starts that app and dismisses the dialog.
        seat.mRecentAppsList!!.item(0).click()
        assertEquals(listOf(maps), started())
        assertNull(activity.dialog("Hotseat"))

        seat = activity.openHotSeat()
        // A long click asks for confirmation in a ConfirmDialog, and only its OK button removes
        // the app from the dialog and from Settings.
        seat.mRecentAppsList!!.item(0).performLongClick()
        Home.idle()
        (activity.dialog("Confirm") as ConfirmDialog).requireView().findViewById<View>(R.id.confirm_ok_btn).click()
        assertEquals(listOf("-"), seat.mAdapter.apps())
        assertEquals(listOf("-"), Settings(app).commonApps.map { it.packageName })
    }

    @Test
    fun fullHotSeatDropsMissingAppsAndAFreedSlotTakesTheNextPick() {
        val apps = listOf("a", "b", "c", "d", "e").map { install("com.example.$it") }
        // The missing component sits second in the stored list, with four installed apps around
        // it.
        Settings(app).commonApps = listOf(apps[0], ComponentName("com.example.gone", "com.example.gone.Main")) + apps.subList(1, 4)
        val activity = start().get()
        settle()
        val seat = activity.openHotSeat()
        // The missing component is dropped. With four apps there is no free slot, so four fills
        // the seat.
        assertEquals(apps.subList(0, 4).map { it.packageName }, seat.mAdapter.apps())
        seat.mRecentAppsList!!.item(1).performLongClick()
        Home.idle()
        (activity.dialog("Confirm") as ConfirmDialog).requireView().findViewById<View>(R.id.confirm_ok_btn).click()
        // Removing b shifts c and d forward and frees the last slot, which then takes e.
        assertEquals(listOf("com.example.a", "com.example.c", "com.example.d", "-"), seat.mAdapter.apps())
        seat.mRecentAppsList!!.item(3).click()
        activity.pick(apps[4])
        val kept = listOf("com.example.a", "com.example.c", "com.example.d", "com.example.e")
        assertEquals(kept, seat.mAdapter.apps())
        assertEquals(kept, Settings(app).commonApps.map { it.packageName })
    }

    /** [pkg] was last used [ago] ms before now, in the foreground for [foreground] ms. */
    private fun used(pkg: String, ago: Long, foreground: Long = 60_000) {
        val now = System.currentTimeMillis()
        // Adds weekly usage stats whose first timestamp is one hour back and whose last use and
        // last timestamp are ago ms back.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_WEEKLY,
            UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - ago)
                .setLastTimeUsed(now - ago).setTotalTimeInForeground(foreground).build())
    }

    private fun MainActivity.recent(): StyleRecent {
        // Jumps to page 0 without animation and settles, so the recent fragment is attached before
        // find returns it.
        find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0, false)
        settle()
        return find()
    }

    @Test
    fun recentAppsListTheLastUsedAndTheSwitchFlipsToTheHotSeat() {
        val maps = install("com.example.maps")
        val radio = install("com.example.radio")
        used("com.example.maps", 5_000)
        used("com.example.radio", 1_000)
        val activity = start().get()
        val recent = activity.recent()
        // The most recent comes first: radio was used 1 s ago and maps 5 s ago.
        assertEquals(listOf("com.example.radio", "com.example.maps"), recent.mAdapter.apps())
        started()
        recent.mRecentAppsList!!.item(1).click()
        assertEquals(listOf(maps), started())

        val switch = recent.requireView().findViewById<TextView>(R.id.type_switch)
        switch.click()
        // In hot-seat mode the switch's text is the recent-apps title.
        assertEquals(activity.getString(R.string.recent_apps_title), switch.text)
        assertEquals(listOf("-"), recent.mAdapter.apps())
        recent.mRecentAppsList!!.item(0).click()
        activity.pick(radio)
        assertEquals(listOf("com.example.radio", "-"), recent.mAdapter.apps())
        assertEquals(radio, Settings(app).commonApps.first())
        switch.click()
        settle()
        // Switching back shows the recent list again, in the same order.
        assertEquals(listOf("com.example.radio", "com.example.maps"), recent.mAdapter.apps())
    }

    @Test
    fun recentAppsSkipTheLauncherIdleAndMissingAppsAndKeepFour() {
        listOf("a", "b", "c", "d", "e", "idle").forEach { install("com.example.$it") }
        // The apps a to e were used 2 to 6 s ago, so a is the most recent of them.
        listOf("a", "b", "c", "d", "e").forEachIndexed { i, it -> used("com.example.$it", 1_000L * (i + 2)) }
        used("com.example.idle", 1_000, foreground = 0)
        used("com.example.gone", 1_000)
        used(app.packageName, 500)
        // idle has no foreground time, gone is not installed, and the launcher's own package is
        // skipped, even though all three were used more recently than a. Of the five left, e is
        // the oldest and falls past the limit of four.
        assertEquals(listOf("a", "b", "c", "d").map { "com.example.$it" }, start().get().recent().mAdapter.apps())
    }

    @Test
    fun recentPageHotSeatTakesTwoPicksARemovalAndTheDocksChange() {
        val (maps, radio, navi) = listOf("maps", "radio", "navi").map { install("com.example.$it") }
        val activity = start().get()
        val recent = activity.recent()
        val switch = recent.requireView().findViewById<TextView>(R.id.type_switch)
        switch.click()
        for ((slot, pick) in listOf(maps, radio).withIndex()) {
            recent.mRecentAppsList!!.item(slot).click()
            activity.pick(pick)
        }
        // Two picks fill slots 0 and 1 and leave one free slot after them.
        assertEquals(listOf("com.example.maps", "com.example.radio", "-"), recent.mAdapter.apps())
        recent.mRecentAppsList!!.item(0).performLongClick()
        Home.idle()
        (activity.dialog("Confirm") as ConfirmDialog).requireView().findViewById<View>(R.id.confirm_ok_btn).click()
        assertEquals(listOf("com.example.radio", "-"), recent.mAdapter.apps())
        assertEquals(listOf("com.example.radio", "-"), Settings(app).commonApps.map { it.packageName })
        val icon = recent.mRecentAppsList!!.item(1).findViewById<ImageView>(R.id.app_icon).drawable
        // The free slot shows the icon_style_empty drawable.
        assertEquals(R.drawable.icon_style_empty, shadowOf(icon).createdFromResId)

        // The third app is picked through the dock's hot-seat dialog rather than on the recent
        // page.
        activity.openHotSeat().mRecentAppsList!!.item(1).click()
        activity.pick(navi)
        switch.click() // the recent apps, then the hot seat as Settings now holds it
        switch.click()
        assertEquals(listOf("com.example.radio", "com.example.navi", "-"), recent.mAdapter.apps())
    }

    @Test
    fun dockStartsNaviSendsEqAndTheVolumeBarFollowsTheCar() {
        val navi = install("com.example.navi")
        val amap = install("com.autonavi.amapauto")
        val activity = start().get()
        settle()
        started()
        // With no navi package set, the dock starts the other installed navi package. After the
        // car names com.example.navi, that one starts instead.
        activity.dock(R.id.iv_navi).click()
        assertEquals(listOf(amap), started())
        Home.send(0, 28, strs = arrayOf("com.example.navi"))
        activity.dock(R.id.iv_navi).click()
        assertEquals(listOf(navi), started())

        activity.dock(R.id.iv_eq).click()
        // The EQ button sends one command, compared here as module, code and ints.
        assertEquals(listOf(0, 133, 545), cmds().last())
        val home = activity.find<StyleHome>().requireView()
        val bar = home.findViewById<SeekBar>(R.id.auto_style_host_sound_seekbar)
        // A car message carrying 12 moves the bar and its label to 12.
        Home.send(2, 0, 12)
        assertEquals(12, bar.progress)
        assertEquals("12", home.findViewById<TextView>(R.id.auto_style_host_sound_value).text.toString())
        // The commands sent so far are counted, so only the ones the bar change adds are compared.
        val sent = Home.car.commands.size
        // ProgressBar.setProgressInternal takes progress, fromUser and animate. Passing fromUser
        // as true makes the change count as the user's, and it sends exactly one command carrying
        // 20.
        ReflectionHelpers.callInstanceMethod<Any>(bar, "setProgressInternal", ClassParameter.from(Int::class.java, 20),
            ClassParameter.from(Boolean::class.java, true), ClassParameter.from(Boolean::class.java, false))
        assertEquals(listOf(listOf(2, 0, 20)), cmds().drop(sent))
        assertEquals("20", home.findViewById<TextView>(R.id.auto_style_host_sound_value).text.toString())
    }

    /**
     * Flattens each command to its module, its code and then its ints, for list comparisons.
     */
    private fun cmds() = Home.car.commands.map { listOf(it.module, it.code) + it.ints.toList() }

    @Test
    fun appListDropsAndRestoresWhatTheCarHidesAndNeverListsTheLauncher() {
        install("com.example.maps")
        // The launcher's own package is installed as well, yet the list never shows it.
        install(app.packageName)
        val activity = start().get()
        activity.dock(R.id.iv_app).click()
        settle()
        val apps = activity.find<StyleApps>()
        assertEquals(listOf("com.example.maps"), apps.mAdapter.apps())
        Home.send(0, 39, 0, strs = arrayOf("com.example.maps"))
        settle()
        // Hiding the only listed app leaves the list empty, and the message with 1 restores it.
        assertEquals(emptyList<String>(), apps.mAdapter.apps())
        Home.send(0, 39, 1, strs = arrayOf("com.example.maps"))
        settle()
        assertEquals(listOf("com.example.maps"), apps.mAdapter.apps())
    }
}
