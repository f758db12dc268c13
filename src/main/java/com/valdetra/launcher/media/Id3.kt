package com.valdetra.launcher.media

data class Id3(
    var title: String = "",
    var artist: String = "",
    var album: String = "",
    var playState: Int = 0
) {
    /**
     * A track counts as valid once it has a title; the other fields may stay empty.
     */
    fun isValid(): Boolean = title.isNotEmpty()
}
