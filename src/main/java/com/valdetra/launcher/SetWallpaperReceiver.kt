/*
 * Resets the system wallpaper to the bundled default drawable when a launcher-choose broadcast
 * names this package in its msg extra. The write runs 300 ms later on a dedicated HandlerThread,
 * which quits after that single task so the wallpaper write stays off the main thread.
 */
package com.valdetra.launcher

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread

class SetWallpaperReceiver :BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val msg = intent.getStringExtra("msg")
        if (action == "android.intent.LAUNCHER.LauncherChoose" && msg == context.packageName) {
            val wallpaperManager = WallpaperManager.getInstance(context)
            val handlerThread = HandlerThread("setWall")
            handlerThread.start()
            Handler(handlerThread.looper).postDelayed({
                wallpaperManager.setResource(context.resources.getIdentifier("wallpaper_def", "drawable", context.packageName))
                handlerThread.quitSafely()
            },300)
        }
    }
}
