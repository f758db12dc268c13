/*
 * Shows NegativeScreen and StyleHost1920 in a ViewPager2, starting on StyleHost1920 at index 1.
 * Scroll callbacks set MainActivity's isHostTop from whether index 1 is fully settled. Back
 * presses and gotoApps first return the pager to that index. They then forward the call to the
 * fragment the adapter reports there.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.base.FragmentPagerAdapter
import syu.base.BaseFragment
import syu.reflex.ReflexField

class StyleContainer1920x720 : BaseFragment(R.layout.auto_style_host_home_container), IGoApps {
    private var viewPage: ViewPager2? = null
    /**
     * With two pages, 1 is the last index; NegativeScreen is at index 0.
     */
    private val defScreen: Int = 1
    private val mFragments = arrayListOf<Fragment>(
        NegativeScreen(), StyleHost1920()
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPage = view.findViewById(R.id.viewPager)
        viewPage?.apply {
            adapter = FragmentPagerAdapter(mFragments, requireActivity())
        }
        (activity as? MainActivity)?.isHostTop = true
        viewPage?.setCurrentItem(defScreen, false)
        viewPage?.let {
            // Runs only when the viewpager_sensitivity_fix resource is true; otherwise the
            // RecyclerView defaults stay in place.
            if (resources.getBoolean(R.bool.viewpager_sensitivity_fix)) {
                //触摸敏感度
                val mRecyclerViewField = ReflexField(ViewPager2::class.java, "mRecyclerView")
                val recyclerView = mRecyclerViewField.getFieldValue(it) as RecyclerView?
                val touchSlopField = ReflexField(RecyclerView::class.java, "mTouchSlop")
                // The slop read through ReflexField defaults to 30 when null and is multiplied by
                // 3. A stored 24 becomes 72, so short drags are less likely to start a page
                // change.
                val mTouchSlop = (touchSlopField.getFieldValue(recyclerView) as Int? ?: 30)
                touchSlopField.setField(recyclerView, mTouchSlop * 3)

                //最小滑动速度
                val mMinFlingVelocityField = ReflexField(RecyclerView::class.java, "mMinFlingVelocity")
                // Fixed at 300 * 10 = 3000 regardless of the previous value, unlike the slop,
                // which is scaled.
                mMinFlingVelocityField.setField(recyclerView, 300 * 10)
            }
        }

        viewPage?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                (activity as? MainActivity)?.isHostTop = position == defScreen && positionOffset == 0f
            }
        })
    }

    override fun onBackPressed(): Boolean {
        viewPage?.let {
            if (it.currentItem != defScreen) {
                // Uses isHostTop as the smooth-scroll flag, so a missing or non-MainActivity
                // activity produces an instant jump.
                it.setCurrentItem(defScreen, (activity as? MainActivity)?.isHostTop ?: false)
            }
            if (it.adapter is FragmentPagerAdapter) {
                // The adapter fragment at index 1 handles back only if it is a BaseFragment. This
                // method itself returns true on every path.
                val fragment = (it.adapter as FragmentPagerAdapter).getFragment(defScreen)
                if (fragment is BaseFragment) {
                    fragment.onBackPressed()
                }
            }
        }
        return true
    }

    override fun gotoApps() {
        viewPage?.let {
            if (it.currentItem != defScreen) {
                it.setCurrentItem(defScreen, (activity as? MainActivity)?.isHostTop ?: false)
            }
            if (it.adapter is FragmentPagerAdapter) {
                val fragment = (it.adapter as FragmentPagerAdapter).getFragment(defScreen)
                // Forwarded only if the page at index 1 implements IGoApps, after any pager move
                // above.
                if (fragment is IGoApps) {
                    fragment.gotoApps()
                }
            }
        }
    }
}
