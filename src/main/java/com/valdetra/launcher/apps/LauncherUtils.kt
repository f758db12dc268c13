/*
 * Launch helpers: launchApp starts an intent from any context, and getAppMetaData builds one
 * launcher entry for a package. An optional filter can replace that entry's title and icon.
 */
package com.valdetra.launcher.apps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Process
import android.util.DisplayMetrics
import android.view.View

import com.valdetra.launcher.LauncherModel
import com.valdetra.utils.ActivityUtils

import java.util.function.Consumer

object LauncherUtils {

    fun launchApp(context: Context, intent: Intent) {
        // Outside an activity there is no task to start into, so NEW_TASK is added; this changes
        // the caller's own intent.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The entry of the package's first launcher activity, built as LauncherModel builds its apps;
     * null when the package has none.
     */
    fun getAppMetaData(
        launcherApps: LauncherApps, packageName: String, filter: LauncherModel.Filter?
    ): AppMetaData? {
        // Only the first activity for the current user counts; an empty list gives null.
        val info = launcherApps.getActivityList(packageName, Process.myUserHandle()).firstOrNull()
            ?: return null
        val componentName = info.componentName
        val intent = Intent(Intent.ACTION_MAIN).setComponent(componentName)
            .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Badged icon at xhigh density, used as is when the filter has no replacement.
        val icon = info.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
        // The view callback always starts this component. The context callback prefers the
        // package's current launch intent and falls back to this one.
        return AppMetaData(
            filter?.fixTitle(componentName) ?: info.label.toString(), componentName,
            filter?.fixIcon(componentName, icon) ?: icon,
            Consumer<View> { view -> ActivityUtils.startActivitySafely(view, intent) },
            Consumer<Context> { context ->
                launchApp(context, context.packageManager.getLaunchIntentForPackage(packageName) ?: intent)
            }
        )
    }
}
