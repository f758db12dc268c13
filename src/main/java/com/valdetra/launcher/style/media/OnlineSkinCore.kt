package com.valdetra.launcher.style.media

import qin.skin.SkinCore

/**
 * Supplies the skin core of the online radio card: the shared core, so the play icon follows the
 * active skin.
 */
internal object OnlineSkinCore : () -> SkinCore {

    override fun invoke(): SkinCore {
        // Online and music cards both get this same shared core.
        return SkinCore.skinCore()
    }
}
