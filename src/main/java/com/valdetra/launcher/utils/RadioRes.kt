package com.valdetra.launcher.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Observer

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.service.MediaPresenter
import com.valdetra.radio.entities.RadioStation
import com.valdetra.utils.BitmapUtils

import java.util.concurrent.ConcurrentHashMap

/**
 * Station names and logos for the radio (by frequency and city) and for online radio (by stream
 * path). Lookups run on the worker handler; callbacks and icon handlers on the main thread.
 */
class RadioRes private constructor(private val context: Context, private val handler: Handler) {

    companion object {
        @Volatile
        private var me: RadioRes? = null

        fun initialize(context: Context, handler: Handler): RadioRes =
            RadioRes(context.applicationContext, handler).also {
                me = it
                it.observe()
            }

        /**
         * Throws until initialize has run.
         */
        fun require(): RadioRes = me ?: throw IllegalStateException("RadioRes is not initialized")
    }

    /** The radio app's known stations per city; "DEF" holds those for no or an unknown city. */
    val stations = ConcurrentHashMap<String, List<RadioStation>>()

    private val radioModel: RadioModel by lazy(RadioResRadioModel)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Written from the presenter callback and read on the worker handler, hence concurrent.
     */
    private val onlineSources = ConcurrentHashMap<String, RadioSource>()
    private val radioIconHandlers = LinkedHashSet<LauncherApplication.UpdateIcon>()
    /**
     * Built once on first lookup and shared by every callback.
     */
    private val stationIcon: Bitmap by lazy {
        BitmapUtils.drawable2Bitmap(context.getDrawable(R.drawable.radio_station_icon)!!)
    }

    fun handleRadio(freq: Int?, city: String, callback: (RadioStation?, Bitmap?) -> Unit) {
        handler.post {
            // A null frequency gives no station. A city without entries uses DEF. No match gives
            // null.
            val station = freq?.let { f ->
                (stations[city] ?: stations["DEF"])?.firstOrNull { it.freq == f }
            }
            // Every station gets the same generic icon.
            val bitmap = stationIcon
            mainHandler.post {
                callback(station, bitmap)
                // Icon handlers update on every lookup, even one with no match.
                radioIconHandlers.toList().forEach { it.onUpdate(bitmap) }
            }
        }
    }

    /** The online station with that stream path, as the online radio service last reported it. */
    fun handleOnline(path: String?, callback: (RadioSource?, Bitmap?) -> Unit) {
        handler.post {
            // A null or unknown path gives a null source, and callers show their fallbacks.
            val source = path?.let { onlineSources[it] }
            val bitmap = stationIcon
            mainHandler.post { callback(source, bitmap) }
        }
    }

    fun addUpdateRadioIconHandler(handler: LauncherApplication.UpdateIcon) {
        radioIconHandlers.add(handler)
    }

    fun removeUpdateRadioIconHandler(handler: LauncherApplication.UpdateIcon) {
        radioIconHandlers.remove(handler)
    }

    private fun observe() {
        // A frequency or city change resolves the station again, which updates the icon handlers.
        val refresh = Observer<Any?> {
            // The callback is empty because only the icon handlers' update is needed; a null city
            // reads as DEF.
            handleRadio(radioModel.mFreq.value, LauncherApplication.me.mainModel.city.value ?: "DEF") { _, _ -> }
        }
        // Observed forever, so it refreshes for as long as the process runs.
        radioModel.mFreq.observeForever(refresh)
        LauncherApplication.me.mainModel.city.observeForever(refresh)
        LauncherApplication.me.onlinePresenter.registerOnPlayStateChangedListener(
            object : MediaPresenter.OnPlayStateChangedListener {
                override fun onChanged(isPlaying: Boolean, source: MediaSource?) {
                    // The service's station list makes every listed station known, not only the played ones.
                    LauncherApplication.me.onlinePresenter.playList.forEach { if (it is RadioSource) it.path?.let { p -> onlineSources[p] = it } }
                    // Stored after the list, so the reported source wins over a list entry with
                    // the same path and is known even when it is not listed.
                    if (source is RadioSource) source.path?.let { onlineSources[it] = source }
                }
            })
    }
}
