package com.valdetra.launcher.media

/** Position and duration in ms; a duration of -1 means none is known. */
data class PlayTime(var currentTimeMs: Long = 0, var duration: Long = -1) {
    /**
     * A position of 0 counts; a duration of 0 or -1 does not.
     */
    fun isValid(): Boolean = duration > 0 && currentTimeMs >= 0
}
