/*
 * Binds a RadioPanel to the radio and main models for the card's view, and lets it listen only
 * between onResume and onPause.
 */
package com.valdetra.launcher.style.negative

import android.os.Bundle
import android.view.View
import com.valdetra.launcher.R
import com.valdetra.launcher.radio.RadioPanel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import syu.base.BaseFragment

/**
 * Negative-screen card of the radio: frequency, band, station name and cover, prev/next (long
 * press seeks).
 */
class NegativeRadio : BaseFragment(R.layout.style_negative_radio) {
    private val mainModel: MainModel by lazy(NegativeRadioMainModel)
    private val radioModel: RadioModel by lazy(NegativeRadioRadioModel)
    /**
     * Lazy, so both models are resolved only when the panel is first used in onViewCreated.
     */
    private val panel by lazy { RadioPanel(radioModel, mainModel) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view's lifecycle owner scopes whatever bind observes to this view.
        panel.bind(view, viewLifecycleOwner)
    }

    override fun onResume() {
        panel.listen(true)
        super.onResume()
    }

    override fun onPause() {
        panel.listen(false)
        super.onPause()
    }
}
