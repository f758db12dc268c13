/*
 * Installs at most one process-wide crash logger: getInstance builds the handler on the
 * application context and makes it the thread default. The handler captures whichever default was
 * set before it, so install order decides the chain. On a crash it logs to logcat, then writes one
 * text file named by the local time to the second. Any failure while writing is caught, so the
 * chain still continues.
 */
package com.valdetra.crash

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Process-wide uncaught exception handler: writes each crash (thread, app and device, stack) to
 * files/crash/ and then hands it to the previous handler, so the process still ends as usual.
 */
class CrashHandler private constructor(private val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Read at construction, so this is the default installed before getInstance ran; when null,
     * nothing further is called after the log.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e(TAG, "uncaught exception in ${t.name}", e)
        try {
            val time = Date()
            // A null versionName prints as "null"; a failing lookup lands in the catch below and
            // skips the file.
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            // The mkdirs result is ignored; if the directory is missing, writeText throws and the
            // catch takes it.
            val dir = File(context.filesDir, "crash").apply { mkdirs() }
            File(dir, "crash-${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(time)}.log").writeText(
                "time: $time\nthread: ${t.name}\napp: ${context.packageName} $version\n" +
                        "device: ${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})\n\n" +
                        Log.getStackTraceString(e)
            )
        } catch (ex: Exception) {
            Log.e(TAG, "crash log not written", ex)
        }
        // Called last and outside the try, so the earlier handler runs even when writing failed.
        previous?.uncaughtException(t, e)
    }

    companion object {
        private const val TAG = "CrashHandler"
        private var instance: CrashHandler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CrashHandler = instance ?: CrashHandler(
            context.applicationContext ?: context
        ).also {
            instance = it
            // This replaces the process default; the constructor has already saved the one it
            // replaces.
            Thread.setDefaultUncaughtExceptionHandler(it)
        }
    }
}
