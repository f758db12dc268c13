package com.valdetra.manger.module.bt

/** One phone connected in multi-device mode; a2dp is true for the one carrying the music. */
data class SlaveDevice(val name: String?, val battery: Int, val a2dp: Boolean) {
    fun checkA2dp() = a2dp
}
