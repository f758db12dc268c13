/*
 * Hosts a two-page ViewPager2, with home at index 0 and the app list at index 1, plus a button
 * bar. onViewCreated attaches the adapter, picks the start page, can make paging less sensitive
 * through reflection, and binds the buttons to onClick. The iv_app button switches between the app
 * list and the page it left, which tmpScreen remembers, while back always returns to defScreen.
 * gotoApps can arrive before the view exists, so it leaves openApps for onViewCreated to read.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.base.FragmentPagerAdapter
import com.valdetra.manger.AutoManager
import com.valdetra.utils.Utils
import syu.base.BaseFragment
import syu.reflex.ReflexField

class StyleHost1600 : BaseFragment(R.layout.auto_style_host), View.OnClickListener, IGoApps {
    private var defScreen = 0
    private var viewPage: ViewPager2? = null
    /**
     * Page shown before iv_app opened the app list; -1 means nothing is saved.
     */
    private var tmpScreen = -1
    // Set when the app list is asked for before the view exists (a cold start with "com.valdetra.home").
    private var openApps = false
    /**
     * List order fixes the page indices, so the literal 1 in onClick and gotoApps means StyleApps.
     */
    private val mFragments = mutableListOf<Fragment>(
        StyleHome(), StyleApps()
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (resources.getBoolean(R.bool.host_has_sidebar)) {
            val statusBarHeight = Utils.getPropForInt("sys.lsec.status_bar_height", 60)
            view.setPadding(view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom)
        }
        viewPage = view.findViewById(R.id.viewPager)
        viewPage?.let {
            it.adapter = FragmentPagerAdapter(mFragments, requireActivity())
        }
        // openApps is read once and cleared, so a later re-creation of the view starts at
        // defScreen again.
        viewPage?.setCurrentItem(if (openApps) 1 else defScreen, false)
        openApps = false
        viewPage?.let {
            // Touch slop is tripled, so 30 px becomes 90, and 30 is assumed if the field reads
            // null; the minimum fling velocity is fixed at 3000.
            if (resources.getBoolean(R.bool.viewpager_sensitivity_fix))
                // Make paging less sensitive by raising the inner RecyclerView's touch slop and fling threshold
                ReflexField(ViewPager2::class.java, "mRecyclerView").getFieldValue<RecyclerView>(it).let { recycler ->
                    ReflexField(RecyclerView::class.java, "mTouchSlop").let { slop ->
                        slop.setField(recycler, ((slop.getFieldValue<Int>(recycler) ?: 30) * 3))
                    }
                    ReflexField(RecyclerView::class.java, "mMinFlingVelocity").setField(recycler, 3000)
                }
        }
        viewPage?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                val fragment = mFragments[position]
                if (fragment is StyleHome02) {
                    fragment.enableVehicle(position == 0 && positionOffset == 0f)
                }
            }
        })
        view.findViewById<View>(R.id.iv_navi).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_eq).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_add).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_app).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_mute).setOnClickListener(this)

        val carLogo = Utils.getPropForString("persist.launcher.carlogo", "")
        if (carLogo == "0") {
            view.findViewById<ImageView>(R.id.iv_app).setImageResource(R.drawable.btn_fy)
        }
    }

    /**
     * Animates back to defScreen only when the activity reports the host on top; returning true
     * consumes back on every page.
     */
    override fun onBackPressed(): Boolean {
        viewPage?.let {
            if (it.currentItem != defScreen) {
                val activity = activity as? MainActivity
                it.setCurrentItem(defScreen, activity?.isHostTop ?: false)
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_eq -> {
                AutoManager.requestInstance().mainController.sendOnClick(545)
            }

            R.id.iv_navi -> AutoManager.requestInstance().mainController.navi()
            R.id.iv_add -> {
                // The dialog is anchored at the button's right edge and vertical centre on screen:
                // an 80×60 button at (100, 400) gives (180, 430).
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                HotSeatDialog(
                    location[0] + (v.width),
                    location[1] + (v.height / 2)
                ).show(requireActivity().supportFragmentManager, "Hotseat")
            }

            R.id.iv_app -> {
                // From page 0, a press saves 0 and shows page 1; a second press restores page 0
                // and resets tmpScreen to -1.
                viewPage?.let {
                    if (it.currentItem == 1) {
                        it.setCurrentItem(if (tmpScreen < 0) defScreen else tmpScreen, false)
                        tmpScreen = -1
                    } else {
                        tmpScreen = it.currentItem
                        it.setCurrentItem(1, false)
                    }
                }
            }
        }
    }

    override fun gotoApps() {
        // With no view yet, only the flag is set and onViewCreated opens page 1; otherwise the
        // flag is cleared and the pager jumps straight there.
        openApps = viewPage == null
        viewPage?.let {
            if (it.currentItem != 1) {
                it.setCurrentItem(1, false)
            }
        }
    }
}
