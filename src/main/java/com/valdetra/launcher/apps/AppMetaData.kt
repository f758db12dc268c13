/*
 * Holds what a launcher row needs: label, component, icon and launch callbacks. Only the name,
 * component, icon and view launch callback can change, through updateComponentName. The alternate
 * launch, system flag and picture-in-picture action stay as built. Equality and hash use only the
 * mutable component, so an entry in a hash set or map key must be taken out before
 * updateComponentName and put back after.
 */
package com.valdetra.launcher.apps

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View

import com.valdetra.launcher.LauncherApplication
import com.valdetra.utils.ActivityUtils

import java.util.function.Consumer

import syu.base.PipWindow

/**
 * One launchable entry; equal by component. A "NULL" display name marks an empty hot-seat slot.
 */
class AppMetaData(
    var mDisplayName: String,
    var componentName: ComponentName,
    var mIcon: Drawable?,
    var mLaunchCallback: Consumer<View>? = null,
    val mAlternateLaunchCallback: Consumer<Context>? = null,
    val isSystemApp: Boolean = false,
    val openPiP: Consumer<PipWindow>? = null
) {

    /**
     * Turns this entry into [componentName]: name, icon and launch follow it; ComponentName("NULL",
     * "NULL") gives the empty slot.
     */
    fun updateComponentName(componentName: ComponentName, icon: Drawable) {
        // Component and icon are set first, so the empty slot also keeps the icon passed in.
        this.componentName = componentName
        mIcon = icon
        if (componentName.packageName == "NULL") {
            mDisplayName = "NULL"
            // Callers that use ?.accept, such as the recent-apps row, then do nothing on a tap.
            mLaunchCallback = null
            return
        }
        val pm = LauncherApplication.me.packageManager
        // The activity's label, or its class name when getActivityInfo throws for an unknown
        // component.
        mDisplayName = runCatching { pm.getActivityInfo(componentName, 0).loadLabel(pm).toString() }
            .getOrDefault(componentName.className)
        val intent = Intent(Intent.ACTION_MAIN).setComponent(componentName)
            .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The intent is built once and captured, so each tap starts this same component.
        mLaunchCallback = Consumer { view -> ActivityUtils.startActivitySafely(view, intent) }
    }

    override fun equals(other: Any?) = other is AppMetaData && other.componentName == componentName

    override fun hashCode() = componentName.hashCode()

    override fun toString() = "AppMetaData($mDisplayName, $componentName)"
}
