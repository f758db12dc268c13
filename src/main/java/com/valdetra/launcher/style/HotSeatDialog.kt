/*
 * Shows a small dialog anchored at (x, y) with up to four saved "common" apps and a free slot.
 * Tapping an app launches it and closes the dialog. Tapping the free slot opens AppSelectionDialog
 * to fill that slot, and a confirmed long press empties or removes a slot. Each edit changes
 * mCommonApps, saves it to Settings, rebuilds mCustomItems with getCommonApps and replaces the
 * adapter content, in that order. Click positions index mCommonApps directly, so it must stay
 * aligned with the shown items.
 */
package com.valdetra.launcher.style

import android.content.ComponentName
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.Settings
import com.valdetra.launcher.apps.AppMetaData

import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

/**
 * y is the vertical centre of the dialog, and x is its left edge.
 */
internal class HotSeatDialog(val x: Int, val y: Int): DialogFragment(R.layout.auto_style_hotseat_dialog) {

    var mRecentAppsList: RecyclerView? = null
    var mAdapter: NodeAdapter = NodeAdapter(true)
    /**
     * Set first by getCommonApps in onViewCreated; reading it earlier throws.
     */
    lateinit var mCustomItems: MutableList<AppMetaData>
    val mSettings by lazy { Settings(requireContext()) }
    // Placeholder for a free slot; tapping it opens the app picker
    val emptyItem by lazy {
        // Lazy, so every use gets this same instance, which onLongClick relies on to find the
        // slot's node; the click handlers recognise it by the display name "NULL".
        val name = ComponentName("-", "-")
        val drawable = resources.getDrawable(R.drawable.icon_style_empty)
        return@lazy AppMetaData("NULL", name, drawable)
    }
    /**
     * A copy of the saved list, so edits only reach Settings when they are assigned back.
     */
    val mCommonApps by lazy { ArrayList<ComponentName>(mSettings.commonApps) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecentAppsList = requireView().findViewById(R.id.recent_apps_list)
        mRecentAppsList?.layoutManager = JGridLayoutManager(requireContext(), 2)
        mRecentAppsList?.adapter = mAdapter

        // Has to run before the replace below, which reads mCustomItems.
        getCommonApps()

        Log.e("Home", "-------onViewCreated size: ${mCustomItems.size}")
        mAdapter.replace(Node.createNodesWithAdapter(mCustomItems, CustomItem::class.java, mAdapter, this))
    }

    override fun onStart() {
        dialog?.apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0f)

            val displayMetrics = DisplayMetrics()
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)

            val layoutParams = window!!.attributes
            val width = resources.getDimension(R.dimen.auto_style_host_dock_recent_width)
            Log.e("Home", "-------width: $width   x: $x  y: $y")
            // With LEFT|TOP gravity, x and y are offsets from the top-left corner. For width 200
            // and y 500, the window's top is at 400 and the window measures 210 by 200.
            layoutParams.gravity = Gravity.LEFT or Gravity.TOP
            layoutParams.x = x
            layoutParams.y = (y - (width / 2)).toInt()
            window!!.attributes = layoutParams
            window!!.setLayout(width.toInt() + 10, width.toInt())
        }
        super.onStart()
    }

    /**
     * Rebuilds mCustomItems from the saved list. Fewer than four apps adds one free slot, so at
     * most one ever shows. When the lists differ, the list is saved back, which drops entries
     * getBestApps did not return and stores the slot's "-" name.
     */
    private fun getCommonApps() {
        mCustomItems = LauncherApplication.me.mLauncherModel.getBestApps(requireContext(), mCommonApps)
        if (mCustomItems.size < 4) {
            // The free slot is always the last item, so its position in the list equals its index
            // in mCommonApps once the list is saved back.
            mCustomItems.add(emptyItem)
        }
        // Saved back whenever it differs from what shows (also after a removal in a full seat),
        // so slot positions match mCommonApps; an unchanged list is not rewritten.
        if (mCustomItems.map { it.componentName } != mCommonApps) {
            mCommonApps.clear()
            mCustomItems.forEach {
                mCommonApps.add(it.componentName)
            }
            mSettings.commonApps = mCommonApps
        }
    }

    inner class CustomItem: Node<AppMetaData>() {
        override fun getViewType(): Int {
            return R.layout.recent_app_item
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            holder.setImageView(R.id.app_icon, null)
            getData()?.let {
                holder.setImageView(R.id.app_icon, it.mIcon)
            }
        }

        /**
         * position comes from the adapter and is used as an index into mCommonApps, which
         * getCommonApps has aligned with the shown items. The free slot's "-" entry is overwritten
         * by the picked app.
         */
        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            getData()?.let {
                if (it.mDisplayName == "NULL") {
                    AppSelectionDialog(callback = { app ->
                        mCommonApps[position] = app.componentName
                        mSettings.commonApps = mCommonApps
                        getCommonApps()
                        this@HotSeatDialog.mAdapter.replace(Node.createNodesWithAdapter(mCustomItems, CustomItem::class.java, this@HotSeatDialog.mAdapter, this@HotSeatDialog))
                    }).show(this@HotSeatDialog.requireActivity().supportFragmentManager, "Selection")
                } else {
                    // The launch callback gets the tapped view before the dialog closes.
                    it.mLaunchCallback?.accept(holder.itemView)
                    dismiss()
                }
            }
        }

        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            getData()?.let { appMetaData ->
                if (appMetaData.mDisplayName == "NULL") {
                    // Long presses on the free slot are consumed and do nothing.
                    return true
                }
                // Checked when the long press happens, not when it is confirmed. It decides
                // between two cases: with a free slot the entry is removed, so [A,B,C,-] and B
                // gives [A,C,-]; with a full seat it becomes a free slot, so [A,B,C,D] and B gives
                // [A,-,C,D].
                val emptyNode = this@HotSeatDialog.mAdapter.findNode(emptyItem)
                val positionEmpty = emptyNode?.let {
                    this@HotSeatDialog.mAdapter.mData.indexOf(it)
                } ?: -1
                ConfirmDialog(callback = {
                    if (positionEmpty < 0) {
                        mCommonApps[position] = emptyItem.componentName
                    } else {
                        mCommonApps.removeAt(position)
                    }
                    mSettings.commonApps = mCommonApps
                    getCommonApps()
                    this@HotSeatDialog.mAdapter.replace(Node.createNodesWithAdapter(mCustomItems, CustomItem::class.java, this@HotSeatDialog.mAdapter, this@HotSeatDialog))
                }).show(this@HotSeatDialog.requireActivity().supportFragmentManager, "Confirm")
            }
            // The long press is always reported as handled, so it never also counts as a tap.
            return true
        }

    }
}
