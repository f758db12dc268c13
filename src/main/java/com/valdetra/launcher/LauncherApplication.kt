/*
 * Sets up the launcher's shared state when the application starts. It owns a background handler
 * thread, lazily built models and media presenters, and a private preferences file. onCreate
 * publishes the instance through the companion and initializes the crash, skin, webview and
 * vehicle subsystems. It then loads saved preferences into AppViewModel and keeps them saved
 * through forever-observers, debounces hidden-app updates onto the worker thread, and turns camera
 * video callbacks into activity flags. getResources forces one fixed display density for every
 * resource lookup.
 */
package com.valdetra.launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size

import androidx.lifecycle.MutableLiveData

import com.valdetra.crash.CrashHandler
import com.valdetra.hmi.WebviewPool
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.utils.MusicRes
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.vehicle.VehicleModel
import com.valdetra.manger.module.video.VideoAdapter
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter

import qin.skin.SkinCore

import syu.base.BaseApp

class LauncherApplication : BaseApp() {

    companion object {
        var mDisplayId = -1
        /**
         * Set at the start of onCreate; reading it earlier throws because it is lateinit.
         */
        lateinit var me: LauncherApplication

        const val NAME_SP = "CarLauncher"
        const val DEF_VEHICLE_COLOR = "vehicle_color"
        const val DEF_WALLPAPER = "wallpaper"
        const val SET_WALLPAPER = "set_paper"
        const val AUTO_PAGER = "autoPager"
    }

    val mTripManager by lazy {
        TripManager(this)
    }

    val mLauncherModel by lazy {
        // Constructed and started on first access, which in onCreate is the skin listener
        // registration, so the model is running before any observer below uses it.
        LauncherModel(this, SkinIconFilter(this, R.xml.custom_icons), 4).apply {
            start()
        }
    }

    val radioModel by lazy {
        viewModelProvider.get(RadioModel::class.java)
    }

    val mainModel by lazy {
        getViewModelProvider().get(MainModel::class.java)
    }

    val vehicleModel by lazy {
        getViewModelProvider().get(VehicleModel::class.java)
    }

    val appModel by lazy {
        getViewModelProvider().get(AppViewModel::class.java)
    }

    val musicPresenter by lazy {
        MediaPresenter(this, "com.valdetra.media.music.MusicService")
    }

    val onlinePresenter by lazy {
        MediaPresenter(this, "com.valdetra.media.online.OnlineRadioService")
    }

    private val sharedPreferences by lazy {
        getSharedPreferences(NAME_SP, Context.MODE_PRIVATE)
    }

    val pipApp = MutableLiveData<AppMetaData?>()

    val mLauncherApps by lazy {
        getSystemService(LauncherApps::class.java)
    }

    /**
     * Assigned in the instance initializer, so it exists before onCreate; its looper thread serves
     * the radio and music resource loaders and the hidden-app refresh.
     */
    internal val workHandler: Handler
    init {
        val thread = HandlerThread("app_task")
        thread.start()
        workHandler = Handler(thread.looper)
    }

    val defNavi: String
        get() {
            val string = mainModel.defNavi.value
            // Falls back to a built-in package name when the main model has no default navigation
            // app or an empty one.
            return if (string != null && string.isNotEmpty()) string else "com.autonavi.amapauto"

        }


    override fun onCreate() {
        super.onCreate()
        me = this

        CrashHandler.getInstance(this)

        SkinCore.initialize(this).addOnSkinAttrLoadedCompletedListener(this, mLauncherModel)

        WebviewPool.getMe(this)

        Log.e("Home","App onCreate : -- 001")
        val manager = AutoManager.createAutoManager(
            this,
            radio = true, music = true, vehicle = true, mcu = true, syu = true, video = true
        )

        RadioRes.initialize(this,workHandler)
        MusicRes.initialize(this,workHandler)

        // The values are posted, so the forever-observers registered next first receive the
        // defaults from AppViewModel's init and store them. When the posts run on the main thread,
        // the observers receive the saved values and store those again.
        appModel.mTripAutoPager.postValue(sharedPreferences.getBoolean(AUTO_PAGER, true))
        appModel.mVehicleColor.postValue(
            sharedPreferences.getInt(
                DEF_VEHICLE_COLOR,
                Color.parseColor("#FFDEDEDE")
            )
        )

        appModel.mTripAutoPager.observeForever { change ->
            val editor = sharedPreferences.edit()
            editor.putBoolean(AUTO_PAGER, change)
            editor.commit()
            editor.apply()
        }
        appModel.mVehicleColor.observeForever { color ->
            val editor = sharedPreferences.edit()
            editor.putInt(DEF_VEHICLE_COLOR, color)
            editor.commit()
            editor.apply()
        }

        // The launcher's own package is ignored, so mLastApp keeps the last other app that was on
        // top.
        mainModel.topApp.observeForever { packageName ->
            if (packageName != this@LauncherApplication.packageName) {
                appModel.mLastApp.postValue(packageName)
            }
        }

        mainModel.hideApps.observeForever {
            // Debounce: each change cancels the pending refresh and schedules it again 300 ms
            // later. For example, three changes 100 ms apart cause one refresh 300 ms after the
            // last.
            workHandler.removeCallbacks(handleHideApps)
            workHandler.postDelayed(handleHideApps, 300)
        }
        musicPresenter.registerOnPlayStateChangedListener(object : MediaPresenter.OnPlayStateChangedListener {
            override fun onChanged(isPlaying: Boolean, source: MediaSource?) {}
        })


        // The state of video 10 drives is360Active directly; video 16 sets the front flag, and
        // isDvrActive is the OR of the front and rear flags.
        manager.addVideoAdapter(VideoCallback(10) { change ->
            appModel.is360Active.postValue(change)
        })
        manager.addVideoAdapter(VideoCallback(16) { change ->
            hasFrontVideo = change
            appModel.isDvrActive.postValue(hasFrontVideo || hasRearVideo)
        })

        registerReceiver(wallpaperBroadcastReceiver, IntentFilter(Intent.ACTION_WALLPAPER_CHANGED))
    }

    private var hasFrontVideo = false
    private var hasRearVideo = false

    private val wallpaperBroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
            }
        }
    }

    private val handleHideApps: Runnable by lazy {
        Runnable {
            // Reads the list when it runs on the worker thread, not when it is scheduled, so the
            // latest value is applied; a null list is skipped.
            mainModel.hideApps.value?.let { list ->
                mLauncherModel.updateHideApps(list)
            }
        }
    }

    /**
     * videoReady reports true and videoInvalid reports false to the optional callback; with a null
     * callback only the log line runs.
     */
    class VideoCallback(videoId: Int, var callback: ((Boolean) -> Unit)? = null) : VideoAdapter(videoId) {
        override fun videoInvalid() {
            Log.e("Home", "===>videoInvalid videoId = ${getVideoId()}  id = ${getId()}")
            callback?.invoke(false)
        }

        override fun videoReady(videoFormat: Int, size: Size) {
            Log.e("Home", "===>videoReady id = ${getId()}  videoId = ${getVideoId()}  video format: $videoFormat")
            callback?.invoke(true)
        }
    }


    /**
     * Every caller gets metrics rewritten to density 1.0, scaledDensity 1.25 and densityDpi 160,
     * whatever the device reports. For example, on a 240 dpi screen a 100 dp view draws at 100 px
     * instead of 150 px, and text draws at 1.25 px per sp.
     */
    override fun getResources(): Resources {
        val res: Resources = super.getResources()
        val mDisplayMetrics = res.displayMetrics
        if (mDisplayMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) {
            if (mDisplayMetrics.density != 1.0f || mDisplayMetrics.scaledDensity != 1.25f) {
                mDisplayMetrics.density = 1.0f
                mDisplayMetrics.scaledDensity = 1.25f
                mDisplayMetrics.densityDpi = DisplayMetrics.DENSITY_DEFAULT
            }
        } else {
            mDisplayMetrics.density = 1.0f
            mDisplayMetrics.scaledDensity = 1.25f
            mDisplayMetrics.densityDpi = DisplayMetrics.DENSITY_DEFAULT
        }


        return res
    }

    fun getDrawableId(name: String): Int {
        // Returns 0 when this package has no drawable of that name.
        return resources.getIdentifier(name, "drawable", packageName)
    }

    interface UpdateIcon {
        fun onUpdate(icon: Bitmap)
    }

}
