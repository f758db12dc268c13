/*
 * The View and package-name overloads both lead into the Context overload, which is the only one
 * that catches failures. The package variant first asks the package manager for the app's launch
 * intent.
 */
package com.valdetra.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

/**
 * Starts activities without letting a missing or forbidden one crash the launcher; false when
 * nothing was started.
 */
object ActivityUtils {

    fun startActivitySafely(view: View, intent: Intent): Boolean = startActivitySafely(view.context, intent)

    fun startActivitySafely(context: Context, packageName: String): Boolean {
        // A package that is not installed or has no launcher entry gives no intent, so false is
        // returned before anything starts.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return false
        // NEW_TASK is needed to start an activity from a context that is not an activity, such as
        // the application context.
        return startActivitySafely(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun startActivitySafely(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Log.e("ActivityUtils", "no activity for $intent")
        false
    } catch (e: SecurityException) {
        Log.e("ActivityUtils", "not allowed to start $intent")
        false
    }
}
