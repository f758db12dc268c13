/*
 * Checks the four media cards, their expanded pages and the negative-screen Bluetooth card against
 * the data that feeds them: the music and online play lists in MediaPresenter, the radio stations
 * in RadioRes, and Bluetooth data sent as car messages. Before each test, the singletons
 * MediaExpand and NegativeBtMusic receive this application's models and new content fragments by
 * reflection, and both play lists are emptied. A test sets its data first, then start launches the
 * activity on an app id and openPage expands the card. settle lets the worker thread's lookups
 * come back before views are read. Sent commands are compared as lists of module, code and int
 * arguments.
 */
package com.valdetra.launcher.style.media

import com.valdetra.launcher.Home.text
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.click
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleContainer1600x720
import com.valdetra.launcher.style.StyleMain
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.style.media.content.BtMusicContent
import com.valdetra.launcher.style.media.content.MusicContent
import com.valdetra.launcher.style.media.content.OnlineItem
import com.valdetra.launcher.style.media.content.OnlineContent
import com.valdetra.launcher.style.media.content.RadioContent
import com.valdetra.launcher.style.negative.NegativeBtMusic
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.service.MediaPresenter
import com.valdetra.radio.entities.RadioStation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class MediaJobsTest {
    /**
     * Service names that key the play lists; setPlayList and setCurrent address each service by
     * this string.
     */
    private val music = "com.valdetra.media.music.MusicService"
    private val online = "com.valdetra.media.online.OnlineRadioService"
    private lateinit var activity: MainActivity

    /** The singletons keep what they took from the application of an earlier test: they get this one's. */
    private fun renew(owner: Any, vararg fields: Pair<String, Any>) = fields.forEach { (name, value) ->
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }

    @Before
    fun reset() {
        val app = LauncherApplication.me
        // Each lazy delegate is replaced with an already-resolved lazy, so mainModel and
        // bluetoothModel return this application's objects without running the old initializer.
        // The four content fragments are replaced with new instances.
        renew(MediaExpand.me, "mainModel\$delegate" to lazyOf(app.mainModel),
            "bluetoothModel\$delegate" to lazyOf(app.viewModelProvider[BluetoothModel::class.java]),
            "musicContent" to MusicContent(), "radioContent" to RadioContent(),
            "btMusicContent" to BtMusicContent(), "onlineContent" to OnlineContent())
        // Removes the cards kept from the previous test's activity.
        MediaExpand.me.mCards.clear()
        renew(NegativeBtMusic.me, "bluetoothModel\$delegate" to lazyOf(app.viewModelProvider[BluetoothModel::class.java]))
        // Both lists start empty, so a test sees only the songs or stations it sets itself.
        MediaPresenter.setPlayList(music, emptyList())
        MediaPresenter.setPlayList(online, emptyList())
    }

    // MediaExpand and NegativeBtMusic are singletons: they must leave this activity before the next test.
    @After
    fun close() = Home.stop()

    private fun str(id: Int) = activity.getString(id)
    /**
     * Flattens each sent command to module, code and its int arguments, for example listOf(1, 1,
     * 603).
     */
    private fun cmds() = Home.car.commands.map { listOf(it.module, it.code) + it.ints.toList() }

    /** Lets the cover and station lookups of the worker thread come back to the main thread. */
    private fun settle() = repeat(3) { Thread.sleep(100); Home.idleWorkers(); Home.idle(50) }

    /** Starts the launcher with the car's current app [appId]; returns StyleMain's view. */
    private fun start(appId: Int): View {
        // Each test calls start itself, so the play lists and stations it set beforehand are in
        // place when the cards first bind.
        activity = Home.start()
        Home.send(0, 0, appId)
        Home.idle(600)
        settle()
        return activity.find<StyleMain>().requireView()
    }

    /** The card's expand button, as the user presses it, until the expanded media page shows. */
    private fun openPage(main: View) {
        repeat(2) {
            // Clicks only while no visible MediaExpand exists, so a page that opened on the first
            // click is not closed by the second.
            if (Home.fragments(activity.supportFragmentManager).none { it is MediaExpand && it.isVisible }) {
                main.findViewById<View>(R.id.media_expand).click()
                Home.idle(600)
            }
        }
        settle()
    }

    /** How many observers [live] has: a row that shows no longer must not keep one. */
    private fun observers(live: LiveData<*>) =
        (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(live) as SafeIterableMap<*, *>).size()

    private fun row(list: RecyclerView, i: Int): View {
        // The idle lets the RecyclerView lay out the row first. The !! fails the test when no view
        // holder exists at position i.
        Home.idle(100)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun musicCardAndPageShowTheSongAndTheButtonsActOnTheService() {
        // The second song's artist is MediaFiles.UNKNOWN, which the card shows as the
        // artist_unknown string.
        MediaPresenter.setPlayList(music, listOf(
            MediaSource(1, "/a.mp3", "Song A", "Artist A", 200_000),
            MediaSource(2, "/b.mp3", "Song B", MediaFiles.UNKNOWN, 100_000)))
        MediaPresenter.setCurrent(music, 0, true)
        val main = start(8)
        val card = activity.find<StyleMusicWidget>().requireView()
        assertEquals("Song A", card.text(R.id.media_title))
        assertEquals("Artist A", card.text(R.id.media_artist))
        // A BitmapDrawable in the icon means a cover arrived from the worker thread during settle.
        assertTrue(card.findViewById<ImageView>(R.id.media_icon).drawable is BitmapDrawable)
        Home.idle(2000)
        // After 2000 ms of idle time while playing, the bar has moved at least 2000, so progress
        // is checked in milliseconds.
        assertTrue(card.findViewById<ProgressBar>(R.id.media_progress).progress >= 2000)

        card.findViewById<View>(R.id.media_next).click()
        assertEquals("Song B", card.text(R.id.media_title))
        assertEquals(str(R.string.artist_unknown), card.text(R.id.media_artist))
        // play_pause on a playing song pauses the music presenter, and prev then brings back Song
        // A.
        card.findViewById<View>(R.id.media_play_pause).click()
        assertFalse(LauncherApplication.me.musicPresenter.isPlaying)
        card.findViewById<View>(R.id.media_prev).click()
        assertEquals("Song A", LauncherApplication.me.musicPresenter.playingSong?.displayName)

        openPage(main)
        val page = activity.find<MusicContent>().requireView()
        Home.idle(3000)
        assertEquals("Song A", page.text(R.id.media_title))
        // play_remine shows the full length, 200_000 ms as 03:20, while play_time has passed 00:03
        // after the 3000 ms idle. The >= compares strings, which orders zero-padded mm:ss
        // correctly.
        assertEquals("03:20", page.text(R.id.media_play_remine))
        assertTrue(page.text(R.id.media_play_time) >= "00:03")
        page.findViewById<View>(R.id.media_next).click()
        assertEquals("Song B", page.text(R.id.media_title))
    }

    @Test
    fun onlineCardAndPageShowTheStationAndItsListAndARowTapPlaysIt() {
        MediaPresenter.setPlayList(online, listOf(
            RadioSource(11, "http://one", title = "One FM", country = "DE", local = "Berlin", type = "Pop"),
            RadioSource(12, "http://two", title = "Two FM")))
        MediaPresenter.setCurrent(online, 0, true)
        val main = start(7)
        val card = activity.find<StyleOnlineWidget>().requireView()
        assertEquals("One FM", card.text(R.id.media_title))
        // The subtitle joins country, local and type with single spaces.
        assertEquals("DE Berlin Pop", card.text(R.id.media_artist))

        openPage(main)
        val page = activity.find<OnlineContent>().requireView()
        val list = page.findViewById<RecyclerView>(R.id.songs_list)
        // Both stations become rows, and the current one at index 0 starts out selected.
        assertEquals(2, list.adapter!!.itemCount)
        settle()
        assertEquals("Two FM", row(list, 1).text(R.id.music_item_title))
        assertTrue(row(list, 0).isSelected)
        // Tapping row 1 makes it current: the page title follows it and the selection moves from
        // row 0 to row 1.
        row(list, 1).click()
        settle()
        assertEquals("Two FM", page.text(R.id.media_title))
        assertTrue(row(list, 1).isSelected)
        assertFalse(row(list, 0).isSelected)

        // An emptied list leaves no rows, and no row listening, and the page falls back to its
        // placeholder title.
        MediaPresenter.setPlayList(online, emptyList())
        settle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(str(R.string.mode_online_title), page.text(R.id.media_title))
        // Reflection reaches the online presenter's private service and its states set, where a
        // shown row would leave an OnlineItem.
        val service = MediaPresenter::class.java.getDeclaredField("service").apply { isAccessible = true }.get(LauncherApplication.me.onlinePresenter)
        val states = service.javaClass.getDeclaredField("states").apply { isAccessible = true }.get(service) as Set<*>
        assertEquals(0, states.count { it is OnlineItem })
    }

    @Test
    fun radioCardAndPageShowTheStationAndSendTheRadioCommands() {
        // Stations are filed under the key DEF before start; both the card title and the page list
        // come from this list.
        RadioRes.require().stations["DEF"] = listOf(RadioStation(10170, "Radio X"), RadioStation(603, "AM Talk"))
        val main = start(1)
        // Module 1, code 1 carries the frequency: 10170 shows as 101.70 MHz on FM and takes the
        // name Radio X from the station list.
        Home.send(1, 1, 10170)
        Home.idle(200)
        settle()
        val card = activity.find<StyleRadioWidget>().requireView()
        assertEquals(listOf("101.70", "MHz", "FM", "Radio X"),
            listOf(R.id.style_radio_freq, R.id.style_radio_unit, R.id.style_radio_band_name, R.id.style_radio_title).map { card.text(it) })
        assertTrue(card.findViewById<ImageView>(R.id.style_radio_cover).drawable != null)
        card.findViewById<View>(R.id.style_radio_prev).click()
        card.findViewById<View>(R.id.style_radio_next).performLongClick()
        // A click on prev sends 1, 3 and a long click on next sends 1, 6, both without int
        // arguments.
        assertEquals(listOf(listOf(1, 3), listOf(1, 6)), cmds().takeLast(2))

        openPage(main)
        val page = activity.find<RadioContent>().requireView()
        val list = page.findViewById<RecyclerView>(R.id.style_radio_list)
        assertEquals(2, list.adapter!!.itemCount)
        row(list, 1).click()
        // Tapping the AM row sends the band command 1, 0 with 0 before the frequency command 1, 1
        // with 603.
        assertEquals(listOf(listOf(1, 0, 0), listOf(1, 1, 603)), cmds().takeLast(2))
        // The test itself sends the band and frequency back as car messages before it reads the
        // page.
        Home.send(1, 0, 0)
        Home.send(1, 1, 603)
        Home.idle(200)
        settle()
        assertEquals(listOf("603", "KHz", "AM", "AM Talk"),
            listOf(R.id.style_radio_freq, R.id.style_radio_unit, R.id.style_radio_band_name, R.id.style_radio_title).map { page.text(it) })
        page.findViewById<View>(R.id.style_radio_next).click()
        page.findViewById<View>(R.id.style_radio_prev).performLongClick()
        // On the page, a next click sends 1, 4 and a prev long click sends 1, 5.
        assertEquals(listOf(listOf(1, 4), listOf(1, 5)), cmds().takeLast(2))

        // Another city's stations replace the rows; the rows gone stop following the frequency.
        val freq = LauncherApplication.me.radioModel.mFreq
        // Observer count on mFreq before the city changes; the replacement rows must leave it the
        // same.
        val following = observers(freq)
        RadioRes.require().stations["Berlin"] = listOf(RadioStation(9000, "Berlin FM"), RadioStation(531, "Berlin AM"))
        // Setting the city to Berlin swaps in the stations filed under that key.
        LauncherApplication.me.mainModel.city.value = "Berlin"
        settle()
        assertEquals("Berlin AM", row(list, 1).text(R.id.music_item_artist))
        assertEquals(following, observers(freq))
    }

    @Test
    fun btMusicCardPageAndNegativeCardShowTheBluetoothModelAndSendMediaKeys() {
        val main = start(3)
        // Module 3 feeds the Bluetooth model. Code 1 carries the connection state (0 gives the
        // disconnection text), code 3 the title and artist, code 4 the play time and total in ms,
        // code 5 the device name, and code 6 the battery as a string.
        Home.send(3, 1, 1)
        Home.send(3, 3, strs = arrayOf("Blue Song", "Blue Artist"))
        Home.send(3, 4, 30_000, 200_000)
        Home.send(3, 5, strs = arrayOf("My Phone"))
        Home.send(3, 6, strs = arrayOf("80"))
        val card = activity.find<StyleBtMusicWidget>().requireView()
        assertEquals("Blue Song", card.text(R.id.media_title))
        assertEquals("Blue Artist", card.text(R.id.media_artist))
        assertEquals(30_000, card.findViewById<ProgressBar>(R.id.media_progress).progress)
        for (id in listOf(R.id.media_prev, R.id.media_play_pause, R.id.media_next)) card.findViewById<View>(id).click()
        // Prev, play/pause and next each send module 0, code 133, with 88, 85 and 87 in that
        // order.
        assertEquals(listOf(listOf(0, 133, 88), listOf(0, 133, 85), listOf(0, 133, 87)), cmds().takeLast(3))

        openPage(main)
        val page = activity.find<BtMusicContent>().requireView()
        assertEquals("Blue Song", page.text(R.id.style_btav_title))
        // 30_000 of 200_000 ms shows as 00:30/03:20.
        assertEquals("00:30/03:20", page.text(R.id.style_btav_playtime))
        assertEquals(str(R.string.device_connected), page.text(R.id.style_btav_conection))
        assertEquals("My Phone", page.text(R.id.style_btav_device))
        assertEquals(80, page.findViewById<ProgressBar>(R.id.style_btav_battery).progress)
        page.findViewById<View>(R.id.style_btav_next).click()
        assertEquals(listOf(0, 133, 87), cmds().last())

        // Page 1 of the container's ViewPager2 holds the negative screen with NegativeBtMusic.
        activity.find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        Home.idle(600)
        val negative = activity.find<NegativeBtMusic>().requireView()
        assertEquals("Blue Song", negative.text(R.id.media_title))
        assertEquals("00:30", negative.text(R.id.media_play_time))
        assertEquals("03:20", negative.text(R.id.media_play_remine))
        negative.findViewById<View>(R.id.media_play_pause).click()
        assertEquals(listOf(0, 133, 85), cmds().last())
        // With the pip window marked as showing, the negative card's expand button sets
        // pipWindowShowing back to false.
        StyleModel.pipWindowShowing.value = true
        negative.findViewById<View>(R.id.media_expand).click()
        assertEquals(false, StyleModel.pipWindowShowing.value)
    }

    @Test
    fun cardsFollowTheAppIdAndFallBackWithoutSongStationOrTitle() {
        MediaPresenter.setPlayList(music, listOf(MediaSource(1, "/a.mp3", "Song A", "Artist A", 200_000)))
        MediaPresenter.setCurrent(music, 0, true)
        start(5) // an app id without a card of its own shows the music card
        val card = activity.find<StyleMusicWidget>().requireView()
        assertTrue(card.isShown)
        // Index -1 leaves no current song, so the title falls back to mode_music_title and the
        // artist to artist_unknown.
        MediaPresenter.setCurrent(music, -1, false)
        settle()
        assertEquals(str(R.string.mode_music_title), card.text(R.id.media_title))
        assertEquals(str(R.string.artist_unknown), card.text(R.id.media_artist))

        Home.send(0, 0, 7) // online radio with nothing playing
        Home.idle(600)
        settle()
        // The music card hides once app id 7 puts up the online card.
        assertFalse(card.isShown)
        val onlineCard = activity.find<StyleOnlineWidget>().requireView()
        MediaPresenter.setPlayList(online, listOf(RadioSource(11, "http://one", title = "One FM")))
        // A play list with no current index still falls back to the online placeholder title.
        MediaPresenter.setCurrent(online, -1, false)
        Home.idle(200)
        settle()
        assertEquals(str(R.string.mode_online_title), onlineCard.text(R.id.media_title))

        Home.send(0, 0, 3) // Bluetooth music: no title, then the phone's audio drops
        Home.idle(600)
        val bt = activity.find<StyleBtMusicWidget>().requireView()
        Home.send(3, 1, 1)
        // Empty title and artist fall back to the placeholders while connected; code 1 with 0 then
        // replaces the title with the disconnection text.
        Home.send(3, 3, strs = arrayOf("", ""))
        assertEquals(str(R.string.mode_btav_title), bt.text(R.id.media_title))
        assertEquals(str(R.string.artist_unknown), bt.text(R.id.media_artist))
        Home.send(3, 1, 0)
        assertEquals(str(R.string.bluetooth_disconnection), bt.text(R.id.media_title))
        Home.send(3, 4, 300_000, 200_000) // a play time past the total is dropped
        assertEquals(0, bt.findViewById<ProgressBar>(R.id.media_progress).progress)
    }
}
