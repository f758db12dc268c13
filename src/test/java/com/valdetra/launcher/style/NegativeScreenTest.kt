/*
 * Drives the negative screen on outer page 1 with car messages sent through Home.send and a
 * simulated GPS fix, then reads back the speed digits and dials, the chart, trip mileage and time,
 * compass, volume, Bluetooth icon, visualizer scale and media card. The second test checks that
 * the speed dial animates only while the screen is shown. It also checks that destroying the
 * activity while dial frames still load off the main thread throws nothing on any thread.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.Home.text
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LevelListDrawable
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.LineChart
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.R
import com.valdetra.launcher.style.negative.NegativeMusic
import com.valdetra.launcher.style.negative.NegativeRadio
import com.valdetra.launcher.views.CompassView
import com.valdetra.launcher.views.VisualzerView
import com.valdetra.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qin.widgets.meter.Meter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class NegativeScreenTest {
    private fun View.resId(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * Reads the meter's private tickPosition by reflection, which is where the pointer and level
     * dials hold their value.
     */
    private fun tick(meter: View) = Meter::class.java.getDeclaredField("tickPosition").apply { isAccessible = true }.getFloat(meter)

    @Test
    fun showsSpeedTripCompassVolumeBluetoothVisualizerAndMediaCard() {
        val activity = Home.start()
        activity.find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        Home.idle(2000) // the start sweep of the dials ends after 1.5 s
        val screen = activity.find<NegativeScreen>()
        val v = screen.requireView()
        // The -1 start value shows whether setScale was called at all. The renderer swap captures
        // the scale without drawing.
        var scale = -1f
        v.findViewById<VisualzerView>(R.id.style_test).setRenderer(object : VisualzerView.Renderer {
            override fun onRender(canvas: Canvas) {}
            override fun setScale(s: Float) { scale = s }
        })
        // Module 0, code 101 sets the speed, 87 here. The later asserts tie module 2, code 0 to
        // the volume text, module 3, code 0 to the Bluetooth state and module 0, code 0 to the
        // media card.
        Home.send(0, 101, 87)
        Home.send(2, 0, 10)
        Home.send(2, 2, 51)
        Home.send(3, 0, 2)
        Home.send(0, 0, 1)
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply {
            bearing = 350f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // 90 s of looper time is 1.5 minutes of driving at 87.
        Home.idle(90_000)

        assertEquals(View.GONE, v.findViewById<View>(R.id.speed_value_h).visibility)
        assertEquals(R.drawable.meter_number_8, v.resId(R.id.speed_value_m))
        assertEquals(R.drawable.meter_number_7, v.resId(R.id.speed_value_l))
        // Both dials hold the speed times 1000, so 87 gives 87000.
        assertEquals(87000f, tick(v.findViewById(R.id.style_speed_level)))
        assertEquals(87000f, tick(v.findViewById(R.id.style_speed_pointer)))
        assertEquals(87f, v.findViewById<LineChart>(R.id.style_speed_linechat).data.dataSets[0].entries.last().y)
        assertEquals(97f, screen.yAxis!!.mAxisMaximum) // the chart top follows the highest speed + 10
        // 87 km/h × 90 s / 3600 = 2.175 km, checked within 0.05 of 2.17.
        assertEquals(2.17f, v.text(R.id.style_negative_mileage).toFloat(), 0.05f) // 87 km/h for 1.5 min
        assertEquals("00", v.text(R.id.style_negative_mileage_duration))
        assertEquals("01", v.text(R.id.style_negative_mileage_duration_min))
        assertEquals("87", v.text(R.id.style_negative_average))
        assertEquals(350f, v.findViewById<CompassView>(R.id.style_compass).bearing)
        assertEquals("N    350°", v.text(R.id.compass_bearing_title)) // 350° rounds up to the first name
        assertEquals("10", v.text(R.id.style_negative_vol))
        // The colour is blended between blue and green at step 10 of 18, the volume just sent.
        assertEquals(Utils.blendColor(Color.BLUE, Color.GREEN, 10, 18),
            (v.findViewById<View>(R.id.style_negative_vol_color).background as ColorDrawable).color)
        assertEquals(0.2f, scale)
        assertEquals(R.drawable.style_negative_bt_p, v.resId(R.id.style_negative_bt_status))
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.media_widget) is NegativeRadio)

        for (speed in listOf(118, 87)) { Home.send(0, 101, speed); Home.idle(2000) } // the digits follow every speed
        // 118 needs a hundreds digit. Coming back down to 87 must hide that digit again and move
        // the pointer back.
        assertEquals(View.GONE, v.findViewById<View>(R.id.speed_value_h).visibility)
        assertEquals(R.drawable.meter_number_8, v.resId(R.id.speed_value_m))
        assertEquals(87000f, tick(v.findViewById(R.id.style_speed_pointer)))

        Home.send(2, 1, 1) // mute shows 00 in red
        assertEquals("00", v.text(R.id.style_negative_vol))
        assertEquals(Color.RED, v.findViewById<TextView>(R.id.style_negative_vol).currentTextColor)
        Home.send(3, 0, 6) // state 6: no phone
        assertEquals(R.drawable.style_negative_bt_n, v.resId(R.id.style_negative_bt_status))
        Home.send(0, 0, 99) // unknown app id falls back to the music card
        Home.idle(600)
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.media_widget) is NegativeMusic)
    }

    @Test
    fun dialTurnsWhileMovingOnlyWhileShownAndNothingRunsOnAfterTheScreenGoes() {
        // Leaves page 1 before the start sweep ends. Then a 60 km/h speed held for 90 s must leave
        // the mileage text unchanged while the screen is off.
        val controller = Home.launch()
        val pager = controller.get().find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager)
        pager.setCurrentItem(1, false)
        Home.idle(500)
        val screen = controller.get().find<NegativeScreen>()
        assertTrue(screen.isResumed)
        pager.setCurrentItem(0, false) // left before the start sweep of the dials ends
        Home.idle(2000)
        val v = screen.requireView()
        val mileage = v.text(R.id.style_negative_mileage)
        Home.send(0, 101, 60)
        Home.idle(90_000)
        assertEquals(mileage, v.text(R.id.style_negative_mileage))

        pager.setCurrentItem(1, false)
        Home.idle(2000)
        // Dial frames load off the main thread, so this waits up to 20 × 100 ms in real time,
        // running the main looper between tries.
        repeat(20) { if (v.findViewById<ImageView>(R.id.style_speed_dial).drawable == null) { Thread.sleep(100); Home.idle() } }
        val dial = v.findViewById<ImageView>(R.id.style_speed_dial).drawable
        assertTrue(dial is LevelListDrawable)
        var level = dial.level
        Home.idle(200)
        // Two level reads 200 ms apart differ while the car moves.
        assertTrue(level != dial.level) // moving: the dial turns
        pager.setCurrentItem(0, false)
        Home.idle()
        level = dial.level
        Home.idle(1000)
        // After leaving the page, the level stays the same over a second.
        assertEquals(level, dial.level)
        pager.setCurrentItem(1, false)
        Home.idle(2000)
        assertTrue(level != dial.level) // turning again, the car still moving

        // The dial's frames load off the main thread; the screen goes before they are in.
        val errors = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Worker-thread exceptions go to the default handler, so it is swapped to collect them.
        // The finally block puts the old handler back even if the launch fails.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        try {
            val next = Home.launch()
            next.get().find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
            Home.idle()
            next.pause().stop().destroy()
            // Real time for the frame loaders to finish after the destroy. The idle then runs
            // whatever they posted back to the main thread.
            Thread.sleep(2000)
            Home.idle()
        } finally { Thread.setDefaultUncaughtExceptionHandler(handler) }
        assertEquals(listOf<Throwable>(), errors)
    }
}
