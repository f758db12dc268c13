/*
 * Checks how Meter moves its tick toward a target. Without an adapter it jumps there at once; with
 * one, the target is clamped to the adapter's range and approached over several frames, and each
 * new target replaces the pending one.
 */
package qin.widgets.meter

import android.content.Context
import android.graphics.Canvas
import com.valdetra.launcher.Home
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class MeterTest {
    /**
     * Exposes the protected tickPosition to the test.
     */
    class Probe(context: Context) : Meter(context) {
        val at get() = tickPosition
    }

    @Test
    fun tickMovesStepByStepToTheClampedTarget() {
        val meter = Probe(RuntimeEnvironment.getApplication())
        meter.updateTick(40)
        // No adapter: no clamp, the whole way in one frame.
        assertEquals(40f, meter.at)
        meter.adapter = object : Meter.MeterAdapter(0, 270, 0, 1000) {
            override fun drawTick(canvas: Canvas, tick: Int) {}
        }
        // 5000 is clamped to 1000, so the way from 40 is 960, and the first frame moves 96, to
        // 136.
        meter.updateTick(5000)
        // The way (960) is spread over acceleration() = 10 frames.
        assertEquals(136f, meter.at)
        Home.idle(1000)
        assertEquals(1000f, meter.at)
        // -50 clamps to the lower end, 0.
        meter.updateTick(-50)
        Home.idle(1000)
        assertEquals(0f, meter.at)
        meter.updateTick(123)
        // A new target replaces the pending move.
        meter.updateTick(7)
        Home.idle(1000)
        assertEquals(7f, meter.at)
        meter.updateTick(977)
        Home.idle(1000)
        assertEquals(977f, meter.at)
    }
}
