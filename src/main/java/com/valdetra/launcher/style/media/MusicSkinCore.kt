package com.valdetra.launcher.style.media

import qin.skin.SkinCore

/**
 * Supplies the skin core of the music card: the shared core, so the play icon follows the active skin.
 */
internal object MusicSkinCore : () -> SkinCore {

    override fun invoke(): SkinCore {
        // Music and online cards both get this same shared core.
        return SkinCore.skinCore()
    }
}
