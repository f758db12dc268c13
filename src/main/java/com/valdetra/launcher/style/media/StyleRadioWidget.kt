/*
 * A launcher card that shows the current radio station and lets the user step or seek between
 * stations. It observes the frequency from a shared RadioModel and the city from mainModel. Either
 * change reschedules one delayed Runnable on a main-thread Handler, which asks RadioRes for the
 * station title and cover bitmap. The prev and next buttons pass taps and long presses to
 * RadioController. The card is registered with RadioRes as an icon-update handler only between
 * onResume and onPause.
 */
package com.valdetra.launcher.style.media

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.CardFragment
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.utils.ActivityUtils

class StyleRadioWidget: CardFragment(R.layout.auto_style_host_radio),
    View.OnClickListener,
    View.OnLongClickListener,
    LauncherApplication.UpdateIcon {

    private val radioModel: RadioModel by lazy {
        LauncherApplication.me.viewModelProvider.get(RadioModel::class.java)
    }

    private var radioPrev: ImageView? = null
    private var radioNext: ImageView? = null

    private var radioFreq: TextView? = null
    private var radioUnit: TextView? = null

    private var mBandTitle: TextView? = null

    var radioTitle: TextView? = null
    var radioCover: ImageView? = null

    var expand: ImageView? = null

    /**
     * This can be null, and every call goes through a safe call, so the buttons do nothing when no
     * controller instance exists.
     */
    private val radioCtr: RadioController? by lazy { RadioController.instance }

    val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        radioPrev = requireView().findViewById(R.id.style_radio_prev)
        radioNext = requireView().findViewById(R.id.style_radio_next)

        radioFreq = requireView().findViewById(R.id.style_radio_freq)
        radioUnit = requireView().findViewById(R.id.style_radio_unit)

        mBandTitle = requireView().findViewById(R.id.style_radio_band_name)

        radioTitle = requireView().findViewById(R.id.style_radio_title)

        radioCover = view.findViewById(R.id.style_radio_cover)
        expand = view.findViewById(R.id.media_expand)
        radioPrev?.setOnClickListener(this)
        radioPrev?.setOnLongClickListener(this)
        radioNext?.setOnClickListener(this)
        radioNext?.setOnLongClickListener(this)

        radioCover?.setOnClickListener {
            ActivityUtils.startActivitySafely(requireContext(), Intent("com.valdetra.radio").apply { setPackage("com.valdetra.media") })
        }

        radioModel.mFreq.observe(viewLifecycleOwner){freq->
            radioFreq?.let {
                // This requires mBand to already hold a value whenever a frequency is emitted.
                it.text = RadioUtils.freq2Text(freq, radioModel.mBand.value!!)
            }
            val isFmFreq = RadioUtils.isFmFreq(freq)
            // The band label comes from the frequency itself, not from mBand.
            mBandTitle?.text = if(isFmFreq) "FM" else "AM"
            radioUnit?.text = RadioUtils.unitOfFreq(freq)
            // Debounce title refresh while the frequency is changing
            mHandler.removeCallbacks(updateTitle)
            // Removing the pending Runnable before posting restarts the 150 ms wait. For example,
            // five updates 50 ms apart produce a single lookup, 150 ms after the last one.
            mHandler.postDelayed(updateTitle, 150)
        }

        mainModel.city.observe(viewLifecycleOwner){
            Log.e("radio", "------------->>>  mainModel.city.observe :  ${it}")
            // This shares the same Runnable as the frequency observer, so a city change and a
            // frequency change close together trigger one lookup.
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle, 150)
        }

        expand?.setOnClickListener {
            Log.d("expand", "expand radio setOnClickListener  false")
            StyleModel.pipWindowShowing.postValue(false)
        }
        bluetoothModel.isCalling().observe(viewLifecycleOwner) {
            // The expand button stops responding while isCalling reports true.
            expand?.isClickable = !it
        }
    }

    override fun onClick(v: View) {
        if (v == radioPrev) {
            radioCtr?.prevStation()

        } else if (v == radioNext) {
            radioCtr?.nextStation()
        }
    }

    /**
     * A long press seeks instead of stepping, and it returns true only for prev and next.
     */
    override fun onLongClick(v: View): Boolean {
        if (v == radioPrev) {
            radioCtr?.seekPrevStation()

        } else if (v == radioNext) {
            radioCtr?.seekNextStation()

        } else {
            return false
        }
        return true
    }

    var mFreqIcon: Bitmap? = null
    /**
     * This reads the frequency and city when it runs, not when it was posted, and falls back to
     * "DEF" if no city is set. A missing station clears the title.
     */
    private val updateTitle = Runnable {
        val freq = radioModel.mFreq.value
        val city = mainModel.city.value ?: "DEF"
        RadioRes.require().handleRadio(freq, city){ station, bm->
            radioTitle?.text = station?.title ?: ""
            radioCover?.setImageBitmap(bm)
        }
    }

    override val bindId: Int get() = 1

    override fun onUpdate(icon: Bitmap) {
        // This keeps the latest icon pushed by RadioRes while the card is registered.
        mFreqIcon = icon
    }

    override fun onResume() {
        RadioRes.require().addUpdateRadioIconHandler(this)
        // This runs synchronously so the title and cover refresh on resume without waiting for an
        // observer to fire.
        updateTitle.run()
        super.onResume()
    }

    override fun onPause() {
        // This undoes the registration made in onResume.
        RadioRes.require().removeUpdateRadioIconHandler(this)
        super.onPause()
    }
}
