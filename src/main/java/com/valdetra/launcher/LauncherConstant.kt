package com.valdetra.launcher

/**
 * The list is empty, so only LauncherModel's own exclusions apply.
 */
object LauncherConstant {
    /** Packages never offered as picture-in-picture apps, beyond those LauncherModel excludes. */
    val pipfilter: List<String> = emptyList()
}
