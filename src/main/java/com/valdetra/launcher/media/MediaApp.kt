package com.valdetra.launcher.media

import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import com.valdetra.utils.Utils

@Keep
data class MediaApp(var packageName: String="",var appIcon:Drawable?=null,var appTitle:String?=""){

    /**
     * Two MediaApps are equal when their package names match; icon and title are ignored, by the
     * hash too.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MediaApp){
            Utils.equals(other.packageName,packageName);
        }else{
            super.equals(other)
        }
    }

    override fun hashCode(): Int = packageName.hashCode()

    /**
     * Needs a non-empty package name and a title that is neither null nor empty.
     */
    fun isValid():Boolean{
        return packageName.isNotEmpty()&&!appTitle.isNullOrEmpty()
    }

    override fun toString(): String {
        return "MediaApp: $packageName,appTitle${appTitle}, "
    }
}
