/*
 * getResult works out the name and fallback id for the SkinDelegate lookup. apply then puts the
 * drawable on an ImageView's image, or on any other view's background.
 */
package qin.skin.item.attr.base

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import qin.skin.SkinDelegate

/**
 * Skinned drawable; without resTitle the skin is searched by defId's entry name.
 */
open class DrawableSkinAttr(resTitle: String? = null, defId: Int = 0) :
    SimpleSkinAttr<Drawable?>(resTitle, defId, "drawable") {

    constructor(defId: Int) : this(null, defId)

    override fun getResult(delegate: SkinDelegate): Drawable? {
        // defId is nullable in the base class, and null counts as no fallback.
        val id = defId ?: 0
        // With neither a title nor an id, the name is null and getResult returns null.
        val name = resTitle ?: if (id != 0) delegate.entryName(id) else null
        return delegate.getDrawable(name, resType, id)
    }

    override fun apply(view: View, delegate: SkinDelegate) {
        // A null result leaves the view's current drawable in place.
        getResult(delegate)?.let { apply(view, it) }
    }

    open fun apply(view: View, newDrawable: Drawable) {
        // Only an ImageView gets the image; every other view type gets a background.
        if (view is ImageView) view.setImageDrawable(newDrawable) else view.background = newDrawable
    }
}
