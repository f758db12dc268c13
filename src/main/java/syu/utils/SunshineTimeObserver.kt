/*
 * Works out today's approximate sunrise and sunset from a longitude, latitude and the current UTC
 * offset, and reports them to a listener. Locations come in through updateLocation, which keeps a
 * new fix only if isBetterLocation prefers it, then recalculates. While registered by
 * startObserve, the receiver hears the minute tick and clock, date or zone changes. A tick reports
 * the current time with the stored sunrise and sunset. Zone, date and time changes first reload
 * the offset and recompute from the stored location. isNight compares any date with the stored
 * pair.
 */
package syu.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.util.Log
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.tan

class SunshineTimeObserver : BroadcastReceiver() {
    var mContext: Context? = null
    var sunshineTimeChangedListener: OnSunshineTimeChangedListener? = null
    var isObserving = false
    /**
     * UTC offset in hours, set in init and reloaded in onReceive; it feeds both the sunrise and
     * sunset formulas.
     */
    var timeZoneIndex=0.0
    interface OnSunshineTimeChangedListener{
        fun onSyncTime(date: Long, sunrise: Long, sunset: Long)
    }

    companion object{
        const val TAG = "SunshineTimeObserver"
        const val MILLISECONDS_OF_DAY = 86400000
        /**
         * One hour in milliseconds; fixes further apart in time than this are chosen by age alone
         * in isBetterLocation.
         */
        const val LOCATION_RUN_DELAY = 3600000
        /**
         * Thirty minutes in milliseconds; fixes newer than this can win on accuracy or provider.
         */
        const val LOCATION_LOC_DELAY = 1800000
        const val GET_WEATHER_DELAY = 3600000
    }
    var sunrise: Date? = null
    var sunset: Date? = null
    var mLocation:Location?=null

    init {
        val timeZone = TimeZone.getDefault()
        // Hours of the offset in force now, summer time included; a half-hour zone such as +5:30
        // gives 5.5.
        timeZoneIndex = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0
        Log.e(TAG, "------>> SunshineTimeObserver init : ")
    }

    /**
     * Uses the stored offset and then ticks at once, so the listener gets the new pair right away.
     */
    fun calculateSunshineTime(longitude: Double, latitude: Double) {
        calculateSunshineTime(longitude, latitude, timeZoneIndex)
        tick()
    }

    /**
     * A null current location accepts any non-null fix. Otherwise location must not be null, or
     * the !! throws. Example: a fix 2 hours newer wins outright, and one 2 hours older loses.
     * Within an hour either way, a smaller accuracy radius wins. A fix over 30 minutes newer also
     * wins when it is no less accurate, or when it is at most 200 m less accurate and comes from
     * the same provider.
     */
    fun isBetterLocation(location: Location?, currentBestLocation: Location?): Boolean {
        if (currentBestLocation == null) {
            return location != null
        }
        val timeDelta = location!!.time - currentBestLocation.time
        val isSignificantlyNewer = timeDelta > LOCATION_RUN_DELAY
        val isSignificantlyOlder = timeDelta < -LOCATION_RUN_DELAY
        val latDelta = abs(location.latitude - currentBestLocation.latitude)
        val lonDelta = abs(location.longitude - currentBestLocation.longitude)
        val isSignificantlyChanged = latDelta >= 1 || lonDelta >= 1
        val isNewer = timeDelta > LOCATION_LOC_DELAY

        if (isSignificantlyNewer) {
            return true
        } else if (isSignificantlyOlder) {
            return false
        }

        // The float difference is truncated, so a 0.5 m gap counts as equal accuracy.
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 200
        val isFromSameProvider = location.provider == currentBestLocation.provider

        return if (isMoreAccurate) {
            true
        } else if (isNewer && !isLessAccurate) {
            true
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            true
        } else false
    }

    fun calculateSunshineTime(longitude: Double,latitude:Double,timeZoneIndex:Double) {
        Log.e(TAG, "------>> calculateSunshineTime longitude : $longitude latitude: $latitude")
        try {
            val nowCalendar = Calendar.getInstance()
            val calendar = nowCalendar.clone() as Calendar
            val nowDayOfYear = nowCalendar[Calendar.DAY_OF_YEAR]
            // Solar declination for today, in degrees scaled by PI
            val declination = cos(2 * PI * (9 + nowDayOfYear) / nowCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)) * -23.4 * PI
            // Dividing by 180 turns the PI-scaled declination into radians. Beyond the polar
            // circles the acos argument can leave [-1, 1]. The result is then NaN, and toInt gives
            // 0 hours and minutes.
            val hourAngle = acos(-tan(declination / 180) * tan(latitude * PI / 180))
            // Sunrise as hours of the day in the local time zone
            val sunriseHour = (timeZoneIndex * 15 + 180 - longitude - hourAngle * 180 / PI) * 24 / 360
            calendar[Calendar.HOUR_OF_DAY] = sunriseHour.toInt()
            // The fractional hour becomes minutes, e.g. 6.5 × 60 % 60 = 30.
            calendar[Calendar.MINUTE] = (sunriseHour * 60 % 60).toInt()
            calendar[Calendar.SECOND] = 0
            sunrise = calendar.time
            // Sunset is built from the same sunriseHour value, so both share one calculation.
            sunset = sunsetTime(sunriseHour,longitude,timeZoneIndex)
        }catch (e:Exception){
            e.printStackTrace()
        }
        Log.e(TAG, "------>> sunrise : ${sunrise?:"NULL"} sunset : ${sunset?:"NULL"}")
    }

    fun endObserve() {
        Log.e(TAG, "------>> SunshineTimeObserver endObserve : ")
        // Guards against unregistering a receiver that was never registered or was already
        // unregistered.
        if (!isObserving) return
        mContext?.unregisterReceiver(this)
        isObserving = false
        mContext = null
    }

    /**
     * Returns false until both times are known. After that it is night when the date is at or
     * before sunrise, or at or after sunset; only dates strictly between them are day.
     */
    fun isNight(date: Date): Boolean {
        if (sunrise == null || sunset == null) return false
        if (sunrise!!.compareTo(date) < 0) {
            if (sunset!!.compareTo(date) > 0) {
                return false
            }
        }
        return true
    }

    /**
     * A minute tick goes straight to tick. A zone, date or time change reloads the offset first
     * and, if a location is stored, recalculates, which ticks once itself before the tick below.
     * Without a location it returns without ticking. Any other action is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        if (Intent.ACTION_TIME_TICK != intent.action) {
            if (Intent.ACTION_TIMEZONE_CHANGED == intent.action
                || Intent.ACTION_DATE_CHANGED == intent.action || Intent.ACTION_TIME_CHANGED == intent.action) {
                val timeZone = TimeZone.getDefault()
                timeZoneIndex = timeZone.getOffset(System.currentTimeMillis()) / 3600000.0
                val longitude = mLocation?.longitude?:return
                val latitude = mLocation!!.latitude
                calculateSunshineTime(longitude,latitude)
            } else {
                return
            }
        }
        tick()
    }

    /**
     * Keeps the context so endObserve can unregister with it; the isObserving flag stops a second
     * registration.
     */
    fun startObserve(context: Context) {
        if (isObserving) {
            return
        }
        mContext = context
        Log.e(TAG, "------>> SunshineTimeObserver startObserve : ")
        val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED)
        context.registerReceiver(this, intentFilter)
        isObserving = true
    }

    /**
     * set × 24 is twice the local solar noon, 24 + (offset × 15 − longitude) × 2 / 15 hours.
     * Sunset is therefore sunrise mirrored around noon. Example: offset 8, longitude 120, sunrise
     * 6.0 gives set = 1 and sunset 24 − 6 = 18:00.
     */
    fun sunsetTime(sunriseHour: Double,longitude: Double,timeZoneIndex: Double): Date {
        val set = 1 + (timeZoneIndex * 15 - longitude) / 180
        val sunsetHour = set* 24-sunriseHour
        val hours = sunsetHour.toInt()
        val minutes = ((sunsetHour * 60) % 60).toInt()
        val nowCalendar = Calendar.getInstance()
        val calendar = nowCalendar.clone() as Calendar
        calendar[Calendar.HOUR_OF_DAY] = hours
        calendar[Calendar.MINUTE] = minutes
        calendar[Calendar.SECOND] = 0
        return calendar.time
    }

    fun tick() {
        // Times go to the listener as epoch milliseconds.
        val time=Calendar.getInstance().time
        val rise = sunrise
        val set = sunset
        // Nothing to report until sunrise and sunset are known
        if (rise != null && set != null) {
            sunshineTimeChangedListener?.onSyncTime(time.time,rise.time,set.time)
        }
        Log.e(TAG, "------>> tick sunrise : ${sunrise?.toString()} sunset : ${sunset?.toString()} ")
    }

    /**
     * The new times are calculated before mLocation changes, so the next comparison uses this fix.
     * The extra tick runs only for the first accepted fix.
     */
    fun updateLocation(bestLocation:Location){
        if (isBetterLocation(bestLocation, mLocation)){
            calculateSunshineTime(bestLocation.longitude,bestLocation.latitude)
            val last=mLocation
            mLocation=bestLocation
            if (last==null){
                tick()
            }
        }
    }
}
