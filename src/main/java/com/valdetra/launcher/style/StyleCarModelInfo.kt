/*
 * Shows live speed readings from the application's trip manager. The fragment finds its text, bar,
 * semicircle and needle views when its view is created. A trip listener then updates those views;
 * it is added in onResume and removed in onPause. Speed updates are ignored when unchanged. They
 * are clamped to 0..240 for the semicircle and needle, but go unclamped to the text and the linear
 * bar. Unit changes swap the unit label and the suffix used for maximum and average speed.
 */
package com.valdetra.launcher.style

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.media.SemiCircleProgressBar
import com.valdetra.manger.TripManager

import syu.base.BaseFragment

class StyleCarModelInfo : BaseFragment(R.layout.auto_style_car_model_info) {
    private var curCarSpeed: TextView? = null
    private var curCarSpeedUnit: TextView? = null
    private var carSpeedProgressbar: ProgressBar? = null
    private var carSpeedSemiCircle: SemiCircleProgressBar? = null
    var ivSpeedLine:ImageView? =null
    /**
     * Last speed drawn; it starts at 0, so a first report of 0 leaves the views as the layout set
     * them.
     */
    var mSpeed = 0
    var space = 1
    var mSpace = 1
    /**
     * Suffix for the maximum and average texts; onUnitChanged replaces it with the localized unit
     * string.
     */
    var mSpeedUnit = "km/h"
    private val mHandler by lazy {
        val handlerThread = HandlerThread("adas_work")
        handlerThread.start()
        Handler(handlerThread.looper)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        curCarSpeed = view.findViewById(R.id.auto_style_car_speed_value)
        curCarSpeedUnit = view.findViewById(R.id.auto_style_car_speed_unit)
        carSpeedProgressbar = view.findViewById(R.id.auto_style_car_speed_progressbar)
        carSpeedSemiCircle = view.findViewById(R.id.auto_style_car_speed_SemiCircle)
        ivSpeedLine = requireView().findViewById(R.id.auto_style_car_speed_line)

        }
    private  fun rotateBitmap(source: Bitmap,angle:Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }
    @SuppressLint("SetTextI18n")
    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        @SuppressLint("SetTextI18n")
        override fun onSpeedChanged(speed: Int) {
            super.onSpeedChanged(speed)
            if (mSpeed != speed) {
                mSpeed = speed
                curCarSpeed?.text = "${speed}"
                carSpeedProgressbar?.progress = speed;
                var progress=mSpeed;
                // Example: 260 is drawn as 240 and -5 as 0 on the semicircle and needle, while the
                // text and linear bar still get 260 or -5.
                if (mSpeed>240){
                    progress=240;
                }
                if (mSpeed<0){
                    progress=0;
                }
                // Needle after this: 130 gives 130*180/240 = 97 degrees with the fraction dropped;
                // setDuration(0) makes the needle jump rather than sweep.
                carSpeedSemiCircle?.setProgress(progress.toFloat());
                // 0..240 maps onto a 0..180 degree needle, using integer division
                ivSpeedLine?.animate()?.rotation((progress*180/240).toFloat())?.setDuration(0)?.start();
            }

        }

        @SuppressLint("SetTextI18n")
        override fun onMaxSpeedChanged(speed: Int) {
            (requireView().findViewById<View?>(R.id.max_speed_value) as? TextView)?.text = "$speed $mSpeedUnit"
        }

        @SuppressLint("SetTextI18n")
        override fun onAverageSpeedChanged(speed: Int) {
            (requireView().findViewById<View?>(R.id.average_speed_value) as? TextView)?.text = "$speed $mSpeedUnit"
        }

        // Unit 1 selects miles per hour; any other value falls back to km/h for both the label and
        // the suffix.
        override fun onUnitChanged(unit: Int) {
            super.onUnitChanged(unit)
            val unitText =
                getText(if (unit == 1) R.string.speed_unit_mi_h else R.string.speed_unit_km_h)
            mSpeedUnit =
                getText(if (unit == 1) R.string.speed_unit_mi_h else R.string.speed_unit_km_h).toString()
            curCarSpeedUnit?.text = unitText
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering here and removing in onPause limits speed updates to the resumed fragment.
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
    }

    override fun onPause() {
        super.onPause()
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
    }

}
