// Stands in for the media player app's client (com.valdetra.media): its placeholder for a missing tag.
package com.valdetra.media

object MediaFiles {
    /** The MediaStore placeholder (MediaStore.UNKNOWN_STRING) for an unknown title or artist. */
    const val UNKNOWN = "<unknown>"
}
