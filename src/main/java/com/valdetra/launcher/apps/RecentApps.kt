package com.valdetra.launcher.apps

/**
 * Senders and the page must use this same key for a refresh to arrive.
 */
object RecentApps {
    /** Fragment-result key on which the recent-apps page listens for refresh requests. */
    const val UPDATE_ACTION = "com.valdetra.launcher.apps.RecentApps.UPDATE"
}
