/*
 * Feeds speed and altitude into the trip pages and checks the derived trip values, the info
 * pager's timed paging and its indicator. Speed is held at 100 for 90 s of idle time and then
 * dropped to 0, so distance, duration, maximum and average all follow from those two numbers.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.Home.text
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.LineChart
import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.views.JIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics for the page number
class StyleInfoTest {

    @Test
    fun tripPagesShowTheTripAndPageByThemselves() {
        val activity = Home.start()
        val car = activity.find<StyleCarModelInfo>().requireView()
        Home.send(0, 101, 100)
        // At 100 km/h, 90 s covers 100 × 90 / 3600 = 2.5 km, the trip value checked below.
        Home.idle(90_000)
        assertEquals("100", car.text(R.id.auto_style_car_speed_value))
        Home.send(0, 101, 0)
        Home.idle(1000)
        assertEquals("0", car.text(R.id.auto_style_car_speed_value))
        // Maximum and average both stay at 100 after the stop.
        assertEquals("100 km/h", car.text(R.id.max_speed_value))
        assertEquals("100 km/h", car.text(R.id.average_speed_value))
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply { altitude = 110.0 })
        Home.idle(1000)

        activity.find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
        Home.idle()
        val info = activity.find<StyleInfo>()
        val pager = info.requireView().findViewById<ViewPager2>(R.id.viewPager)
        val current = activity.find<StyleCurrentTrip>().requireView()
        assertEquals(2.5f, current.text(R.id.trip_value).toFloat(), 0.05f)
        assertEquals("00", current.text(R.id.trip_duration_hour))
        // The 90 s count as 0 hours and 1 whole minute.
        assertEquals("01", current.text(R.id.trip_duration_min))
        assertEquals("100", current.text(R.id.average_speed_value))
        assertEquals("100", current.text(R.id.max_speed_value))

        val pages = mutableListOf<Int>()
        val indicator = JIndicator::class.java.getDeclaredField("position").apply { isAccessible = true }
        repeat(3) {
            // Every 5 s the info pager moves one page, and the indicator's private position
            // follows it.
            Home.idle(5000)
            pages += pager.currentItem
            assertEquals(pager.currentItem, indicator.getInt(info.requireView().findViewById(R.id.indicator)))
        }
        assertEquals(listOf(1, 2, 1), pages) // bounces at the last page
        val numbers = mutableListOf<Float>() // the page number's top and bottom
        // The canvas records each text's top as y plus ascent and its bottom as y plus descent. If
        // no text is drawn, min() throws.
        info.requireView().findViewById<JIndicator>(R.id.indicator).draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { numbers += listOf(y + paint.ascent(), y + paint.descent()) }
        })
        assertTrue(numbers.min() >= 0 && numbers.max() <= info.requireView().findViewById<View>(R.id.indicator).height)
        val history = activity.find<StyleHistoryTrip>().requireView()
        // The same 2.5 km shows here as 2, and the duration as 0 h 1 m.
        assertEquals("2", history.text(R.id.style_speed_trip_value))
        assertEquals("0 h 1 m", history.text(R.id.trip_duration_hour))
        assertEquals("110.0", history.text(R.id.trip_height_value))
        // The last altitude fix, 110, is the newest point on the chart.
        assertEquals(110f, history.findViewById<LineChart>(R.id.speed_lineChart).data.dataSets[0].entries.last().y)

        LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java].mTripAutoPager.value = false
        Home.idle(10_000)
        // With auto paging off, 10 s pass and the pager stays on page 1.
        assertEquals(1, pager.currentItem)
    }
}
