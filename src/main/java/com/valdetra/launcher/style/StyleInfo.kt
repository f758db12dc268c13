/*
 * Shows three trip and media pages in a ViewPager2 with a page indicator, plus optional timed
 * auto-paging. A boolean observed from the shared AppViewModel switches auto-paging on or off.
 * When it is on, a main-thread Runnable turns the page and schedules itself again. Observation,
 * the touch handler and pending callbacks are set up in onResume and cleared in onPause, so paging
 * only runs while the fragment is resumed. Touches on the nested scroll host delay the next
 * automatic turn.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.base.FragmentPagerAdapter
import com.valdetra.launcher.style.media.StyleContainer
import com.valdetra.launcher.views.JIndicator
import qin.widgets.NestedHost
import syu.base.BaseFragment

class StyleInfo: BaseFragment(R.layout.auto_style_host_carinfo), NestedHost.OnTouchEventHandler {
    val appModel: AppViewModel by lazy { LauncherApplication.me.getViewModelProvider().get(AppViewModel::class.java) }
    var mIndicator: JIndicator? = null
    var viewPage: ViewPager2? = null
    var mScrollHost: NestedHost? = null
    val mFragments = mutableListOf<Fragment>(StyleCurrentTrip(), StyleHistoryTrip(), StyleContainer())
    val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    var isAutoPage = false
    /**
     * Direction of the next automatic move, either 1 or -1; it persists between runs so middle
     * pages keep the current direction.
     */
    var step = 1
    // Pages back and forth between the first and last page every 5 seconds.
    val autoPager: Runnable = object : Runnable {
        override fun run() {
            val runnable = this
            // Clearing pending copies first keeps at most one scheduled run, even when the
            // observer or the touch handler also posted it.
            mHandler.removeCallbacks(runnable)
            if (!isAutoPage) {
                return
            }
            viewPage?.run {
                val position = currentItem
                // With three pages, from 0 the step becomes 1 and the pager moves to 1, then to 2,
                // where the step flips to -1 and it goes back to 1 and 0. The index never leaves
                // the valid range, so the modulo never wraps.
                step = if (position == 0) {
                    1
                } else if (position == mFragments.size - 1) {
                    -1
                } else {
                    step
                }
                setCurrentItem((position + step) % mFragments.size, true)
                mHandler.postDelayed(runnable, 5000)
            }
        }
    }

    /**
     * Each change cancels any pending run; when enabled, the first turn comes 5 seconds later.
     */
    val observer = Observer<Boolean> {auto ->
        isAutoPage = auto
        mHandler.removeCallbacks(autoPager)
        if (auto) {
            mHandler.postDelayed(autoPager, 5000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIndicator = view.findViewById(R.id.indicator)
        mScrollHost = view.findViewById(R.id.style_info_scroll_host)
        viewPage = view.findViewById(R.id.viewPager)
        val adapter = FragmentPagerAdapter(mFragments, requireActivity())
        viewPage?.adapter = adapter
        mIndicator?.setItemCount(adapter.itemCount)
        // Forwards every scroll event to the indicator so its position follows the pager.
        viewPage?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                mIndicator?.onPageScrollStateChanged(state)
                Log.e("Info", "--------------->>> onPageScrollStateChanged ${state}")
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mIndicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }
            override fun onPageSelected(position: Int) {
                mIndicator?.onPageSelected(position)
            }
        })
    }

    override fun onResume() {
        // Registered here and removed in onPause, so only one registration exists per resume
        // cycle.
        appModel.mTripAutoPager.observe(viewLifecycleOwner, observer)
        super.onResume()
        mScrollHost?.setOnTouchEventHandler(this)
    }

    override fun onPause() {
        mScrollHost?.setOnTouchEventHandler(null)
        mHandler.removeCallbacks(autoPager)
        appModel.mTripAutoPager.removeObserver(observer)
        super.onPause()
    }

    override fun onDestroy() {
        viewPage?.adapter = null
        super.onDestroy()
    }

    /**
     * Returns false, so the touch is not consumed. After a touch, auto-paging waits 15 seconds
     * before the next turn.
     */
    override fun onHandleTouchEvent(e: MotionEvent): Boolean {
        mHandler.removeCallbacks(autoPager)
        if (isAutoPage) {
            mHandler.postDelayed(autoPager, 15000)
        }
        return false
    }
}
