package com.valdetra.launcher

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Xml
import androidx.annotation.XmlRes

import org.xmlpull.v1.XmlPullParser

import qin.skin.SkinCore

/**
 * Custom app icons from an xml of entries (attributes pkg, clazz, icon, resName). An entry without
 * clazz covers the whole package. Icons come from the current skin at call time, by resName (else
 * icon's name, else the package name with '.' as '_'), with icon as the fallback.
 */
class SkinIconFilter(context: Context, @XmlRes xml: Int) : LauncherModel.Filter {

    /**
     * An icon of 0 means the entry has no fallback drawable.
     */
    private class Entry(val resName: String, val icon: Int)

    private val entries = HashMap<String, Entry>()

    init {
        val parser = context.resources.getXml(xml)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags are read; a tag without pkg, such as the root, adds no entry.
            if (parser.eventType != XmlPullParser.START_TAG) continue
            val a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.Entry)
            val pkg = a.getString(R.styleable.Entry_pkg)
            if (pkg != null) {
                val icon = a.getResourceId(R.styleable.Entry_icon, 0)
                val resName = a.getString(R.styleable.Entry_resName)
                    ?: (if (icon != 0) context.resources.getResourceEntryName(icon) else pkg.replace('.', '_'))
                val clazz = a.getString(R.styleable.Entry_clazz)
                // A later entry with the same key replaces the earlier one.
                entries[if (clazz == null) pkg else "$pkg/$clazz"] = Entry(resName, icon)
            }
            // Recycled for every tag, including those without pkg.
            a.recycle()
        }
        parser.close()
    }

    /**
     * No app is hidden and no title changed by this filter.
     */
    override fun hiddeApp(pkg: String): Boolean = false

    override fun fixTitle(componentName: ComponentName): String? = null

    /**
     * An entry for the exact activity wins over one for its package; null keeps the given
     * drawable.
     */
    override fun fixIcon(componentName: ComponentName, drawable: Drawable): Drawable? {
        val entry = entries["${componentName.packageName}/${componentName.className}"]
            ?: entries[componentName.packageName] ?: return null
        return SkinCore.skinCore().skinDelegate.getDrawable(entry.resName, "drawable", entry.icon)
    }
}
