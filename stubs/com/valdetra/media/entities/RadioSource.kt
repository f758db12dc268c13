// Stands in for the media player app's client (com.valdetra.media): one online radio station.
package com.valdetra.media.entities

/** An online station; [path] is its stream address. Equal when every field is. */
class RadioSource(
    id: Long? = null,
    path: String? = null,
    var title: String? = null,
    var country: String? = null,
    var local: String? = null,
    var type: String? = null,
    var favorite: Boolean = false
) : MediaSource(id, path) {
    private fun fields() = listOf(id, path, displayName, artist, duration, title, country, local, type, favorite)

    override fun equals(other: Any?) = other is RadioSource && fields() == other.fields()

    override fun hashCode() = fields().hashCode()

    override fun toString() = "RadioSource(id=$id, path=$path, title=$title)"
}
