package com.valdetra.manger.module.sound

import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MODULE_SOUND
import com.valdetra.manger.module.ModuleCodes.SOUND_VOLUME
import com.valdetra.manger.module.ModuleCodes.SOUND_VOL_BAR

class SoundController(private val auto: AutoManager) {
    /**
     * Sends vol to the car unchanged; no range check is made here.
     */
    fun volume(vol: Int) = auto.command(MODULE_SOUND, SOUND_VOLUME, vol)

    /** Asks the car to show (or hide) its volume bar. */
    fun volBarUi(show: Boolean) = auto.command(MODULE_SOUND, SOUND_VOL_BAR, if (show) 1 else 0)
}
