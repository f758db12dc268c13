package com.valdetra.launcher.radio

import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.utils.ActivityUtils

/**
 * The style_radio_* views of a radio page or negative-screen card: frequency, unit, band, station
 * title and cover from the models; prev/next step through the stations, a long press seeks, the
 * cover opens the radio app.
 */
internal class RadioPanel(private val radioModel: RadioModel, private val mainModel: MainModel) :
    View.OnClickListener, View.OnLongClickListener, LauncherApplication.UpdateIcon {
    /**
     * Main looper, so the delayed title update touches views on the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var radioPrev: View? = null
    private var radioNext: View? = null
    private var radioTitle: TextView? = null
    private var radioCover: ImageView? = null

    fun bind(view: View, owner: LifecycleOwner) {
        radioPrev = view.findViewById(R.id.style_radio_prev)
        radioNext = view.findViewById(R.id.style_radio_next)
        radioTitle = view.findViewById(R.id.style_radio_title)
        radioCover = view.findViewById(R.id.style_radio_cover)
        // Both buttons share one handler; onClick and onLongClick tell them apart by identity.
        for (v in listOf(radioPrev, radioNext)) {
            v?.setOnClickListener(this)
            v?.setOnLongClickListener(this)
        }
        radioCover?.setOnClickListener {
            ActivityUtils.startActivitySafely(view.context, Intent("com.valdetra.radio").apply { setPackage("com.valdetra.media") })
        }
        radioModel.mFreq.observe(owner) { freq ->
            view.findViewById<TextView>(R.id.style_radio_freq)?.text = RadioUtils.freq2Text(freq)
            view.findViewById<TextView>(R.id.style_radio_unit)?.text = RadioUtils.unitOfFreq(freq)
            // Any frequency that is not FM is labelled AM.
            view.findViewById<TextView>(R.id.style_radio_band_name)?.text = if (RadioUtils.isFmFreq(freq)) "FM" else "AM"
            postUpdateTitle()
        }
        // The station lookup depends on the city too, so a city change redoes the title.
        mainModel.city.observe(owner) { postUpdateTitle() }
    }

    /** Keeps only the latest lookup, 150 ms after the last frequency or city change. */
    private fun postUpdateTitle() {
        // Removing before posting leaves one lookup after a burst of changes, such as three steps
        // within 150 ms.
        mHandler.removeCallbacks(updateTitle)
        mHandler.postDelayed(updateTitle, 150)
    }

    private val updateTitle = Runnable {
        // Without a city yet, "DEF" is the lookup key.
        RadioRes.require().handleRadio(radioModel.mFreq.value, mainModel.city.value ?: "DEF") { station, bm ->
            radioTitle?.text = station?.title ?: ""
            radioCover?.setImageBitmap(bm)
        }
    }

    /** Takes radio icon updates while on, and then shows the current station. */
    fun listen(on: Boolean) {
        if (on) {
            RadioRes.require().addUpdateRadioIconHandler(this)
            // Runs at once rather than after the delay, so the page shows the station as soon as
            // it listens.
            updateTitle.run()
        } else {
            RadioRes.require().removeUpdateRadioIconHandler(this)
        }
    }

    override fun onUpdate(icon: Bitmap) {
        radioCover?.setImageBitmap(icon)
    }

    override fun onClick(v: View) {
        if (v == radioPrev) RadioController.instance?.prevStation()
        else if (v == radioNext) RadioController.instance?.nextStation()
    }

    override fun onLongClick(v: View): Boolean {
        when (v) {
            radioPrev -> RadioController.instance?.seekPrevStation()
            radioNext -> RadioController.instance?.seekNextStation()
            else -> return false
        }
        // Returning true consumes the long press, so no click and no station step follow the seek.
        return true
    }
}
