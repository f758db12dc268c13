/*
 * Covers several syu helpers. SunshineTimeObserver computes sunrise and sunset from the zone
 * meridian and location, and it reports only for better locations and for clock broadcasts while
 * observing. The file also checks starting a fragment with a shared-element transition from
 * BaseFragment and audio focus handled through AudioManager. Finally, it checks that media buttons
 * are routed to the single manager registered for them, which alone holds an active media session.
 */
package syu.utils

import android.content.Intent
import android.location.Location
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import androidx.core.os.bundleOf
import com.valdetra.launcher.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import syu.base.BaseFragment
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class SyuUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Today at the given hour; the minutes and seconds stay those of now.
     */
    private fun today(hour: Int): Date = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour) }.time
    /**
     * Formats a date as HH:mm in the given zone, the default zone if none is given.
     */
    private fun Date?.hm(zone: TimeZone = TimeZone.getDefault()) =
        Calendar.getInstance(zone).let { it.time = this; "%02d:%02d".format(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) }

    @Test
    fun sunriseSunsetAndNight() {
        val sun = SunshineTimeObserver()
        // Before any calculation nothing counts as night, even at 2 o'clock.
        assertFalse(sun.isNight(today(2)))
        // With all arguments 0, the times are expected at 06:00 and 18:00, so hours 5 and 19 are
        // night and 12 is not.
        sun.calculateSunshineTime(0.0, 0.0, 0.0)
        assertEquals("06:00" to "18:00", sun.sunrise.hm() to sun.sunset.hm())
        assertEquals(listOf(true, false, true), listOf(5, 12, 19).map { sun.isNight(today(it)) })
        // The time zone's meridian moves the times: 15 degrees east is one hour earlier.
        sun.calculateSunshineTime(15.0, 0.0, 0.0)
        assertEquals("05:00" to "17:00", sun.sunrise.hm() to sun.sunset.hm())

        // In summer time the clock runs an hour ahead of the zone's meridian. One of the two zones
        // is in summer time on any day.
        val zone = listOf("Australia/Sydney", "Europe/Berlin").map { TimeZone.getTimeZone(it) }
            .first { it.inDaylightTime(Date()) }
        val before = TimeZone.getDefault()
        TimeZone.setDefault(zone)
        val times = try {
            val summer = SunshineTimeObserver()
            // rawOffset is in ms; at 4 minutes of clock per degree, 240,000 ms is one degree, so
            // Berlin's +1 h (3,600,000 ms) gives 15 and Sydney's +10 h gives 150.
            summer.calculateSunshineTime(zone.rawOffset / 240_000.0, 0.0)
            // A half-hour zone keeps its half hour: +5:30 is the meridian 82.5 degrees east.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
            val india = SunshineTimeObserver()
            india.calculateSunshineTime(82.5, 0.0)
            listOf(summer.sunrise.hm(zone), summer.sunset.hm(zone), india.sunrise.hm(), india.sunset.hm())
        } finally { TimeZone.setDefault(before) }
        // In summer time the times come an hour later than 06:00 and 18:00, while India's
        // half-hour zone gives the plain 06:00 and 18:00.
        assertEquals(listOf("07:00", "19:00", "06:00", "18:00"), times)
    }

    @Test
    fun reportsOnlyForBetterLocationsAndClockBroadcasts() {
        val reports = mutableListOf<Long>()
        // With timeZoneIndex 0, a fix at longitude 90 is expected to move sunrise from 06:00 to
        // 00:00, as asserted below.
        val sun = SunshineTimeObserver().apply { timeZoneIndex = 0.0 }
        sun.sunshineTimeChangedListener = object : SunshineTimeObserver.OnSunshineTimeChangedListener {
            override fun onSyncTime(date: Long, sunrise: Long, sunset: Long) { reports += sunrise }
        }
        // Neither a zone change nor a clock tick reports anything before a location is known.
        sun.onReceive(app, Intent(Intent.ACTION_TIMEZONE_CHANGED))
        sun.onReceive(app, Intent(Intent.ACTION_TIME_TICK))
        assertTrue(reports.isEmpty())
        // Location time is in ms, so minutes are multiplied by 60,000.
        fun loc(lon: Double, minutes: Long, acc: Float) = Location("gps").apply { longitude = lon; time = minutes * 60000; accuracy = acc }
        val first = loc(0.0, 100, 10f)
        sun.updateLocation(first)
        assertTrue(reports.isNotEmpty())
        // Ten minutes after the first fix and with accuracy 500 instead of 10, this fix is
        // expected to be rejected; the one 100 minutes after the first is taken despite its
        // accuracy.
        sun.updateLocation(loc(90.0, 110, 500f))
        assertSame(first, sun.mLocation)
        val later = loc(90.0, 200, 500f)
        sun.updateLocation(later)
        assertSame(later, sun.mLocation)
        assertEquals("00:00", sun.sunrise.hm())

        reports.clear()
        // While observing, the broadcast tick and the direct screen-on call together give exactly
        // one report.
        sun.startObserve(app)
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        Home.idle()
        sun.onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertEquals(1, reports.size)
        // After endObserve the registered receiver no longer gets ticks.
        sun.endObserve()
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        Home.idle()
        assertEquals(1, reports.size)
    }

    @Test
    fun sharedElementTransitionKeepsTheTargetsArguments() {
        val activity = Home.start()
        val from = BaseFragment()
        val to = BaseFragment().apply { arguments = bundleOf("station" to 7) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, from).commitNow()
        // The exit view's transition name is expected in the target's arguments under transNames,
        // next to the station argument it already had.
        from.startFragmentWithImageTransform(from, to, exitViews = mapOf("cover" to View(activity).apply { transitionName = "cover" }))
        Home.idle()
        assertTrue(to.isAdded)
        assertEquals(7, to.requireArguments().getInt("station"))
        assertEquals(arrayListOf("cover"), to.requireArguments().getStringArrayList("transNames"))
        Home.stop()
    }

    @Test
    fun audioFocusGoesThroughTheManager() {
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        val m = MediaManager.createManager(app, "focus")!!
        val seen = mutableListOf<String>()
        // The grant returns true, and the lambda becomes the listener for focus changes; the
        // manager itself is what AudioManager is given.
        assertTrue(m.requestAudioFocus(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) { seen += "a$it" })
        val asked = audio.lastAudioFocusRequest
        assertSame(m, asked.listener)
        // AUDIOFOCUS_GAIN is 1, so the first lambda logs a1.
        m.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        // Already holding that focus: only the listener changes.
        assertTrue(m.requestAudioFocus(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) { seen += "b$it" })
        assertSame(asked, audio.lastAudioFocusRequest)
        // AUDIOFOCUS_LOSS_TRANSIENT is -2 and reaches the second lambda, giving b-2.
        m.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals(listOf("a1", "b-2"), seen)
        m.abandonAudioFocus()
        assertSame(m, audio.lastAbandonedAudioFocusListener)
        // After abandoning, a later loss reaches no listener.
        m.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals(2, seen.size)
        m.requestAudioFocus(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) {}
        // A request after abandoning goes to AudioManager again as a new request.
        assertNotSame(asked, audio.lastAudioFocusRequest)
    }

    @Test
    fun mediaButtonsReachOnlyTheRegisteredManager() {
        // true marks a manager that can take media buttons; plain is made without it and gets no
        // session below.
        val a = MediaManager.createManager(app, "a", true)!!
        val b = MediaManager.createManager(app, "b", true)!!
        val plain = MediaManager.createManager(app, "plain")!!
        var next = 0
        a.addMediaEvent(KeyEvent.KEYCODE_MEDIA_NEXT, object : MediaManager.Action { override fun onHandle() { next++ } })
        MediaManager.registerMediaButtonFor("a")
        assertTrue(a.mediaSession!!.isActive)
        // Hands a media-next key event straight to a's receiver; only ACTION_UP is expected to run
        // the action.
        fun press(action: Int) = a.MediaButtonReceiver().onReceive(app, Intent().putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)))
        press(KeyEvent.ACTION_DOWN)
        assertEquals(0, next)
        press(KeyEvent.ACTION_UP)
        assertEquals(1, next)
        // Once the key's action is removed, a press does nothing.
        a.removeMediaEvent(KeyEvent.KEYCODE_MEDIA_NEXT)
        press(KeyEvent.ACTION_UP)
        assertEquals(1, next)

        // Registering b is expected to release a's session, and unregistering b releases b's.
        MediaManager.registerMediaButtonFor("b")
        assertNull(a.mediaSession)
        assertTrue(b.mediaSession!!.isActive)
        MediaManager.unregisterMediaButtonFor("b")
        assertNull(b.mediaSession)
        MediaManager.registerMediaButtonFor("plain")
        assertNull(plain.mediaSession)
    }
}
