package com.valdetra.launcher

import android.app.WallpaperManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Records the system wallpaper set. Robolectric's own shadow needs a class API 35 lacks, so every test
 * takes this one (robolectric.properties).
 */
@Implements(WallpaperManager::class)
class RecordingWallpaperManager {
    @Implementation
    fun setResource(resid: Int, which: Int): Int = 1.also { set += resid }

    companion object {
        /**
         * Copy-on-write because the wallpaper is set on a worker thread while the test reads the
         * list.
         */
        val set = CopyOnWriteArrayList<Int>()
    }
}
