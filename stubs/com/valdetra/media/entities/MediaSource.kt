// Stands in for the media player app's client (com.valdetra.media): one entry of a play list.
package com.valdetra.media.entities

/** [duration] in ms. */
open class MediaSource(
    var id: Long? = null,
    var path: String? = null,
    var displayName: String? = null,
    var artist: String? = null,
    var duration: Int? = null
) {
    override fun toString() = "MediaSource(id=$id, path=$path, displayName=$displayName, artist=$artist)"
}
