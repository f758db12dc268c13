/*
 * Feeds main-module car messages through Home.send and checks the state they set: the mainModel
 * LiveData, EventManager's routes and AppViewModel's video flags. The first test sends every code
 * once and compares all the values in one list. The second sends short, out-of-range or foreign
 * messages and checks that the earlier values survive.
 */
package com.valdetra.manger.module.main

import android.content.ComponentName
import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.Home.send
import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.event.EventManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class MainObserverTest {
    /**
     * A getter, so each access reads the current application's mainModel.
     */
    private val m get() = LauncherApplication.me.mainModel

    @Test
    fun everyMainCodeReachesTheModel() {
        send(0, 0, 3); send(0, 1, 1); send(0, 2, 1); send(0, 8, 0, 0); send(0, 12, 1); send(0, 28, strs = arrayOf("nav.app"))
        // Code 182 with 1 and 2 gives mobileLink 0x10002: the first argument in the upper 16 bits,
        // the second in the lower.
        send(0, 31, 80); send(0, 43, 1); send(0, 50, 1); send(0, 101, 66); send(0, 178, 2); send(0, 182, 1, 2)
        send(0, 195, strs = arrayOf("media.app")); send(0, 39, 0, strs = arrayOf("a.b"))
        send(0, 179, flts = floatArrayOf(1f, 2f, 3f)); send(0, 151, 2, 1); send(0, 134, 0x1000)
        send(0, 138, strs = arrayOf("top.app"))
        // Code 74 with first argument 3 carries media info. Sub-codes 0, 1, 2 and 11 set the
        // title, artist, album and cover, 5 sets progress and duration, and 3 sets the playing
        // flag.
        for ((cmd, s) in listOf(0 to "T", 1 to "A", 2 to "B", 11 to "C")) send(0, 74, 3, cmd, strs = arrayOf(s))
        send(0, 74, 3, 5, 30, 200); send(0, 74, 3, 3, 0)
        listOf(m.appId, m.mcuOn, m.isStandby, m.isHandbrakeOn, m.reversing, m.defNavi, m.mBrightness, m.isWeak, m.accOn,
            m.speed, m.uiMode, m.mobileLink, m.activeMediaApp, m.hideApps, m.isDoorFlOpened, m.isTurnLeft, m.isTurnRight,
            m.topApp, m.mediaInfoTitle, m.mediaInfoArtist, m.mediaInfoAlbum, m.mediaInfoCover, m.mediaInfoPlayProgress,
            m.mediaInfoDuration, m.mediaInfoPlaying).map { it.value }.let {
            assertEquals(listOf(3, 1, true, false, 1, "nav.app", 80, 1, 1, 66, 2, 0x10002, "media.app", arrayListOf("a.b"),
                true, true, false, "top.app", "T", "A", "B", "C", 30, 200, true), it)
        }
        assertArrayEquals(floatArrayOf(1f, 2f, 3f), m.mLocation.value, 0f)
        send(0, 168, 2000) // the lamp follows the screen value
        assertEquals(true, m.isLampOn.value)
        send(0, 4, 0)
        assertEquals(false, m.isLampOn.value)
        send(0, 139, 1); send(0, 134, 0) // hazard lights keep both sides on
        assertEquals(listOf(true, true, true), listOf(m.doubleFlash.value, m.isTurnLeft.value, m.isTurnRight.value))
        // Two strings in code 138 give topActivity as package and class.
        send(0, 138, strs = arrayOf("x.pkg", "x.Cls"))
        assertEquals(ComponentName("x.pkg", "x.Cls"), m.topActivity.value)

        val got = mutableListOf<Any>()
        val ev = EventManager.me
        ev.setEventHandler(object : EventManager.EventHandler(545) { override fun onEvent() { got += "click" } })
        ev.setMcuEventHandler(object : EventManager.EventHandler(9) { override fun onEvent() { got += "trans" } })
        ev.addOnPlayCtrlHandler(object : EventManager.OnPlayCtrlHandler(3) { override fun onPlayCtrl(cmdId: Int) { got += cmdId } })
        @Suppress("UNCHECKED_CAST")
        val handler = object : EventManager.MessageHandler<Int>(0, 186) { override fun onHandle(msg: Int) { got += msg } } as EventManager.MessageHandler<Any>
        ev.addMessageHandler(handler)
        // Code 133 reaches the click handler for 545, 60 the MCU handler for 9, 37 the play
        // handler for 3 with 7, and 186 the message handler with 42.
        send(0, 133, 545); send(0, 60, 9); send(0, 37, 3, 7); send(0, 186, 42)
        ev.removeEventHandler(545); ev.removeMcuEventHandler(9); ev.removeOnPlayCtrlHandler(3); ev.removeMessageHandler(handler)
        assertEquals(listOf("click", "trans", 7, 42), got)
    }

    @Test
    fun incompleteOrForeignMessagesAreDropped() {
        send(0, 0, 3); send(0, 74, 3, 0, strs = arrayOf("Mine")); send(0, 39, 0, strs = arrayOf("a.b"))
        // None of these take effect: code 0 has no int, 179 has two floats instead of three, and 8
        // has one int, so isHandbrakeOn keeps its starting true.
        send(0, 0); send(0, 179, flts = floatArrayOf(1f, 2f)); send(0, 151, 9, 1); send(0, 39, 2, strs = arrayOf("c.d"))
        send(0, 74, 4, 0, strs = arrayOf("Other")); send(0, 8, 0)
        // Code 74 messages missing their string or an int, and 186 with a string instead of an
        // int, change nothing.
        send(0, 74, 3, 0); send(0, 74, 3, 11); send(0, 74, 3, 5, 30); send(0, 74, 3, 3); send(0, 186, strs = arrayOf("x"))
        assertEquals(3, m.appId.value)
        assertArrayEquals(floatArrayOf(0f, 0f, 0f), m.mLocation.value, 0f)
        assertEquals("Mine", m.mediaInfoTitle.value)
        assertEquals(arrayListOf("a.b"), m.hideApps.value)
        assertEquals(true, m.isHandbrakeOn.value)
        // First argument 0 added a.b, and 1 with a.b leaves the list empty.
        send(0, 39, 1, strs = arrayOf("a.b"))
        assertEquals(arrayListOf<String>(), m.hideApps.value)
    }

    @Test
    fun videoAdaptersFollow360AndDvr() {
        val app = LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java]
        // Ids 5 and 6 each pass through codes 68, 69 and 70, ending as the 360 view and the DVR.
        // Code 69 with 5 and 0 then turns 360 off while the DVR stays on.
        send(0, 68, 10, 5); send(0, 69, 5, 1); send(0, 70, 5, 1, 1280, 720)
        send(0, 68, 16, 6); send(0, 69, 6, 1); send(0, 70, 6, 1, 1280, 720)
        assertEquals(listOf(true, true), listOf(app.is360Active.value, app.isDvrActive.value))
        send(0, 69, 5, 0)
        assertEquals(listOf(false, true), listOf(app.is360Active.value, app.isDvrActive.value))
    }
}
