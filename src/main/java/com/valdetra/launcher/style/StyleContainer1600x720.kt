/*
 * Hosts a three-page ViewPager2 and opens it on index 2 without animation. It keeps MainActivity's
 * isHostTop flag true only while that page sits fully on screen. onViewCreated attaches the
 * adapter, can stiffen swipe handling, and registers the scroll callback. onBackPressed and
 * gotoApps both move back to index 2 first. They then pass the event to the fragment the adapter
 * returns for that index.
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

class StyleContainer1600x720 : BaseFragment(R.layout.auto_style_host_home_container), IGoApps {
    private var viewPage: ViewPager2? = null
    /**
     * Index into mFragments of the start and return page; 2 selects StyleHost1600, the last entry.
     */
    private val defScreen: Int = 2

    private val mFragments = mutableListOf<Fragment>(
        StyleHome02(),
        NegativeScreen(),
        StyleHost1600(),
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPage = view.findViewById(R.id.viewPager)
        viewPage?.apply {
            adapter = FragmentPagerAdapter(mFragments, requireActivity())
        }

        (activity as? MainActivity)?.isHostTop = true
        viewPage?.setCurrentItem(defScreen,false)
        viewPage?.let {
            if(resources.getBoolean(R.bool.viewpager_sensitivity_fix)){
                //触摸敏感度
                val mRecyclerViewField = ReflexField(ViewPager2::class.java, "mRecyclerView")
                val recyclerView = mRecyclerViewField.getFieldValue(it) as RecyclerView?
                val touchSlopField = ReflexField(RecyclerView::class.java, "mTouchSlop")
                // The current slop is read from the pager's inner RecyclerView, falling back to 30
                // when the read gives null, and is then tripled. For example, 30 px becomes 90 px,
                // so a drag must travel three times as far before paging starts.
                val mTouchSlop = (touchSlopField.getFieldValue(recyclerView) as Int? ?: 30)
                touchSlopField.setField(recyclerView, mTouchSlop * 3)

                //最小滑动速度
                val mMinFlingVelocityField = ReflexField(RecyclerView::class.java, "mMinFlingVelocity")
                // Raises the minimum fling velocity to 3000, so slow flicks stop counting as page
                // flings.
                mMinFlingVelocityField.setField(recyclerView, 300 * 10)
            }
        }
        viewPage?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                (activity as? MainActivity)?.isHostTop = position == defScreen && positionOffset == 0f
            }
        })
    }

    override fun onBackPressed(): Boolean {
        viewPage?.let {
            if (it.currentItem != defScreen) {
                // The scroll is animated only when a MainActivity reports isHostTop; any other
                // case jumps without animation.
                it.setCurrentItem(defScreen, (activity as? MainActivity)?.isHostTop ?: false)
            }
            if (it.adapter is FragmentPagerAdapter) {
                // Back goes to the page at defScreen whatever page was showing, and true is
                // returned on every path.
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
                // The apps request reaches that page only if it implements IGoApps; otherwise it
                // is dropped after the page change.
                if (fragment is IGoApps) {
                    fragment.gotoApps()
                }
            }
        }
    }
}
