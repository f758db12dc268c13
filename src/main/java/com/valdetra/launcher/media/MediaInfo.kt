package com.valdetra.launcher.media

/** The media state of one player, as InfoCatcher keeps it (its toString prints "MediaInfo"). */
typealias MediaInfo = InfoCatcher
