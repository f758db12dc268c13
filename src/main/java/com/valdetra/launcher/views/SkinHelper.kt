/*
 * Forwards skin changes from the SkinCore to every registered SkinListener and looks up skinned
 * drawables and colours by resource name. Listeners sit in one list in the companion, shared by
 * all SkinHelper instances. The first View listener whose context is a MainActivity attaches a
 * single SimpleSkinAttr to a fresh View, and that attribute's apply calls apply on every listener
 * in the list. SkinListener's default methods go through the companion's single instance, and
 * clearAll empties the list and lets the attribute be attached again.
 */
package com.valdetra.launcher.views

import android.graphics.drawable.Drawable
import android.view.View
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.MainActivity
import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.SimpleSkinAttr

class SkinHelper{

    private val mSkinCore: SkinCore by lazy {
        SkinCore.skinCore()
    }

    fun addListener(skinListener: SkinListener){
        // Duplicate listeners are ignored; isAdd stays false until a View hosted in a MainActivity
        // registers, so non-View listeners alone never hook into the SkinCore.
        if (!SkinHelper.listener.contains(skinListener)) SkinHelper.listener.add(skinListener)
        if (!isAdd && skinListener is View){
            if (skinListener.context is MainActivity){
                mSkinCore.addSkinAttr(View(skinListener.context), mSkinAttr)
                isAdd = true
            }
        }
    }

    private val mSkinAttr = object : SimpleSkinAttr<SkinDelegate>(null, null, "drawable"){
        override fun getResult(delegate: SkinDelegate): SkinDelegate = delegate

        override fun apply(view: View, delegate: SkinDelegate) {
            SkinHelper.listener.forEach {
                it.apply()
            }
        }
    }

    /**
     * The lookup passes the name, the type "drawable" and the id that getDrawableId returns for
     * that name.
     */
    fun getDrawable(name : String): Drawable? = mSkinCore.skinDelegate.getDrawable(name, "drawable" ,
            LauncherApplication.me.getDrawableId(name))

    fun getDrawable(res: Int): Drawable? = mSkinCore.skinDelegate.getDrawable(getResourceName(res),
            "drawable", res)

    fun getColor(res: Int): Int? = mSkinCore.skinDelegate.getColor(getResourceName(res), "color", res)


    /**
     * Only the entry name is kept, so "pkg:drawable/icon" gives "icon", and lookups pass that bare
     * name with an explicit type.
     */
    fun getResourceName(resId: Int): String {
        val name = LauncherApplication.me.resources.getResourceName(resId)
        return name.substring(name.lastIndexOf("/") + 1, name.length)
    }

    companion object{
        private var instance = SkinHelper()

        internal var listener : MutableList<SkinListener> = mutableListOf()

        private var isAdd = false

        fun clearAll() {
            listener.clear()
            isAdd = false
        }
    }

    interface SkinListener{
        fun apply()

        fun getSkinDrawable(res: Int): Drawable? = instance.getDrawable(res)

        fun getSkinDrawable(name: String): Drawable? = instance.getDrawable(name)

        /**
         * A colour lookup that returns null comes back as 0.
         */
        fun getSkinColor(res: Int): Int = instance.getColor(res) ?: 0

        fun register(skinListener: SkinListener) = instance.addListener(skinListener)
    }

}
