/*
 * Shows trip figures and an altitude chart in a fragment that listens to the application's
 * TripManager. onViewCreated sets a placeholder mileage text, sets up the LineChart with a fixed
 * left axis and a gradient-filled placeholder series, and registers mListener; onDestroyView
 * removes it again. Each TripManager callback looks up its TextView through requireView() and
 * writes a formatted value. The altitude list callback may move the y range down and always
 * replaces the chart data with a new series. The lazy drawable supplies the fill for the first
 * series and for each later one.
 */
package com.valdetra.launcher.style

import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.manger.TripManager
import com.valdetra.utils.BitmapUtils
import java.util.Locale
import syu.base.BaseFragment

class StyleHistoryTrip : BaseFragment(R.layout.auto_style_host_speed) {
    var mLineChart: LineChart? = null
    var xAxis: XAxis? = null
    var yAxis: YAxis? = null
    var max = 0F

    /**
     * Built once, on first use. It is a 100 by 100 bitmap from a horizontal two-color gradient
     * multiplied by a vertical fade. The same instance fills the area under every series this
     * fragment creates.
     */
    val drawable by lazy {
        val linearGradientW = LinearGradient(
            0F, 0F, 100F, 0F, Color.parseColor("#9C27B0"),
            Color.parseColor("#4CAF50"), Shader.TileMode.CLAMP
        )
        val linearGradientDown = LinearGradient(
            0F, 0F,
            0F, 100F, Color.parseColor("#9FFFFFFF"),
            Color.parseColor("#00FFFFFF"), Shader.TileMode.CLAMP
        )

        // MULTIPLY scales the horizontal colors by the vertical gradient, so the fill fades toward
        // the bottom of the bitmap.
        var shader = ComposeShader(linearGradientW, linearGradientDown, PorterDuff.Mode.MULTIPLY)

        BitmapDrawable(BitmapUtils.createBitmap(100F, 100F, shader))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireView().findViewById<View>(R.id.style_speed_trip_value) as? TextView)?.text =
            String.format(Locale.US, "%.2f", 0.0f)

        // This must be assigned before initLineChart runs, because every chart call there goes
        // through mLineChart.
        mLineChart = view.findViewById<LineChart>(R.id.speed_lineChart)
        initLineChart()

        // Registered here and removed with the view, so no callback reaches requireView() in the
        // listener without a view.
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)

    }

    override fun onDestroyView() {
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onDestroyView()
    }

    private fun initLineChart() {
        mLineChart?.setBackgroundColor(Color.TRANSPARENT)
        mLineChart?.description?.isEnabled = false
        mLineChart?.setScaleEnabled(false)
        mLineChart?.setTouchEnabled(false)
        xAxis = mLineChart?.xAxis
        xAxis?.setDrawGridLines(false)
        xAxis?.setDrawAxisLine(false)
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.setAxisLineColor(Color.parseColor("#22989494"))
        xAxis?.textColor = Color.TRANSPARENT

        mLineChart?.axisRight?.isEnabled = false
        yAxis = mLineChart?.axisLeft
        // The y range starts at MIN..MAX (120 to 320). onAltitudeListChanged compares new
        // altitudes against this minimum.
        yAxis?.axisMinimum = MIN
        // Set the field directly so the maximum is not marked as custom
        yAxis?.mAxisMaximum = MAX
        yAxis?.setAxisLineColor(Color.parseColor("#22989494"))
        yAxis?.textColor = Color.parseColor("#C4C0C0")
        yAxis?.textSize = resources.getDimension(R.dimen.style_host_trip_textsize_min) * 2 / 3F
        // With a forced count of 3 and a range of 120 to 320, the labels fall at 120, 220 and 320.
        yAxis?.setLabelCount(3, true)

        // A flat two-point series from x 0 to 30 gives the chart data to draw before the first
        // altitude list arrives.
        val yVals = arrayListOf<Entry>(
            Entry(0F, 0F),
            Entry(30F, 0F)
        )
        val set1 = LineDataSet(yVals, "D0").apply {
            mode = LineDataSet.Mode.LINEAR
            setDrawHighlightIndicators(false)
            setDrawValues(false)
            setDrawCircleHole(false)
            setDrawCircles(false)
            fillDrawable = drawable
            color = Color.TRANSPARENT
            setDrawFilled(true)
        }
        val legend = mLineChart?.legend
        legend?.isEnabled = false
        mLineChart?.data = LineData(set1)

        // The line gradient needs the chart's content width, which is only known after layout. The
        // listener waits for a non-zero size, applies the gradient to the renderer paint, and then
        // removes itself so it runs once.
        mLineChart?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mLineChart != null && mLineChart!!.width > 0 && mLineChart!!.height > 0) {
                    val linearGradient = LinearGradient(
                        0f,
                        0f,
                        mLineChart!!.contentRect.width(),
                        0f,
                        Color.parseColor("#9C27B0"), Color.parseColor("#4CAF50"),
                        Shader.TileMode.CLAMP
                    )

                    mLineChart!!.renderer?.paintRender?.shader = linearGradient
                    mLineChart!!.data.dataSets?.forEach {
                        if (it is LineDataSet) {
                            it.color = ColorTemplate.getHoloBlue()
                        }
                    }
                    mLineChart!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

            }
        });
    }

    /**
     * A single stored instance is needed because removeOnTripListener must receive the same object
     * that was added.
     */
    val mListener = object : TripManager.SimpleTripListener() {
        override fun onUnitChanged(unit: Int) {
            (requireView().findViewById<View>(R.id.style_speed_trip_unit) as? TextView)?.text =
                getText(if (unit == 1) R.string.trip_unit_mi else R.string.trip_unit_km)
        }

        override fun onTotalMileageChanged(value: Float) {
            (requireView().findViewById<View>(R.id.style_speed_trip_value) as? TextView)?.text =
                String.format(Locale.US, "%d", value.toInt())
        }

        override fun onTotalDurationChanged(value: Long) {
            (requireView().findViewById<View>(R.id.trip_duration_hour) as? TextView)?.text =
                String.format("%d h %d m", value.div(1000 * 60 * 60), value.div(1000 * 60).rem(60))
        }

        override fun onAltitudeChanged(value: Double) {
            (requireView().findViewById<View>(R.id.trip_height_value) as? TextView)?.text = value.toString()

        }

        override fun onSlopeChanged(value: Float) {
            (requireView().findViewById<View>(R.id.trip_slope_value) as? TextView)?.text =
                String.format(Locale.US, "%.2f", value)
        }

        override fun onAltitudeListChanged(list: ArrayList<Int>) {
            // min starts above any altitude, so it is the list's lowest, and an empty list leaves the
            // axis as it is; max starts at 0, so it never drops below 0.
            var min = Int.MAX_VALUE
            var max = 0
            for (value in list) {
                if (min > value) {
                    min = value
                }
                if (max < value) {
                    max = value
                }
            }
            if (yAxis != null && min < yAxis!!.axisMinimum) {
                // Integer division truncates toward zero, and the result is capped at 0. A minimum
                // of 100 gives (80) / 10 * 10 = 80, so the bottom is 0 and the range becomes 0 to
                // 100. A minimum of -35 gives -55 / 10 * 10 = -50, so the range becomes -50 to 50.
                val bottom = kotlin.math.min(0F, ((min - 20) / 10 * 10).toFloat())
                yAxis!!.axisMinimum = bottom
                yAxis!!.mAxisMaximum = bottom + 100F
            }
            mLineChart?.apply {
                // The list is reversed before indexing, so its last element is plotted at x = 0
                // and its first element at the highest x.
                val yVals = list.reversed().mapIndexed { index, i ->
                    Entry(
                        index.toFloat(), i.toFloat()
                    )
                }
                val set1 = LineDataSet(yVals, "D0").apply {
                    mode = LineDataSet.Mode.LINEAR
                    setDrawValues(false)
                    setDrawCircleHole(false)
                    setDrawCircles(false)
                    fillDrawable = drawable
                    setDrawFilled(true)
                }
                data = LineData(set1)
                // postInvalidate schedules a redraw so the new data appears on screen.
                postInvalidate()
            }
        }
    }


    companion object {
        private const val animationDuration = 1000L

        /**
         * These are the initial y-axis bounds, a span of 200. Once onAltitudeListChanged lowers
         * the minimum, the span becomes 100.
         */
        const val MIN = 120F
        const val MAX = 320F
    }
}
