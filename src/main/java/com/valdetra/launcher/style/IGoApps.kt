package com.valdetra.launcher.style

/**
 * A host that can switch to its app list page.
 */
interface IGoApps {
    fun gotoApps()
}
