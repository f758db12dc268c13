/*
 * getDrawable and getColor each pass a getter into the shared find, which tries the name in the
 * skin, then in the app, and then the fallback id. entryName turns an app resource id back into
 * the name used for the skin lookup.
 */
package qin.skin

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable

/**
 * Resolves a resource by name in the skin's resources, then in the app's own, then falls back to
 * the app resource defId; null when none exists.
 */
class SkinDelegate(context: Context, private val skinResources: Resources, private val skinPackage: String) {
    private val appResources: Resources = context.resources
    private val appPackage: String = context.packageName

    private fun <V> find(name: String?, type: String, defId: Int, get: (Resources, Int) -> V): V? {
        if (name != null) {
            // If the skin package is the app itself, both entries are the same and the second
            // search repeats the first.
            for ((res, pkg) in listOf(skinResources to skinPackage, appResources to appPackage)) {
                // getIdentifier gives 0 when pkg has no resource of that name and type.
                val id = res.getIdentifier(name, type, pkg)
                // If an id exists but its value cannot be loaded, the search goes on to the next
                // source and does not fail.
                if (id != 0) try {
                    return get(res, id)
                } catch (e: Resources.NotFoundException) {
                }
            }
        }
        // A defId of 0 means there is no fallback, so an unresolved name gives null.
        return if (defId == 0) null else try {
            get(appResources, defId)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

    fun getDrawable(name: String?, type: String = "drawable", defId: Int = 0): Drawable? =
        find(name, type, defId) { res, id -> res.getDrawable(id, null) }

    /**
     * The result is a nullable Int, so null marks a missing colour, which 0 could not.
     */
    fun getColor(name: String?, type: String = "color", defId: Int = 0): Int? =
        find(name, type, defId) { res, id -> res.getColor(id, null) }

    internal fun entryName(id: Int): String? = try {
        appResources.getResourceEntryName(id)
    } catch (e: Resources.NotFoundException) {
        null
    }
}
