/*
 * Builds three app lists on a background handler thread and hands each one to its listeners on the
 * main thread: launchable activities, recently used apps and picture-in-picture candidates.
 * start() schedules a load and registers this object as a receiver for package and configuration
 * broadcasts. Every broadcast, every skin-load completion and every hide-list change goes through
 * update(), which debounces the work into the single runnable mGetApps. That runnable fills
 * recentApps first, then allApps, then queues the pip list. The optional Filter can hide packages
 * and override titles and icons in every list the model builds.
 */
package com.valdetra.launcher

import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.util.DisplayMetrics
import android.view.View

import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.apps.LastTimeUsedComparator
import com.valdetra.launcher.apps.LaunchAppInfo
import com.valdetra.launcher.apps.LauncherUtils
import com.valdetra.utils.ActivityUtils

import java.util.Collections
import java.util.function.Consumer

import qin.skin.SkinDelegate
import qin.skin.lisenter.OnSkinAttrLoadedCompletedListener

import syu.base.PipWindow

/**
 * mFilter applies to all lists built here, and recentAppsMax caps how many recent apps
 * getMostRecentApps returns.
 */
class LauncherModel(
    val context: Context, private var mFilter: Filter? = null,
    val recentAppsMax: Int = 2
) :
    BroadcastReceiver(), OnSkinAttrLoadedCompletedListener {

    var pipWindow: PipWindow? = null
    /**
     * Doubles as the registration marker: non-null means the receiver is registered. After start()
     * it holds only the configuration filter.
     */
    var filter: IntentFilter? = null

    /**
     * Resolved lazily, so the usage-stats service is first fetched on the worker thread, during
     * the first recent-apps query.
     */
    private val mUsageStatsManager: UsageStatsManager by lazy {
        context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
    }

    val mLauncherApps: LauncherApps by lazy {
        context.getSystemService(LauncherApps::class.java)
    }

    /**
     * These lists are reassigned on the worker thread and read by listeners on the main thread.
     * The model replaces each list rather than changing it in place.
     */
    var allApps: List<AppMetaData> = mutableListOf()
    var recentApps: List<AppMetaData> = mutableListOf()
    var pipApps: List<AppMetaData> = mutableListOf()
    var hideApps: List<String>? = null

    /**
     * The register methods below skip a listener that is already present, so a repeated register
     * never causes double notifications.
     */
    private val allAppsChangedListeners = mutableListOf<OnAppsChangedListener>()
    private val recentAppsChangedListeners = mutableListOf<OnAppsChangedListener>()
    private val pipAppsChangedListeners = mutableListOf<OnAppsChangedListener>()

    // Listeners are notified on the main thread; app lists are loaded on workHandler's background thread.
    var mHandler = Handler(Looper.getMainLooper())
    /**
     * The worker thread is created and started on first use, by update() or by one of the post
     * methods.
     */
    private val workHandler by lazy {
        val worker = HandlerThread("launcher-model")
        worker.start()
        Handler(worker.looper)
    }

    /**
     * Runs on workHandler. Each list is computed and then published through mHandler before the
     * next list is computed.
     */
    private val mGetApps = object : Runnable {
        override fun run() {
            recentApps = getMostRecentApps(context, recentAppsMax)

            // The posted lambda reads recentApps when it runs, not when it is posted. If a later
            // load reassigns the field first, listeners get the newer list.
            mHandler.post {
                for (listener: OnAppsChangedListener in recentAppsChangedListeners) {
                    listener.onChanged(recentApps)
                }
            }

            val launchAppInfo = getLauncherApps(mLauncherApps, context)
            allApps = launchAppInfo.launchableComponentsList

            mHandler.post {
                for (listener: OnAppsChangedListener in allAppsChangedListeners) {
                    listener.onChanged(allApps)
                }
            }

            // Enqueued on the same worker looper, so the pip query runs only after this runnable
            // returns.
            postUpdatePips()
        }
    }

    /**
     * update() runs before the guard, so calling start() again still refreshes the lists without
     * registering twice.
     */
    fun start() {
        update()
        if (filter != null) return

        filter = IntentFilter()
        filter?.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter?.addAction(Intent.ACTION_PACKAGE_CHANGED)
        filter?.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter?.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter?.addDataScheme("package")
        context.registerReceiver(this, filter)

        // Replacing the field does not undo the package registration. The same receiver stays
        // registered under both filters.
        filter = IntentFilter()
        filter?.addAction(Intent.ACTION_CONFIGURATION_CHANGED)
        context.registerReceiver(this, filter)
    }

    fun end() {
        if (filter == null) return
        // One unregister call removes this receiver for both filters registered in start; a null
        // filter lets the next start register them again.
        context.unregisterReceiver(this)
        filter = null
    }

    /**
     * Calls the new listener back right away on the caller's thread with the current allApps,
     * which is empty until the first load finishes.
     */
    fun registerOnAppsChangedListenerForAllApps(listener: OnAppsChangedListener) {
        if (allAppsChangedListeners.contains(listener)) return
        allAppsChangedListeners.add(listener)
        listener.onChanged(allApps)
    }

    fun unregisterOnAppsChangedListenerForAllApps(listener: OnAppsChangedListener) {
        if (allAppsChangedListeners.contains(listener).not()) return
        allAppsChangedListeners.remove(listener)
    }

    /**
     * Recent apps instead trigger a fresh query on the worker thread, and every recent-apps
     * listener is notified again, not just the new one.
     */
    fun registerOnAppsChangedListenerForRecentApps(listener: OnAppsChangedListener) {
        if (recentAppsChangedListeners.contains(listener)) return
        recentAppsChangedListeners.add(listener)
        postUpdateRecent()
    }

    fun unregisterOnAppsChangedListenerForRecentApps(listener: OnAppsChangedListener) {
        if (recentAppsChangedListeners.contains(listener).not()) return
        recentAppsChangedListeners.remove(listener)
    }

    fun registerOnAppsChangedListenerForPipApps(listener: OnAppsChangedListener) {
        if (pipAppsChangedListeners.contains(listener)) return
        pipAppsChangedListeners.add(listener)
        postUpdatePips()
    }

    fun unregisterOnAppsChangedListenerForPipApps(listener: OnAppsChangedListener) {
        if (pipAppsChangedListeners.contains(listener).not()) return
        pipAppsChangedListeners.remove(listener)
    }

    /**
     * The intent is ignored. Any matched package or configuration broadcast causes a full reload.
     */
    override fun onReceive(context: Context, intent: Intent) {
        update()
    }

    /**
     * Debounces the reload. For example, three broadcasts arriving 50 ms apart cancel each other's
     * pending run, leaving one load about 200 ms after the last broadcast.
     */
    private fun update() {
        workHandler.removeCallbacks(mGetApps)
        workHandler.postDelayed(mGetApps, 200)
    }

    /**
     * Not debounced: each call queues its own query and its own notification.
     */
    fun postUpdateRecent() {
        workHandler.post {
            recentApps = getMostRecentApps(context, recentAppsMax)

            mHandler.post {
                for (listener: OnAppsChangedListener in recentAppsChangedListeners) {
                    listener.onChanged(recentApps)
                }
            }
        }
    }

    fun postUpdatePips() {
        workHandler.post {
            pipApps = getBestPipApps(context, filter = LauncherConstant.pipfilter)

            mHandler.post {
                for (listener: OnAppsChangedListener in pipAppsChangedListeners) {
                    listener.onChanged(pipApps)
                }
            }
        }
    }

    /**
     * Lists the activities for the current user and keeps those outside this package that are
     * neither in hideApps nor hidden by mFilter. It then wraps each one in AppMetaData with an
     * explicit launcher intent and a system-app flag.
     */
    private fun getLauncherApps(launcherApps: LauncherApps, context: Context): LaunchAppInfo {
        val launchableComponentsList =
            launcherApps.getActivityList(null, Process.myUserHandle())
        val components: MutableMap<ComponentName, AppMetaData> =
            HashMap(launchableComponentsList.size)
        launchableComponentsList.filter { context.packageName != it.componentName.packageName }
            .forEach { info: LauncherActivityInfo ->
                val componentName = info.componentName
                val packageName = componentName.packageName
                // A null hideApps or a null mFilter counts as "not hidden", so with neither set
                // every other package is shown.
                val shown = hideApps?.contains(packageName) != true
                        && mFilter?.hiddeApp(packageName) != true
                if (shown.not()) return@forEach
                val intent = Intent(Intent.ACTION_MAIN)
                intent.component = componentName
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If the package has disappeared, the lookup fails and pi becomes null, so flags
                // fall to 0 and the app is treated as non-system.
                val pi = try {
                    context.applicationContext.packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                val flags = pi?.applicationInfo?.flags ?: 0
                // An app counts as system if it is a preinstalled system app or an updated one.
                val systemApp = (flags and ApplicationInfo.FLAG_SYSTEM) != 0 ||
                        (flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                val icon = info.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
                // A null title from the filter, or no filter at all, falls back to the activity
                // label. Icons follow the same rule.
                val name = mFilter?.fixTitle(componentName) ?: info.label.toString()
                val modelifyIcon = mFilter?.fixIcon(componentName, icon) ?: icon

                //Open the app.
                val clickListener = Consumer<View> { view ->
                    ActivityUtils.startActivitySafely(view, intent)
                }
                // Launch through the package's launch intent, falling back to the explicit one.
                val longClickListener = Consumer<Context> { context ->
                    val launch: Intent =
                        context.packageManager.getLaunchIntentForPackage(packageName) ?: intent
                    LauncherUtils.launchApp(context, launch)
                }
                // Keyed by component, so if the same component shows up twice, the last entry
                // wins.
                components[componentName] = AppMetaData(
                    name, componentName, modelifyIcon,
                    clickListener, longClickListener, isSystemApp = systemApp
                )
            }
        return LaunchAppInfo(components)
    }

    /**
     * Goes through the last week of usage stats and returns up to mRecentAppsSize apps. It skips
     * this package, filtered packages, apps with no foreground time and packages without a
     * launcher intent.
     */
    private fun getMostRecentApps(context: Context, mRecentAppsSize: Int): ArrayList<AppMetaData> {
        val infos: ArrayList<AppMetaData> = ArrayList()
        // The window is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an Int before it is
        // subtracted from the Long time.
        val stats = mUsageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_WEEKLY, System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7,
            System.currentTimeMillis()
        )

        if (stats.isEmpty()) {
            return infos
        }

        // The scan order comes entirely from LastTimeUsedComparator.
        Collections.sort(stats, LastTimeUsedComparator())

        val size = stats.size
        // For example, with mRecentAppsSize 2 and 5 stats, the loop stops once 2 apps are added or
        // all 5 stats have been scanned, whichever comes first.
        val pkgCount = mRecentAppsSize.coerceAtMost(size)
        var added = 0
        var pkgUsed = 0

        while (added < pkgCount && pkgUsed < size) {
            val stat = stats[pkgUsed++]
            if (stat.packageName == context.packageName) {
                continue
            }

            if (mFilter?.hiddeApp(stat.packageName) == true) {
                continue
            }

            if (stat.totalTimeInForeground == 0L) {
                continue
            }

            val intent = context.packageManager.getLaunchIntentForPackage(stat.packageName)
            // The launch intent must exist and carry CATEGORY_LAUNCHER. Packages that only expose
            // other entry points are skipped.
            if (intent == null || intent.hasCategory(Intent.CATEGORY_LAUNCHER).not()) {
                continue
            }

            // If LauncherUtils finds no metadata for the package, the stat is skipped without
            // counting toward the limit.
            val appMetaData: AppMetaData =
                LauncherUtils.getAppMetaData(mLauncherApps, stat.packageName, mFilter)
                    ?: continue

            // The duplicate check relies on AppMetaData equality. A repeated app does not raise
            // added, so the scan goes on to fill the limit.
            if (infos.contains(appMetaData).not()) {
                infos.add(appMetaData)
                added++
            }
        }
        return infos
    }

    /**
     * Returns pip entries for the requested components in checkApps order, after dropping excluded
     * packages. Components with no matching launchable activity are dropped silently.
     */
    fun checkLastApps(
        checkApps: List<ComponentName>,
        filter: List<String>? = null
    ): ArrayList<AppMetaData> {
        val launchableComponentsList =
            mLauncherApps.getActivityList(null, Process.myUserHandle())
        val infos = arrayListOf<AppMetaData>()
        // A null filter excludes nothing. Otherwise a component is kept only if its package is not
        // in the list.
        checkApps.filter { filter?.contains(it.packageName)?.not() ?: true }
            .flatMap { componentName: ComponentName ->
                launchableComponentsList.filter { launcherActivityInfo ->
                    launcherActivityInfo.componentName == componentName
                }
            }
            .map { info: LauncherActivityInfo ->
                val componentName = info.componentName
                val icon: Drawable = info.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
                val name = mFilter?.fixTitle(componentName) ?: info.label.toString()
                val modelifyIcon = mFilter?.fixIcon(componentName, icon) ?: icon
                // The entry carries no click listener, only openPiP, which passes the package and
                // class name to the given window's replaceForWindow.
                val clickListener = Consumer<PipWindow> { pipWindow ->
                    pipWindow.replaceForWindow(
                        info.componentName.packageName,
                        info.componentName.className
                    )
                }
                // The result is collected by adding to infos as a side effect. The list returned
                // by map is discarded.
                infos.add(
                    AppMetaData(
                        name, componentName, modelifyIcon,
                        openPiP = clickListener
                    )
                )
            }
        return infos
    }

    /**
     * Returns pip entries for every launchable activity that passes the package exclusions, the
     * optional allow list checkApps and the optional deny list filter.
     */
    fun getBestPipApps(
        context: Context,
        checkApps: List<String>? = null,
        filter: List<String>? = null
    ): ArrayList<AppMetaData> {
        val launchableComponentsList =
            mLauncherApps.getActivityList(null, Process.myUserHandle())
        val infos = arrayListOf<AppMetaData>()
        // Skip this launcher and packages under the excluded prefixes.
        launchableComponentsList.filter {
            it.componentName.packageName.let { packageName ->
                context.packageName != packageName && !packageName.contains("com.valdetra.")
                        && !packageName.contains("com.fyt.") && !packageName.contains("com.lsec.")
            }
        }.filter {
            // Elvis binds tighter than &&, so this reads as (allowed, or no allow list) and (not
            // denied, or no deny list). For example, checkApps null with filter ["a"] keeps
            // everything except package "a".
            checkApps?.contains(it.componentName.packageName) ?: true &&
                    filter?.contains(it.componentName.packageName)?.not() ?: true
        }.map { info: LauncherActivityInfo ->
            val componentName = info.componentName
            val icon: Drawable = info.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
            val name = mFilter?.fixTitle(componentName) ?: info.label.toString()
            val modelifyIcon = mFilter?.fixIcon(componentName, icon) ?: icon
            val clickListener = Consumer<PipWindow> { pipWindow ->
                pipWindow.replaceForWindow(
                    info.componentName.packageName,
                    info.componentName.className
                )
            }
            infos.add(
                AppMetaData(
                    name, componentName, modelifyIcon,
                    openPiP = clickListener,
                )
            )
        }
        return infos
    }

    /**
     * A null checkApps skips the whole chain, so the result is an empty list. Otherwise the
     * entries follow checkApps order.
     */
    fun getBestApps(
        context: Context,
        checkApps: List<ComponentName>? = null
    ): ArrayList<AppMetaData> {
        val launchableComponentsList =
            mLauncherApps.getActivityList(null, Process.myUserHandle())
        val infos = arrayListOf<AppMetaData>()
        checkApps?.flatMap { componentName: ComponentName ->
            launchableComponentsList.filter { launcherActivityInfo ->
                launcherActivityInfo.componentName == componentName
            }
        }?.map { info: LauncherActivityInfo ->
            val componentName = info.componentName
            // An explicit main/launcher intent for the exact component, started in a new task.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = componentName
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val icon: Drawable = info.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
            val name = mFilter?.fixTitle(componentName) ?: info.label.toString()
            val modelifyIcon = mFilter?.fixIcon(componentName, icon) ?: icon

            //Open the app.
            val clickListener = Consumer<View> { view ->
                ActivityUtils.startActivitySafely(view, intent)
            }
            infos.add(
                AppMetaData(
                    name, componentName, modelifyIcon,
                    clickListener,
                )
            )
        }
        return infos
    }

    /**
     * A finished skin load triggers a reload, so titles and icons from the filter are resolved
     * again.
     */
    override fun onCompleted(delegate: SkinDelegate) {
        update()
    }

    /**
     * Replaces the hide list and schedules a debounced reload. Only getLauncherApps consults
     * hideApps.
     */
    fun updateHideApps(apps: List<String>) {
        hideApps = apps
        update()
    }

    /**
     * hiddeApp is checked both when building all apps and recent apps. fixTitle and fixIcon may
     * return null to keep the system label or icon.
     */
    interface Filter {
        fun hiddeApp(pkg: String): Boolean
        fun fixTitle(componentName: ComponentName): String?
        fun fixIcon(componentName: ComponentName, drawable: Drawable): Drawable?
    }

    /**
     * Called on the main thread with the new list after each load, and on registration as
     * described above.
     */
    interface OnAppsChangedListener {
        fun onChanged(apps: List<AppMetaData>)
    }
}
