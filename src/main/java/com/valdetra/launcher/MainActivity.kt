/*
 * Runs the home screen. It hosts a fragment container and a full-screen wallpaper ImageSwitcher,
 * sends back presses and home intents to the hosted BaseFragment, and copies the view model's
 * wallpaper drawable into the switcher. On first launch it sets the bundled default drawable as
 * the system wallpaper, using a short-lived background thread. A main-thread handler flips
 * alreadyOnHome through delayed runnables posted from onPause and onResume, so that a HOME intent
 * arriving while home is already showing makes the host fragment step back.
 */
package com.valdetra.launcher

import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope

import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher.style.IGoApps

import syu.base.BaseFragment
import syu.reflex.ReflexMethod

class MainActivity : AppCompatActivity(), ViewSwitcher.ViewFactory {

    private val wallpaperManager : WallpaperManager by lazy {
        WallpaperManager.getInstance(this)
    }
    private val appModel:AppViewModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(AppViewModel::class.java)
    }

    var isHostTop: Boolean = false
    var mWallpaper: ImageSwitcher? = null
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences(LauncherApplication.NAME_SP, MODE_PRIVATE)
    }

    /**
     * True while the activity counts as settled on screen; onNewIntent reads it to decide whether
     * a HOME intent should step the host fragment back.
     */
    var alreadyOnHome :Boolean = true
    private val mH: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * onPause and onResume post and cancel these in pairs, so a pause followed by a resume within
     * 80 ms never clears the flag.
     */
    private val resum = Runnable {
        alreadyOnHome = true
    }
    private val pause = Runnable {
        alreadyOnHome = false
    }

    /**
     * Overrides the display metrics in place on every resource lookup: density 1.0, scaledDensity
     * 1.25 and the default 160 dpi. As a result 1 dp equals 1 px on any panel, and 20 sp text
     * renders at 25 px.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        resources.displayMetrics.apply {
            if (densityDpi != DisplayMetrics.DENSITY_DEFAULT ||density !=1.0f || scaledDensity != 1.25f) {
                density = 1.0f
                scaledDensity = 1.25f
                densityDpi = DisplayMetrics.DENSITY_DEFAULT
            }
        }
        return resources
    }

    /**
     * The bundle is cleared before and after super, so the fragment and view state that super adds
     * is dropped and a recreated activity starts without restored fragments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.clear()
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("Home", "MainActivity --->>> onCreate  this: $this  ")
        setContentView(R.layout.activity_main)
        // Content is laid out behind transparent status and navigation bars; the translucent flags
        // must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for the transparent colours to
        // take effect.
        with(window) {
            clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Calls the hidden NotificationManager method by reflection to grant notification listener
        // access to this package's MediaManager component.
        ReflexMethod("setNotificationListenerAccessGranted").setupClass(NotificationManager::class.java).target(notificationManager).params(
            ComponentName(
                packageName, MediaManager::class.java.canonicalName),
            true).call<Any?>()

        // Checks 150 ms later whether the grant took effect; if this package is still not an
        // enabled listener, it opens the system listener settings.
        mH.postDelayed({
            if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)) {openNotificationAccess()}
        },150)

        // The activity is the factory, so makeView supplies the two ImageViews the switcher
        // alternates between.
        mWallpaper = findViewById<ImageSwitcher>(R.id.home_wallpaper)?.apply { setFactory(this@MainActivity) }

        // SET_WALLPAPER defaults to true and is committed as false before the work starts, so this
        // runs only until that flag is stored. The preview shows at once, while the system
        // wallpaper is written on a one-off thread.
        if (sharedPreferences.getBoolean(LauncherApplication.SET_WALLPAPER, true)) {
            sharedPreferences.edit().putBoolean(LauncherApplication.SET_WALLPAPER, false).commit()
            val id =
                resources.getIdentifier("wallpaper_def", "drawable", packageName)
            mWallpaper?.setImageResource(id)
            val handlerThread = HandlerThread("setWall")
            handlerThread.start()
            Handler(handlerThread.looper).postDelayed({
                wallpaperManager.setResource(id)
                handlerThread.quitSafely()
            },100)
        }

        // Bound to this activity's lifecycle, so updates arrive only while it is started and the
        // observer is dropped on destroy.
        appModel.mWallPaperDrawable.observe(this){
            mWallpaper?.setImageDrawable(it)
        }

        // A "com.valdetra.home" action opens the app list only if the host fragment supports it,
        // once started: the host's views do not exist during onCreate.
        intent?.run { if (action == "com.valdetra.home") lifecycleScope.launchWhenStarted { (findHost() as? IGoApps)?.gotoApps() } }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // This action returns early: it may open the app list but never triggers the back step
        // below.
        if (intent?.action == "com.valdetra.home") {
            (findHost() as? IGoApps)?.gotoApps()
            return
        }
        // Returning from another app leaves the flag false, because onUserLeaveHint cleared it or
        // the pause lasted over 80 ms. That return therefore does not also step the fragment back.
        if (alreadyOnHome && intent?.categories?.contains(Intent.CATEGORY_HOME) == true) findHost()?.onBackPressed()
    }

    /**
     * The host fragment gets the first chance; the activity's default handling runs only when it
     * returns false.
     */
    override fun onBackPressed() {
        findHost()?.run { if (onBackPressed()) return }
        super.onBackPressed()

    }

    override fun onPause() {
        Log.e("Home", "MainActivity --->>> onPause  this: $this")
        mH.removeCallbacks(resum)
        mH.postDelayed(pause,80)
        super.onPause()
    }

    override fun onResume() {
        Log.e("Home", "MainActivity --->>> onResume  this: $this")
        mH.removeCallbacks(pause)
        if(alreadyOnHome)mH.postDelayed(resum,200)
        super.onResume()
        alreadyOnHome = true
    }

    override fun onDestroy() {
        mH.removeCallbacks(resum)
        mH.removeCallbacks(pause)
        Log.e("Home", "MainActivity --->>> onDestroy  this: $this")
        super.onDestroy()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        alreadyOnHome = false

    }

    /**
     * Each switcher child fills its frame with the image stretched by FIT_XY, and black shows
     * wherever the drawable is transparent or not yet set.
     */
    override fun makeView(): View? {
        return ImageView(this).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
    }

    fun startWallpaperActivity() {
        startActivityForResult(
            Intent(this, WallpaperActivity::class.java),
            10001
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns null when the container is empty or holds something other than a BaseFragment, which
     * turns every caller's call into a no-op.
     */
    private fun findHost(): BaseFragment? = supportFragmentManager.findFragmentById(R.id.host_fragment) as? BaseFragment

    fun hiddeBackground(hidde: Boolean) {
        mWallpaper?.visibility = if (hidde) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun openNotificationAccess() {
            this.startActivity(Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

}
