package qin.skin.item.attr.base

import android.view.View
import qin.skin.SkinDelegate

/**
 * A skinned property of a view: resTitle is the resource name looked up in the skin, defId the
 * app's own fallback resource.
 */
abstract class SimpleSkinAttr<T>(var resTitle: String?, var defId: Int?, val resType: String) {

    abstract fun getResult(delegate: SkinDelegate): T

    abstract fun apply(view: View, delegate: SkinDelegate)

    /**
     * Takes effect at the next apply call; nothing is re-applied here.
     */
    fun setAttr(resTitle: String?, defId: Int) {
        this.resTitle = resTitle
        this.defId = defId
    }
}
