package com.valdetra.manger.module.radio

import java.util.Locale

object RadioUtils {
    /** FM frequencies are in 10 kHz units (8750 = 87.50 MHz), AM ones in kHz (below 5000). */
    fun isFmFreq(freq: Int) = freq >= 5000

    fun freq2Text(freq: Int) = text(freq, isFmFreq(freq))

    fun freq2Text(freq: Int, band: Int) = text(freq, band >= 0x10000)

    fun unitOfFreq(freq: Int) = if (isFmFreq(freq)) "MHz" else "KHz"

    private fun text(freq: Int, fm: Boolean) = if (fm) String.format(Locale.US, "%.2f", freq / 100.0) else freq.toString()
}
