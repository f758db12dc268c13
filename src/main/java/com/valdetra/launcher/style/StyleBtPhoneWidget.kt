package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.valdetra.launcher.R

/**
 * Card for the connected Bluetooth phone: its name, battery and signal.
 */
class StyleBtPhoneWidget : CardFragment(R.layout.auto_style_host_device) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bluetoothModel.getConnectedDevName().observe(viewLifecycleOwner) {
            // No device name shows empty text.
            view.findViewById<TextView>(R.id.style_btav_device)?.text = it ?: ""
        }
        // A battery text that is not a number leaves the bar as it is.
        bluetoothModel.getPhoneBattery().observe(viewLifecycleOwner) {
            it?.toIntOrNull()?.let { p -> view.findViewById<ProgressBar>(R.id.style_btav_battery)?.progress = p }
        }
        bluetoothModel.getPhoneSignal().observe(viewLifecycleOwner) {
            // No signal value shows empty text.
            view.findViewById<TextView>(R.id.func_msg)?.text = it?.toString() ?: ""
        }
    }
}
