package com.valdetra.manger.module.radio

import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MODULE_RADIO
import com.valdetra.manger.module.ModuleCodes.RADIO_BAND
import com.valdetra.manger.module.ModuleCodes.RADIO_CHANNEL
import com.valdetra.manger.module.ModuleCodes.RADIO_FREQ
import com.valdetra.manger.module.ModuleCodes.RADIO_NEXT
import com.valdetra.manger.module.ModuleCodes.RADIO_PREV
import com.valdetra.manger.module.ModuleCodes.RADIO_SEEK_NEXT
import com.valdetra.manger.module.ModuleCodes.RADIO_SEEK_PREV

/** Sends the radio commands to the car's radio module. */
class RadioController(private val auto: AutoManager) {
    fun toChannel(channel: Int) = auto.command(MODULE_RADIO, RADIO_CHANNEL, channel)

    fun toBand(band: Int) = auto.command(MODULE_RADIO, RADIO_BAND, band)

    fun toFreq(freq: Int) = auto.command(MODULE_RADIO, RADIO_FREQ, freq)

    fun prevStation() = auto.command(MODULE_RADIO, RADIO_PREV)

    fun nextStation() = auto.command(MODULE_RADIO, RADIO_NEXT)

    fun seekPrevStation() = auto.command(MODULE_RADIO, RADIO_SEEK_PREV)

    fun seekNextStation() = auto.command(MODULE_RADIO, RADIO_SEEK_NEXT)

    companion object {
        /** The controller of the current AutoManager, null while radio is off. */
        var instance: RadioController? = null
            internal set
    }
}
