package com.valdetra.utils

import android.graphics.Color
import syu.reflex.ReflexMethod

object Utils {

    /**
     * android.os.SystemProperties.get(key) (hidden API); null when it cannot be read.
     */
    private fun getProp(key: String): String? = try {
        ReflexMethod("get").setupClass("android.os.SystemProperties")
            .paramClasses(String::class.java).params(key).call<String>()
    } catch (e: Exception) {
        null
    }

    /**
     * def when the property is unset, empty or not a number.
     */
    fun getPropForInt(key: String, def: Int): Int = getProp(key)?.trim()?.toIntOrNull() ?: def

    /**
     * An empty value counts as unset.
     */
    fun getPropForString(key: String, def: String): String = getProp(key)?.takeIf { it.isNotEmpty() } ?: def

    fun checkIndex(array: IntArray?, index: Int): Boolean = array != null && index in array.indices

    fun checkIndex(array: FloatArray?, index: Int): Boolean = array != null && index in array.indices

    fun checkIndex(array: Array<*>?, index: Int): Boolean = array != null && index in array.indices

    /**
     * Only the low 16 bits of low are kept, and bits of high above 15 are lost: make16Int(1, 2) =
     * 0x10002.
     */
    fun make16Int(high: Int, low: Int): Int = (high shl 16) or (low and 0xFFFF)

    fun equals(a: Any?, b: Any?): Boolean = a == b

    /**
     * Colour at step of steps on the way from `from` to `to`, channel by channel (ARGB).
     */
    fun blendColor(from: Int, to: Int, step: Int, steps: Int): Int {
        // Integer division truncates: mixing 0 to 255 at step 1 of 2 gives 127. Step 0 gives from,
        // step == steps gives to, and steps 0 throws.
        fun mix(a: Int, b: Int) = a + (b - a) * step / steps
        return Color.argb(
            mix(Color.alpha(from), Color.alpha(to)), mix(Color.red(from), Color.red(to)),
            mix(Color.green(from), Color.green(to)), mix(Color.blue(from), Color.blue(to))
        )
    }

    /**
     * An interrupt ends the sleep early and is not rethrown; the thread's interrupt flag stays
     * cleared.
     */
    fun sleep(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (e: InterruptedException) {
        }
    }
}
