package qin.widgets.meter.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import qin.widgets.meter.Meter
import kotlin.math.hypot

/**
 * Round gauge over 0..240000 (speed x 1000) on a 270 degree arc from 135 degrees. level true reveals
 * the ring bitmap up to the tick; false turns the bitmap (a pointer at 0 degrees) to the tick.
 */
class RoundLevelAdapter(private val level: Boolean, private val bitmap: Bitmap) :
    Meter.MeterAdapter(START, SWEEP, 0, MAX) {
    private val path = Path()

    override fun drawTick(canvas: Canvas, tick: Int) {
        val cx = canvas.width / 2f
        val cy = canvas.height / 2f
        val angle = sweepAngleOf(tick)
        // save and restore keep the clip or rotation from affecting later draws on the cache.
        canvas.save()
        if (level) {
            // The radius reaches the corners, so the wedge can cover the whole canvas.
            val r = hypot(cx, cy)
            path.reset()
            path.moveTo(cx, cy)
            // Sweeps from START: tick 0 gives an empty wedge, MAX a 270 degree one.
            path.arcTo(cx - r, cy - r, cx + r, cy + r, START.toFloat(), angle - START, false)
            path.close()
            canvas.clipPath(path)
        } else {
            // The angle is absolute, so the pointer image must point along 0 degrees.
            canvas.rotate(angle, cx, cy)
        }
        canvas.drawBitmap(bitmap, cx - bitmap.width / 2f, cy - bitmap.height / 2f, null)
        canvas.restore()
    }

    override fun getDesiredWidth(): Int = bitmap.width

    override fun getDesiredHeight(): Int = bitmap.height

    companion object {
        const val START = 135
        const val SWEEP = 270
        const val MAX = 240000
    }
}
