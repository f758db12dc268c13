package com.valdetra.launcher.apps

import android.content.ComponentName

/**
 * Copies the map's values once; later map changes do not reach the list.
 */
class LaunchAppInfo(launchables: Map<ComponentName, AppMetaData>) {
    val launchableComponentsList: List<AppMetaData> = ArrayList(launchables.values)
}
