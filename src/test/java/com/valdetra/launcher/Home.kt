package com.valdetra.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Process
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valdetra.launcher.style.StyleModel
import com.valdetra.manger.AutoManager
import com.valdetra.remote.Message
import com.valdetra.remote.ModuleManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** Test helper: starts the application and MainActivity as Android does, and plays the car's side. */
object Home {
    /**
     * Holds every controller launched here so stop can end them all.
     */
    private val started = mutableListOf<ActivityController<MainActivity>>()

    fun start(intent: Intent? = null): MainActivity = launch(intent).get()

    /** Starts MainActivity and hands back its controller. */
    fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it; idle() }

    /** Ends the activities started here, shows the pip window again and hides its list: they all observe the static StyleModel. */
    fun stop() {
        // Pause, then stop, then destroy: the order in which Android ends an activity.
        started.forEach { it.pause().stop().destroy() }
        started.clear()
        StyleModel.pipWindowShowing.value = true
        StyleModel.pipOverlayShowing.value = false
    }

    /** Runs the main looper, then lets [ms] pass on it. */
    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        // idleFor moves the main looper's clock on by ms and runs whatever becomes due on the way.
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Lets [ms] pass on the main looper and runs what the worker threads have due. */
    fun settle(ms: Long = 400) = repeat(3) {
        // Three rounds, because main-thread work can hand work to a worker that posts back to the
        // main thread, and one pass would leave that reply unrun.
        idle(ms)
        idleWorkers()
        idle()
    }

    /**
     * Installs a launchable app [pkg]; with [inPackageManager] false only the launcher's activity
     * list holds it, as when it is uninstalled while the list loads.
     */
    fun install(pkg: String, inPackageManager: Boolean = true): ComponentName {
        val app = RuntimeEnvironment.getApplication()
        // The activity is always named "<pkg>.Main"; install("com.a") gives com.a/com.a.Main.
        val cn = ComponentName(pkg, "$pkg.Main")
        val appInfo = ApplicationInfo().apply { packageName = pkg }
        val info = ActivityInfo().apply {
            packageName = pkg; name = cn.className; applicationInfo = appInfo; exported = true
        }
        if (inPackageManager) {
            // With the MAIN and LAUNCHER filter, queries for launchable activities find the app.
            shadowOf(app.packageManager).addOrUpdateActivity(info)
            shadowOf(app.packageManager).addIntentFilterForActivity(cn,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // The constructor is reached by reflection, built from the internal form that wraps info
        // for this user.
        val launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, LauncherActivityInfoInternal(info, null, Process.myUserHandle())))
        // The launcher's list reads LauncherApps, so it holds the app even when inPackageManager
        // is false.
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), launcherInfo)
        return cn
    }

    /** Waits until every worker looper has run what it was handed. */
    fun idleWorkers() = ShadowLooper.getAllLoopers()
        .filter { it != Looper.getMainLooper() && it.thread.isAlive }.forEach { shadowOf(it).idle() }

    /**
     * A getter: every use asks AutoManager again.
     */
    val car: ModuleManager get() = AutoManager.requestInstance().manager

    /** The car sends a message of [module], as its system service would. */
    fun send(module: Int, code: Int, vararg ints: Int, strs: Array<String> = arrayOf(), flts: FloatArray = FloatArray(0)) {
        car.deliver(Message(module, code, ints, flts, strs))
        // After idle, the main-thread handlers of the message have run before send returns.
        idle()
    }

    /** Every fragment added under [fm], depth first. */
    fun fragments(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + if (it.isAdded) fragments(it.childFragmentManager) else emptyList() }

    inline fun <reified F : Fragment> MainActivity.find(): F =
        fragments(supportFragmentManager).filterIsInstance<F>().first()

    /**
     * Idles so work posted by the click has run when click returns.
     */
    fun View.click() { performClick(); idle() }

    /** The text of the TextView [id] under this view. */
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
