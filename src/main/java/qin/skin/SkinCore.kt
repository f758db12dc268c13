package qin.skin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import qin.skin.item.attr.base.SimpleSkinAttr
import qin.skin.lisenter.OnSkinAttrLoadedCompletedListener

/**
 * Keeps the active skin and the views whose skin attributes are re-applied on each skin load.
 * Views are held strongly until removed.
 */
class SkinCore(context: Context) {
    /**
     * The application context keeps this long-lived core from holding an Activity; the given
     * context is used only when there is none.
     */
    private val context: Context = context.applicationContext ?: context
    private val attrs = mutableListOf<Pair<View, SimpleSkinAttr<*>>>()
    private val listeners = mutableListOf<OnSkinAttrLoadedCompletedListener>()

    var skinDelegate: SkinDelegate =
        SkinDelegate(this.context, this.context.resources, this.context.packageName)
        private set

    fun addSkinAttr(view: View, attr: SimpleSkinAttr<*>) {
        // A view and attr pair, compared by identity, is registered only once.
        if (attrs.none { it.first === view && it.second === attr }) attrs.add(view to attr)
    }

    fun removeSkinAttr(view: View, attr: SimpleSkinAttr<*>) {
        attrs.removeAll { it.first === view && it.second === attr }
    }

    /**
     * owner is the registering component; the listener stays until the process ends.
     */
    fun addOnSkinAttrLoadedCompletedListener(
        owner: Context, listener: OnSkinAttrLoadedCompletedListener
    ): SkinCore {
        if (!listeners.contains(listener)) listeners.add(listener)
        return this
    }

    /**
     * Makes skinPackage's resources the skin (the app's own when the package is missing), re-applies
     * every registered attribute and tells the listeners. Main thread only.
     */
    fun load(skinPackage: String = context.packageName) {
        // The app's own package skips the package lookup.
        val res = if (skinPackage == context.packageName) context.resources else try {
            context.packageManager.getResourcesForApplication(skinPackage)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // A missing skin package falls back to the app's resources, so the skin is reset rather
        // than left on the old one.
        skinDelegate = if (res == null) SkinDelegate(context, context.resources, context.packageName)
        else SkinDelegate(context, res, skinPackage)
        // Iterates copies, so an apply or a listener can add or remove entries without a
        // concurrent modification error.
        attrs.toList().forEach { (view, attr) -> attr.apply(view, skinDelegate) }
        listeners.toList().forEach { it.onCompleted(skinDelegate) }
    }

    companion object {
        lateinit var me: SkinCore

        /**
         * Creates the global core; its first skin load runs on the main thread once the caller
         * has registered its listeners.
         */
        fun initialize(context: Context): SkinCore {
            // Calling again replaces the core; the old core's views and listeners are not carried
            // over.
            me = SkinCore(context)
            val core = me
            // Posted rather than run now, so listeners added right after initialize see the first
            // load.
            Handler(Looper.getMainLooper()).post { core.load() }
            return core
        }

        fun skinCore(): SkinCore = me
    }
}
