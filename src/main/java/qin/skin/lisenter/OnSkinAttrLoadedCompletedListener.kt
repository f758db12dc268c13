package qin.skin.lisenter

import qin.skin.SkinDelegate

/**
 * Registered through SkinCore; called in registration order after every attribute is applied.
 */
interface OnSkinAttrLoadedCompletedListener {
    /**
     * Called on the main thread after each skin load, the first one included.
     */
    fun onCompleted(delegate: SkinDelegate)
}
