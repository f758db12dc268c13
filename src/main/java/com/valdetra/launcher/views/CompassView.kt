/*
 * Draws a compass as a dial drawable and a pointer drawable centred in the view, turning one of
 * them by the bearing. Positions are kept in tenths of a degree: the bearing is multiplied by 10
 * and handed to the Meter base through updateTick, and the inner Adapter turns the resulting tick
 * into an angle in drawTick. The mode field picks what turns: 0 rotates the dial under a fixed
 * pointer, 1 rotates the pointer over a fixed dial. validPosition and updatePosition keep movement
 * on the 0 to 3600 circle and pick the shorter way round.
 */
package com.valdetra.launcher.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import com.valdetra.launcher.R
import qin.widgets.meter.Meter
import kotlin.math.abs

class CompassView : Meter {

    var mDial: Drawable? = null
    var mPointer: Drawable? = null
    /**
     * Degrees added to every rotation; the offset attribute gets one 360° correction, so 400
     * becomes 40 and -400 becomes -40.
     */
    var offset = 0f
    var mode : Int = 0
    /**
     * A new value moves the meter to value.toInt() * 10, so 12.7° becomes tick 120; the fraction
     * is dropped and setting the same value again does nothing.
     */
    var bearing : Float = 0f
        set(value) {
            if(field != value) {
                field = value
                updateTick(value.toInt() * 10)
            }
        }

    /**
     * The min and max are scaled by 10, so the default range 0..360 becomes 0..3600 ticks, the
     * same scale the bearing setter uses.
     */
    inner class Adapter(startVal: Int = 0, sweep: Int = 360, minVal: Int = 0, maxVal: Int = 360) : Meter.MeterAdapter(startVal, sweep, minVal * 10, maxVal * 10){
            override fun drawTick(canvas: Canvas, tick: Int) {
                if (width > 0 && height > 0){
                    // With neither drawable given there is nothing to draw.
                    if (mDial == null && mPointer == null) return

                    val angle = sweepAngleOf(tick)

                    if (mode == 0) {
                        canvas.save()
                        // The canvas turns by offset - angle about the centre; with offset 0 and
                        // an angle of 90 from sweepAngleOf, it turns by -90°.
                        canvas.rotate(offset - angle, width / 2f, height / 2f)
                    }
                    mDial?.let {
                        Log.e(TAG, "width: " +width+ "  height: " +height+ "  intrinsicWidth: "+it.intrinsicWidth + " intrinsicHeight: "+it.intrinsicHeight)
                        // Bounds are centred at the drawable's intrinsic size, so a 200×200 dial
                        // in a 300×300 view spans 50 to 250 on both axes.
                        it.setBounds((width - it.intrinsicWidth) / 2, (height - it.intrinsicHeight) /2 ,
                                (width + it.intrinsicWidth) / 2, (height + it.intrinsicHeight) / 2)
                        it.draw(canvas)
                    }

                    // Restoring before the pointer is drawn leaves the pointer upright in mode 0;
                    // mode 1 applies the same rotation to the pointer only, and any other mode
                    // draws both unrotated.
                    if (mode == 0)  canvas.restore()
                    if (mode == 1) {
                        canvas.save()
                        canvas.rotate(offset - angle, width / 2f, height / 2f)
                    }
                    mPointer?.let {
                        it.setBounds((width - it.intrinsicWidth) / 2, (height - it.intrinsicHeight) /2 ,
                                (width + it.intrinsicWidth) / 2, (height + it.intrinsicHeight) / 2)
                        it.draw(canvas)
                    }
                    if (mode == 1) canvas.restore()
                }
            }
        override fun acceleration(): Int = 8

        /**
         * Left empty because all drawing happens in drawTick.
         */
        override fun drawDial(canvas: Canvas) {}

        }


    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Attributes are read in the order the TypedArray reports them, and the Adapter is installed
     * only after all of them are read.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array = context?.obtainStyledAttributes(attrs, R.styleable.CompassView)
        val cnt = array?.indexCount ?: 0

        Log.e("CompassView", " cnt : " + cnt + " mDial: " + mDial + "  mPointer: " + mPointer + " bearing : " + bearing)

        array?.let {
            for (i in 0 until cnt){
                val attr = it.getIndex(i)

                when(attr){
                    R.styleable.CompassView_compass_dial -> mDial = it.getDrawable(attr)
                    R.styleable.CompassView_compass_pointer -> mPointer = it.getDrawable(attr)
                    R.styleable.CompassView_compass_bearing -> {
                        bearing = it.getFloat(attr, 0f)
                        if (bearing >= 360f) offset -= 360f
                        if (offset <= 0f) offset += 360f
                    }
                    R.styleable.CompassView_compass_offset -> {
                        offset = it.getFloat(attr, 0f)
                        if (offset >= 360f) offset -= 360.0f
                        if (offset <= -360f) offset += 360f
                    }
                    R.styleable.CompassView_compass_mode -> mode  = it.getInt(attr, 0)
                }
            }

            // The TypedArray is recycled only after its last read.
            it.recycle()
        }

        adapter = Adapter()
    }

    override fun measureSetup(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mDial == null) return

        // The view asks for the larger of the dial's and pointer's intrinsic sizes, and
        // measureSize reconciles that with the measure spec.
        val dw = if (mPointer != null) Math.max(mPointer!!.intrinsicWidth,
                mDial!!.intrinsicWidth) else mDial!!.intrinsicWidth
        val dh = if (mPointer != null) Math.max(mPointer!!.intrinsicHeight,
                mDial!!.intrinsicHeight) else mDial!!.intrinsicHeight

        val w = measureSize(widthMeasureSpec, dw)
        val h = measureSize(heightMeasureSpec, dh)

        setMeasuredDimension(w, h)

        if (w <= 0 || h <= 0) return
        if (DEBUG) Log.e(TAG, "--- onMeasure " + w + " x " + h)


        // The cache bitmap and its canvas are rebuilt only when the measured size changes; the old
        // dial bitmap is recycled and dropped, and postInvalidate requests a redraw.
        if (mCache == null || mCache!!.width != w || mCache!!.height != h) {
            with (Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
                cacheCanvas = Canvas(this)
                mCache = this
                if (DEBUG) Log.e(TAG, "--- create mCache : " + mCache + "   " + w + " x " + h)
            }

            dial?.recycle()
            dial = null

            postInvalidate()
        }

    }

    /**
     * The value is wrapped into 0 until 3600 before the base check: -100 becomes 3500 and 3700
     * becomes 100.
     */
    override fun validPosition(position: Float): Int = super.validPosition((position + 3600f) % 3600f)

    override fun updatePosition(position: Float) {
        // Any pending step is cancelled so the new target replaces the old one.
        mHandler.removeCallbacks(updateVernier)

        var dx = validPosition(position) - tickPosition
        // Takes the short way round: going from 3500 to 100, dx is -3400 and becomes +200, so the
        // compass turns 20° forward across north instead of 340° back.
        if (abs(dx) > 1800f) {
            if (dx > 0) {
                dx -= 3600f
            } else {
                dx += 3600f
            }
        }
        mDx = dx

        // The speed comes from the signed distance, and updateVernier is run directly so the first
        // step happens at once.
        moveSpeed = speed(mDx)
        updateVernier.run()
    }

}
