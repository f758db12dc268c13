package com.valdetra.launcher.style.media.content

import android.view.View
import android.widget.ProgressBar
import com.valdetra.launcher.R
import com.valdetra.manger.module.bt.SlaveDevice

/**
 * Multi-device mode: shows the name and battery of the phone that carries the A2DP audio; the name
 * is cleared and hidden when none does.
 */
internal fun deviceListObserver(fragment: BtMusicContent, devices: List<SlaveDevice>?) {
    // When several devices report A2DP, the first one in the list is shown.
    val current = devices?.firstOrNull { it.checkA2dp() }
    fragment.mDeviceName?.text = current?.name ?: ""
    fragment.mDeviceName?.visibility = if (current != null) View.VISIBLE else View.GONE
    if (current != null) {
        // With no A2DP device the battery bar keeps its last value.
        fragment.view?.findViewById<ProgressBar>(R.id.style_btav_battery)?.progress = current.battery
    }
}

/** Single-device mode: shows the connected phone's name. */
internal fun connectedDevNameObserver(fragment: BtMusicContent, name: String?) {
    fragment.mDeviceName?.text = name ?: ""
}
