/*
 * Checks the speed, distance, bearing, altitude, slope and unit figures that TripManager reports
 * to its listeners, fed by car speed messages (module 0, code 101) and simulated GPS fixes. Last
 * keeps the latest value from each callback, and the test reads those values after Home.idle has
 * advanced the clock. A second TripManager built on the same application reads the stored unit and
 * totals.
 */
package com.valdetra.manger

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import com.valdetra.launcher.Home
import com.valdetra.launcher.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class TripManagerTest {
    private class Last : TripManager.SimpleTripListener() {
        /**
         * The Int fields start at -1 so that a callback which never fired stays visible.
         */
        var unit = -1; var speed = -1; var max = -1; var average = -1; var bearing = -1; var mileage = 0f; var total = 0f
        var altitude = 0.0; var slope = 0f; var speeds = ArrayList<Int>()
        override fun onUnitChanged(unit: Int) { this.unit = unit }
        override fun onSpeedChanged(speed: Int) { this.speed = speed }
        override fun onMaxSpeedChanged(speed: Int) { max = speed }
        override fun onAverageSpeedChanged(averageSpeed: Int) { average = averageSpeed }
        override fun onBearingChanged(bearing: Int) { this.bearing = bearing }
        override fun onMileageChanged(mileage: Float) { this.mileage = mileage }
        override fun onTotalMileageChanged(value: Float) { total = value }
        override fun onAltitudeChanged(value: Double) { altitude = value }
        override fun onSlopeChanged(value: Float) { slope = value }
        override fun onSpeedListChanged(speedList: ArrayList<Int>) { speeds = speedList }
    }

    private fun locate(block: Location.() -> Unit) {
        // Stamps the fix with the current wall and elapsed times so it counts as fresh, then lets
        // block set position, speed or altitude. The 1000 ms idle lets the manager handle the fix.
        shadowOf(LauncherApplication.me.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply {
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos(); block()
        })
        Home.idle(1000)
    }

    @Test
    fun figuresFromARunOfSpeeds() {
        val last = Last().also { TripManager(LauncherApplication.me).addOnTripListener(it) }
        // 60 km/h for 10 s covers about 0.167 and 120 km/h for 10 s about 0.333, so mileage lands
        // near 0.5. The average of 90 is that of the two moving speeds.
        Home.send(0, 101, 60); Home.idle(10_000)
        Home.send(0, 101, 120); Home.idle(10_000)
        Home.send(0, 101, 0); Home.idle(2000)
        assertEquals(listOf(0, 120, 90), listOf(last.speed, last.max, last.average))
        assertEquals(0.5f, last.mileage, 0.02f)
        assertEquals(TripManager.SAMPLES, last.speeds.size)
        assertEquals(listOf(0, 120, 60), last.speeds.distinct().take(3)) // newest first
    }

    @Test
    fun gpsSpeedBearingSlopeUnitAndTotals() {
        val app = LauncherApplication.me
        val last = Last().also { TripManager(app).addOnTripListener(it) }
        locate { speed = 25f } // m/s, used while the car reports no speed and the fix is fresh
        // 25 m/s times 3.6 gives 90 km/h. After 4000 ms without a new fix, the speed falls to 0.
        assertEquals(90, last.speed)
        Home.idle(4000)
        assertEquals(0, last.speed)
        // from and to repeat the first two fixes, so distanceTo yields the expected slope: a 10 m
        // rise over that distance, as a percentage.
        val from = Location("gps").apply { altitude = 100.0 }
        val to = Location("gps").apply { latitude = 0.001; altitude = 110.0 }
        locate { altitude = 100.0; bearing = 100f }
        locate { latitude = 0.001; altitude = 110.0 }
        locate { latitude = 0.00102; altitude = 200.0 } // under 10 m: the slope stays
        assertEquals(listOf(100, 200.0), listOf(last.bearing, last.altitude))
        assertEquals((10 / from.distanceTo(to) * 100), last.slope, 0.001f)

        // The stored unit 1 takes effect on the next speed, so 100 from the car shows as 62.
        app.getSharedPreferences("trip", Context.MODE_PRIVATE).edit().putInt("unit", 1).commit() // miles
        Home.send(0, 101, 100); Home.idle(3000)
        assertEquals(62, last.speed)
        val restarted = Last().also { TripManager(app).addOnTripListener(it) } // totals are kept
        assertEquals(1, restarted.unit)
        assertTrue(last.total > 0f)
        // The new manager starts from the same stored total as the first one.
        assertEquals(last.total, restarted.total, 1e-6f)
    }
}
