package com.valdetra.launcher.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages over pre-built fragments, in list order. */
class FragmentPagerAdapter(private val fragments: List<Fragment>, activity: FragmentActivity) :
    FragmentStateAdapter(activity) {

    override fun getItemCount() = fragments.size

    /**
     * Returns the same instance each time, so the list owns the fragments.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]

    /**
     * null for an index outside the list, where createFragment would throw.
     */
    fun getFragment(position: Int): Fragment? = fragments.getOrNull(position)
}
