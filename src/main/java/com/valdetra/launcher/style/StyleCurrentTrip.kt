/*
 * Each listener callback writes one or more TextViews of the current view through setText, which
 * does nothing while there is no view. Mileage uses two decimals, and speeds are whole numbers.
 */
package com.valdetra.launcher.style

import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.manger.TripManager

import java.util.Locale

import syu.base.BaseFragment

/**
 * Current trip page: distance, driving time, average and maximum speed, listened to only while
 * resumed (the trip manager replays the current values on registration).
 */
class StyleCurrentTrip : BaseFragment(R.layout.auto_style_host_trip) {

    private fun setText(id: Int, text: CharSequence) {
        // view is null before onCreateView and after onDestroyView, so callbacks arriving then are
        // dropped.
        view?.findViewById<TextView>(id)?.text = text
    }

    /**
     * One listener object for the fragment's life, so remove finds the same instance that add was
     * given.
     */
    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        override fun onUnitChanged(unit: Int) {
            // Unit 1 selects miles and any other value kilometres; current and average speed share
            // one speed label.
            setText(R.id.style_trip_current_unit, getText(if (unit == 1) R.string.trip_unit_mi else R.string.trip_unit_km))
            val speedUnit = getText(if (unit == 1) R.string.speed_unit_mi_h else R.string.speed_unit_km_h)
            setText(R.id.style_speed_current_unit, speedUnit)
            setText(R.id.style_speed_average_unit, speedUnit)
        }

        override fun onMileageChanged(mileage: Float) {
            // Two decimals with a dot in every locale: 3.14159 shows as 3.14.
            setText(R.id.trip_value, "%.2f".format(Locale.US, mileage))
        }

        // Milliseconds, shown as hours and minutes.
        override fun onDurationChanged(duration: Long) {
            // Whole minutes only: 5,430,000 ms is 90 minutes, shown as 01 and 30. Past 99 hours
            // the hour text grows to three digits.
            val min = duration / 60000
            setText(R.id.trip_duration_hour, "%02d".format(Locale.US, min / 60))
            setText(R.id.trip_duration_min, "%02d".format(Locale.US, min % 60))
        }

        override fun onAverageSpeedChanged(averageSpeed: Int) {
            setText(R.id.average_speed_value, averageSpeed.toString())
        }

        override fun onMaxSpeedChanged(speed: Int) {
            setText(R.id.max_speed_value, speed.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
    }

    override fun onPause() {
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onPause()
    }
}
