/*
 * Shows a compass heading and the current position as degrees, minutes and seconds. Position text
 * comes from observing the main model's location for the lifetime of the view. The heading comes
 * from a trip listener added in onResume and removed in onPause. The heading label picks a
 * direction name by 45-degree sector, wrapped by the size of the name array. Two buttons open the
 * settings fragment or launch a separate app by package name.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.views.CompassView
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.utils.ActivityUtils

import syu.base.BaseFragment
import kotlin.math.abs

class StyleCompass : BaseFragment(R.layout.auto_style_host_compass) {
    /**
     * Direction names from resources; index 0 is shown before any bearing arrives, and the heading
     * code wraps its index by this array's size.
     */
    val mBearingName by lazy { resources.getStringArray(R.array.direction) }
    /**
     * Built once with the fragment and given a back reference to it, so every tap of the settings
     * button reuses this same instance.
     */
    val settingsFragent = StyleSettings().apply {
        fragment = this@StyleCompass
    }

    var mLatitudeTv: TextView? = null
    var mLongitudeTv: TextView? = null

    val mainModel: MainModel by lazy { LauncherApplication.me.getViewModelProvider().get(MainModel::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.compass_bearing_title).text =
            mBearingName[0] + "    0°"
        view.findViewById<View>(R.id.trip_settings_btn)?.setOnClickListener {
            startFragmentWithAnimator(
                this@StyleCompass,
                settingsFragent,
                R.anim.fade_enter,
                R.anim.fade_exit
            )
        }

        view.findViewById<View>(R.id.trip_record_btn)?.setOnClickListener {
            ActivityUtils.startActivitySafely(requireContext(), "com.valdetra.vehiclehistory")
        }


        mLongitudeTv = view.findViewById<TextView>(R.id.compass_longitude)
        mLatitudeTv = view.findViewById<TextView>(R.id.compass_latitude)
        // Observation is skipped only when both coordinate views are missing from the layout.
        if (mLatitudeTv != null || mLongitudeTv != null) {
            mainModel.mLocation.observe(viewLifecycleOwner) { location ->
                // decimal degrees split into degrees, minutes and seconds
                val longitude: Float = location[0]
                // toInt truncates toward zero; only the degrees carry the sign of a west or south
                // coordinate.
                val longitudeDegrees: Int = longitude.toInt()
                // Example: -12.5 gives degrees -12, minutes abs(-0.5)*60 = 30, seconds 0.
                val longitudeMinutes: Float = abs(longitude - longitudeDegrees) * 60f
                // The fractional minutes become seconds, for example 30.75 minutes gives 45
                // seconds, and both are truncated when shown.
                val longitudeSeconds: Float = (longitudeMinutes - longitudeMinutes.toInt()) * 60f
                mLongitudeTv?.text =
                    getString(R.string.trip_longitude_title) + ":" + longitudeDegrees + "°" + longitudeMinutes.toInt() + "'" + longitudeSeconds.toInt() + "″"

                // Index 1 is latitude and index 0 longitude, so the location array must hold at
                // least two values.
                val latitude: Float = location[1]
                val latitudeDegrees: Int = latitude.toInt()
                val latitudeMinutes: Float = abs(latitude - latitudeDegrees) * 60f
                val latitudeSeconds: Float = (latitudeMinutes - latitudeMinutes.toInt()) * 60f
                mLatitudeTv?.text =
                    getString(R.string.trip_latitude_title) + ":" + latitudeDegrees + "°" + latitudeMinutes.toInt() + "'" + latitudeSeconds.toInt() + "″"

            }
        }
    }

    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        override fun onBearingChanged(bearing: Int) {
            // The compass view gets the raw bearing, before it is wrapped.
            requireView().findViewById<CompassView>(R.id.compass_info)
                .bearing = bearing.toFloat()
            var bearing = bearing
            // Only one wrap is applied, so inputs from -360 to 719 end up in 0..359.
            bearing = if (bearing >= 360) {
                bearing - 360
            } else if (bearing < 0) {
                bearing + 360
            } else {
                bearing
            }
            // Adding 22.5 centres each 45-degree sector on its name. For example, 30 gives 52.5/45
            // = 1, and 350 gives 372.5/45 = 8; the modulo by the array size wraps 8 to 0 when
            // there are eight names.
            val i: Int = ((bearing + 22.5) / 45.0f).toInt()
            requireView().findViewById<TextView>(R.id.compass_bearing_title)
                .setText("${mBearingName[i % mBearingName.size]}    ${bearing}°")
        }
    }

    override fun onResume() {
        // Heading updates arrive only between onResume and onPause, so requireView inside the
        // listener finds a view while it is registered.
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        super.onResume()
    }

    override fun onPause() {
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onPause()
    }

}
