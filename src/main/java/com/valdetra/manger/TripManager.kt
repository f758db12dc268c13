package com.valdetra.manger

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.valdetra.manger.module.main.MainModel
import syu.base.BaseApp
import kotlin.math.roundToInt

/**
 * Trip figures from the car's speed (main code 101, else the GPS speed) and the location: speed,
 * max, average, distance and time of this trip, totals kept across restarts, bearing, altitude and
 * slope, and the last SAMPLES speeds and altitudes (newest first). Listeners are called on the main
 * thread, once a second, and get the current values when added.
 */
class TripManager(context: Context) {
    open class SimpleTripListener {
        open fun onSpeedChanged(speed: Int) {}
        open fun onMaxSpeedChanged(speed: Int) {}
        open fun onAverageSpeedChanged(averageSpeed: Int) {}
        open fun onUnitChanged(unit: Int) {}
        open fun onBearingChanged(bearing: Int) {}
        open fun onMileageChanged(mileage: Float) {}
        open fun onDurationChanged(duration: Long) {}
        open fun onSpeedListChanged(speedList: ArrayList<Int>) {}
        open fun onTotalMileageChanged(value: Float) {}
        open fun onTotalDurationChanged(value: Long) {}
        open fun onAltitudeChanged(value: Double) {}
        open fun onSlopeChanged(value: Float) {}
        open fun onAltitudeListChanged(list: ArrayList<Int>) {}
    }

    private val app = context.applicationContext
    private val sp = app.getSharedPreferences("trip", Context.MODE_PRIVATE)
    private val handler = Handler(Looper.getMainLooper())
    private val mainModel: MainModel? = (app as? BaseApp)?.viewModelProvider?.get(MainModel::class.java)
    private val listeners = ArrayList<SimpleTripListener>()

    private var speed = 0 // km/h
    private var maxSpeed = 0
    private var mileage = 0.0 // km
    private var duration = 0L // ms
    private var totalMileage = sp.getFloat(KEY_MILEAGE, 0f).toDouble()
    private var totalDuration = sp.getLong(KEY_DURATION, 0L)
    private var bearing = 0
    private var altitude = 0.0
    private var slope = 0f
    private val speedList = ArrayList(List(SAMPLES) { 0 })
    private val altitudeList = ArrayList(List(SAMPLES) { 0 })

    private var gpsSpeed = 0
    private var gpsTime = 0L
    private var slopeFrom: Location? = null
    private var lastTick = SystemClock.elapsedRealtime()

    /** 1 = miles, else km (setting "unit" of these preferences). */
    private val unit get() = sp.getInt(KEY_UNIT, 0)
    private val k get() = if (unit == 1) 0.621371 else 1.0

    private val tick = object : Runnable {
        override fun run() {
            val now = SystemClock.elapsedRealtime()
            val dt = now - lastTick
            lastTick = now
            val car = mainModel?.speed?.value ?: 0
            speed = if (car > 0) car else if (now - gpsTime < 3000) gpsSpeed else 0
            if (speed > 0 || mainModel?.accOn?.value == 1) {
                val km = speed * dt / 3_600_000.0
                mileage += km
                duration += dt
                totalMileage += km
                totalDuration += dt
                sp.edit().putFloat(KEY_MILEAGE, totalMileage.toFloat()).putLong(KEY_DURATION, totalDuration).apply()
            }
            maxSpeed = maxOf(maxSpeed, speed)
            push(speedList, speed)
            push(altitudeList, altitude.toInt())
            dispatch { sendTrip(it) }
            handler.postDelayed(this, 1000)
        }
    }

    private val locationListener = LocationListener { onLocation(it) }

    init {
        handler.postDelayed(tick, 1000)
        try {
            (app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener, Looper.getMainLooper())
        } catch (e: Exception) {
            Log.w("TripManager", "no location updates: $e")
        }
    }

    fun addOnTripListener(l: SimpleTripListener) {
        if (listeners.contains(l)) return
        listeners.add(l)
        l.onUnitChanged(unit)
        sendTrip(l)
        l.onBearingChanged(bearing)
        l.onAltitudeChanged(altitude)
        l.onSlopeChanged(slope)
    }

    fun removeOnTripListener(l: SimpleTripListener) {
        listeners.remove(l)
    }

    private fun onLocation(loc: Location) {
        if (loc.hasSpeed()) {
            gpsSpeed = (loc.speed * 3.6f).toInt()
            gpsTime = SystemClock.elapsedRealtime()
        }
        if (loc.hasBearing()) {
            bearing = loc.bearing.toInt() % 360
            dispatch { it.onBearingChanged(bearing) }
        }
        if (loc.hasAltitude()) {
            altitude = loc.altitude
            val from = slopeFrom
            val d = from?.distanceTo(loc) ?: 0f
            if (from == null || d >= 10f) {
                // grade in percent over the last 10 m or more
                if (from != null) slope = ((loc.altitude - from.altitude) / d * 100).toFloat()
                slopeFrom = loc
            }
            dispatch {
                it.onAltitudeChanged(altitude)
                it.onSlopeChanged(slope)
            }
        }
    }

    private fun sendTrip(l: SimpleTripListener) {
        val k = k
        l.onSpeedChanged((speed * k).toInt())
        l.onMaxSpeedChanged((maxSpeed * k).toInt())
        l.onAverageSpeedChanged(if (duration > 0) (mileage * k * 3_600_000 / duration).roundToInt() else 0)
        l.onMileageChanged((mileage * k).toFloat())
        l.onDurationChanged(duration)
        l.onSpeedListChanged(ArrayList(speedList.map { (it * k).toInt() }))
        l.onTotalMileageChanged((totalMileage * k).toFloat())
        l.onTotalDurationChanged(totalDuration)
        l.onAltitudeListChanged(ArrayList(altitudeList))
    }

    /** Calls each listener that is still registered when its turn comes. */
    private fun dispatch(block: (SimpleTripListener) -> Unit) {
        for (l in listeners.toList()) if (listeners.contains(l)) block(l)
    }

    private fun push(list: ArrayList<Int>, value: Int) {
        list.add(0, value)
        list.removeAt(list.size - 1)
    }

    companion object {
        const val SAMPLES = 31
        private const val KEY_MILEAGE = "total_mileage"
        private const val KEY_DURATION = "total_duration"
        private const val KEY_UNIT = "unit"
    }
}
