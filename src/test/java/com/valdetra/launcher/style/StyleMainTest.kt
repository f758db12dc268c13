/*
 * Drives the launcher's home media area at 1600x720 under Robolectric and checks four things:
 * which card fragment shows for the car's app id and phone state, how the expanded page opens and
 * closes, how the pip card gives way to it, and how the pip button lists apps. Each test starts a
 * fresh activity with Home.start and stops it afterwards. Car messages go in through Home.send,
 * and the commands the launcher sends back are read from Home.car.commands. Home.idle moves the
 * main looper on, so animations and fragment transactions finish before any assertion runs.
 */
package com.valdetra.launcher.style

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.click
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.Home.text
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.style.media.MediaExpand
import com.valdetra.launcher.style.media.StyleBtMusicWidget
import com.valdetra.launcher.style.media.StyleMusicWidget
import com.valdetra.launcher.style.media.StyleOnlineWidget
import com.valdetra.launcher.style.media.StyleRadioWidget
import com.valdetra.launcher.style.media.content.RadioContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home media card: the card for the car's app id, the phone card and the expanded page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class StyleMainTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Home.start()
    }

    // MediaExpand is a singleton: it must leave this activity before the next test.
    @After
    fun close() = Home.stop()

    /** Presses [id] of fragment [F] as a user does until the page changes: the first press only resizes the cards. */
    private inline fun <reified F : Fragment> press(id: Int) = repeat(2) {
        // The view is looked up again on each pass rather than held, and the 600 ms idle lets the
        // first press's change finish before the second press.
        activity.find<F>().requireView().findViewById<View>(id).click()
        Home.idle(600)
    }

    /**
     * Asks StyleMain which fragment sits in the media_widget container of its child fragment
     * manager. The result stays Any? because the tests only check its type.
     */
    private fun card(): Any? = activity.find<StyleMain>().let { it.currentShowFragment(null, it.childFragmentManager, R.id.media_widget) }

    private fun appId(id: Int) {
        // Module 0, code 0 carries the car's current app id. The idle afterwards lets the card
        // swap settle.
        Home.send(0, 0, id)
        Home.idle(600)
    }

    @Test
    fun cardFollowsTheAppIdAndThePhoneAndExpandsToThePageWhoseTabsOpenTheSource() {
        // App ids 1, 3, 7 and 8 map to the radio, Bluetooth music, online and music cards. Module
        // 3, code 0 with 2 then brings up the phone card, and the same message with 0 returns to
        // the card of the last app id.
        appId(1)
        assertTrue(card() is StyleRadioWidget)
        appId(3)
        assertTrue(card() is StyleBtMusicWidget)
        appId(7)
        assertTrue(card() is StyleOnlineWidget)
        appId(8)
        assertTrue(card() is StyleMusicWidget)
        Home.send(3, 0, 2)
        assertTrue(card() is StyleBtPhoneWidget)
        Home.send(3, 0, 0)
        assertTrue(card() is StyleMusicWidget)

        // Two presses happen here: the first resizes the cards and the second opens the
        // MediaExpand page.
        press<StyleMusicWidget>(R.id.media_expand)
        val page = activity.find<MediaExpand>().requireView()
        assertTrue(page.isShown)
        page.findViewById<RadioButton>(R.id.style_media_radio).click()
        // The radio tab sends module 0, code 0 with 1, the same values that appId(1) feeds in, and
        // the radio content shows.
        assertEquals(listOf(0, 0, 1), Home.car.commands.last().let { listOf(it.module, it.code) + it.ints.toList() })
        assertTrue(activity.find<RadioContent>().isVisible)
    }

    @Test
    fun aCallEndingWhileThePageIsHiddenOpensNoSourceWhenThePageShowsAgain() {
        appId(8)
        press<StyleMusicWidget>(R.id.media_expand)
        // Pressing the page's own expand button closes the page again, so it is hidden while the
        // call events arrive.
        press<MediaExpand>(R.id.media_expand)
        appId(1)
        Home.send(3, 2, 1) // a call starts and ends while the page is hidden
        Home.send(3, 2, 0)
        Home.idle(600)
        appId(5)
        // Counts the commands already sent, so that only those caused by reopening the page are
        // checked.
        val sent = Home.car.commands.size
        press<StyleMusicWidget>(R.id.media_expand)
        assertTrue(activity.find<MediaExpand>().isVisible)
        // No module 0, code 0 command may follow the reopening, so the call that came and went
        // leaves no source switch behind.
        assertEquals(listOf<Any>(), Home.car.commands.drop(sent).filter { it.module == 0 && it.code == 0 })
    }

    @Test
    fun pipCardHidesWhileTheMediaCardIsExpandedAndShowsAgainWhenItCollapses() {
        val main = activity.find<StyleMain>()
        val pip = main.requireView().findViewById<View>(R.id.pip_app_card)
        val media = main.requireView().findViewById<View>(R.id.media_card)
        // The collapsed width from resources is the baseline: the card must grow past it when
        // expanded and return to it exactly on collapse.
        val mediaWidth = activity.resources.getDimension(R.dimen.auto_style_host_widget_width).toInt()
        assertEquals(View.VISIBLE, pip.visibility)
        press<StyleMusicWidget>(R.id.media_expand)
        assertEquals(View.GONE, pip.visibility)
        assertTrue(media.layoutParams.width > mediaWidth)
        // A single click collapses the page, unlike opening it, which takes two presses.
        activity.find<MediaExpand>().requireView().findViewById<View>(R.id.media_expand).click()
        Home.idle(600)
        assertEquals(View.VISIBLE, pip.visibility)
        assertEquals(mediaWidth, media.layoutParams.width)
    }

    @Test
    fun pipButtonListsThePipAppsOverThePipCardAndATapOpensOneInThePipWindow() {
        // Four packages are installed but only maps and video are expected in the list, so the
        // music package and the launcher's own package are left out.
        val maps = Home.install("com.example.maps")
        Home.install("com.example.video")
        Home.install("com.valdetra.music")
        Home.install(activity.packageName)
        val window = activity.find<StylePipWindow>()
        // The pip window is the fragment in StyleMain's pip_content container, which is why its
        // list is looked up in the window's child fragment manager.
        assertSame(window, activity.find<StyleMain>().childFragmentManager.findFragmentById(R.id.pip_content))
        val button = activity.find<StyleHome>().requireView().findViewById<View>(R.id.pip_apps_button)
        // list() is null once the list is dismissed, and apps() reads the package names from the
        // adapter's data.
        fun list() = window.childFragmentManager.findFragmentById(R.id.pip_apps_list) as AppSelectionDialog?
        fun apps() = list()!!.nodeAdapter.mData.map { (it.data as AppMetaData).componentName.packageName }
        button.click()
        Home.settle()
        assertEquals(listOf("com.example.maps", "com.example.video"), apps().sorted())
        assertEquals(activity.getString(R.string.pip_window_list_title), window.requireView().text(R.id.pip_list_title))
        // A second press of the same button closes the list and hides its title.
        button.click()
        assertNull(list())
        assertEquals(View.GONE, window.requireView().findViewById<View>(R.id.pip_list_title).visibility)

        button.click()
        Home.settle()
        // Cleared so that nextStartedActivity returns the intent from the row tap and not an
        // earlier start.
        shadowOf(activity.application).clearNextStartedActivities()
        list()!!.mAppsList!!.findViewHolderForAdapterPosition(apps().indexOf("com.example.maps"))!!.itemView.click()
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(maps, started.component)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(list())
    }

    @Test
    fun unknownAppIdShowsTheMusicCard() {
        // Id 1 first puts up a different card, so the music card that follows 42 comes from the
        // fallback and not from leftover state.
        appId(1)
        appId(42)
        assertTrue(card() is StyleMusicWidget)
    }
}
