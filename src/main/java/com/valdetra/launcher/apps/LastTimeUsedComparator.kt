/*
 * Swaps the operands, so a larger lastTimeUsed sorts earlier; equal times compare as 0.
 */
package com.valdetra.launcher.apps

import android.app.usage.UsageStats

/** Most recently used first. */
class LastTimeUsedComparator : Comparator<UsageStats> {
    override fun compare(a: UsageStats, b: UsageStats) = b.lastTimeUsed.compareTo(a.lastTimeUsed)
}
