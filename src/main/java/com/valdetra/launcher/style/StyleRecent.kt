/*
 * Shows a grid that switches between recently used apps and a user-chosen hot-seat list of apps.
 * In recent mode the fragment is registered as the launcher model's recent-apps listener, and
 * onChanged swaps in RecentAppItem nodes. In hot-seat mode getCommonApps resolves mCommonApps into
 * mCustomeItems, adds the empty placeholder when there is room, and writes the list back to
 * Settings; showCommonApps then swaps in CustomerItem nodes. Registration must follow mType: it is
 * added on resume and when switching to recent mode, and removed when switching away and on
 * destroy.
 */
package com.valdetra.launcher.style

import android.content.ComponentName
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherModel
import com.valdetra.launcher.R
import com.valdetra.launcher.Settings
import com.valdetra.launcher.apps.AppMetaData
import com.valdetra.launcher.apps.RecentAppItem
import com.valdetra.launcher.apps.RecentApps
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

class StyleRecent : BaseFragment(R.layout.auto_style_host_recent), LauncherModel.OnAppsChangedListener {
    var mRecentAppsList: RecyclerView? = null
    private var mRecentAppsSize = 4
    var mAdapter = NodeAdapter(true)
    /**
     * Assigned by getCommonApps, which onViewCreated calls before any click can reach
     * showCommonApps, so reads never find it unset.
     */
    lateinit var mCustomeItems: MutableList<AppMetaData>
    val mSettings: Settings by lazy { Settings(this.requireContext()) }
    val mSkinCore: SkinCore by lazy(SkinCore::me)
    /**
     * One attribute shared by every placeholder icon. It is registered with SkinCore while a view
     * shows the placeholder so skin changes repaint it, and removed on rebind and on detach.
     */
    val skinAttr: DrawableSkinAttr = object : DrawableSkinAttr(R.drawable.icon_style_empty) {}

    // Placeholder shown in a free hot-seat slot; recognised by its "NULL" display name
    val emptyItem: AppMetaData by lazy {
        // This component name is what gets saved in mCommonApps for a freed slot (see
        // onLongClick).
        val name = ComponentName("-", "-")
        AppMetaData("NULL", name, resources.getDrawable(R.drawable.icon_style_empty))
    }
    /**
     * A mutable copy of the saved component names, one per shown slot; the click handlers change
     * it at a slot's position before saving it back.
     */
    val mCommonApps by lazy {
        ArrayList(mSettings.commonApps)
    }
    /**
     * Starts as RECENT_TYPE, so the grid first shows recent apps even though onViewCreated already
     * prepares the hot-seat list.
     */
    var mType = RECENT_TYPE

    inner class CustomerItem : Node<AppMetaData>() {

        override fun getViewType(): Int {
            return R.layout.recent_app_item
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            // Holders are reused, so the old icon is cleared first; with null data the slot stays
            // blank.
            holder.setImageView(R.id.app_icon, null)
            val data = data ?: return
            (holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView)?.also { view ->
                mSkinCore.removeSkinAttr(view, skinAttr)
                if (data.mDisplayName == "NULL") {
                    // Sets the current skin's drawable now, and the registration below keeps it
                    // updated on later skin changes.
                    view.setImageDrawable(skinAttr.getResult(mSkinCore.skinDelegate))
                    mSkinCore.addSkinAttr(view, skinAttr)
                } else {
                    holder.setImageView(R.id.app_icon, data.mIcon)
                }

            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            val data = this.data ?: return
            // Tapping an empty slot opens the picker; the chosen app takes that slot's position in
            // mCommonApps, which is saved so the pick survives a restart, and the grid is rebuilt.
            if (data.mDisplayName == "NULL") {
                AppSelectionDialog(callback = {
                    mCommonApps[position] = it.componentName
                    mSettings.commonApps = mCommonApps
                    showCommonApps()
                }).show(this@StyleRecent.requireActivity().supportFragmentManager, "Selection")
            } else {
                // With no launch callback the tap does nothing.
                data.mLaunchCallback?.accept(holder.itemView)
            }
        }

        override fun onLongClick(
            holder: RecyclerView.ViewHolder,
            position: Int,
        ): Boolean {
            val data = data ?: return true
            // Placeholders cannot be removed, so the long press ends here.
            if (data.mDisplayName == "NULL") return true
            // Taken before the dialog opens; -1 means no empty slot was shown, so the removed app's
            // slot becomes the empty one, else it is dropped and the shown empty slot stays.
            val index =
                mAdapter.findNode(emptyItem)?.let { mAdapter.mData.indexOf(it) } ?: -1
            // Example: saved [A, B, C, D] and no empty slot shown, so a long press on B gives
            // index -1 and saves [A, empty, C, D].
            ConfirmDialog {
                if (index == -1) {
                    mCommonApps[position] = emptyItem.componentName
                } else {
                    mCommonApps.removeAt(position)
                }
                mSettings.commonApps = mCommonApps
                showCommonApps()
            }.show(requireActivity().supportFragmentManager, "Confirm")
            return true
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same adapter serves both modes; only its nodes are replaced.
        mRecentAppsList =
            (requireView().findViewById<View>(R.id.recent_apps_list) as RecyclerView?)?.apply {
                layoutManager = JGridLayoutManager(requireContext(), 2)
            }
        mRecentAppsList?.adapter = mAdapter
        // Keeps SkinCore from holding views the list has detached.
        mAdapter.setOnDetachedListener(object : NodeAdapter.OnItemOnDetachedListener {
            override fun onItemDetached(holder: RecyclerView.ViewHolder) {
                holder.itemView.findViewById<View>(R.id.app_icon)?.also {
                    if (it is ImageView) mSkinCore.removeSkinAttr(it, skinAttr)
                }
            }
        })

        parentFragment?.let {
            setFragmentManagerObserver(
                it.parentFragmentManager,
                RecentApps.UPDATE_ACTION
            ) {
            }
        }
        // Resolves and normalises the saved hot-seat list before the user can switch modes.
        this.getCommonApps()

        view.findViewById<TextView>(R.id.type_switch).apply {
            setOnClickListener { v ->
                if (mType == RECENT_TYPE) {
                    // Unregistered first so a late recent-apps update cannot replace the hot-seat
                    // nodes.
                    LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForRecentApps(
                        this@StyleRecent
                    )
                    mType = HOT_SEAT_TYPE
                    // Shows what Settings holds now: the dock's HotSeatDialog may have changed it.
                    mCommonApps.clear()
                    mCommonApps.addAll(mSettings.commonApps)
                    showCommonApps()
                    if (v is TextView) {
                        v.setText(R.string.recent_apps_title)
                        v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_style_hotseat, 0, 0, 0)
                    }
                } else {
                    mType = RECENT_TYPE
                    LauncherApplication.me
                        .mLauncherModel.registerOnAppsChangedListenerForRecentApps(
                        this@StyleRecent
                    )
                    // Asks for a fresh list, which arrives through onChanged and refills the grid.
                    LauncherApplication.me.mLauncherModel.postUpdateRecent()
                    if (v is TextView) {
                        v.setText(R.string.recent_apps_name)
                        v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_style_recent, 0, 0, 0)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hot-seat mode does not listen, so nothing is registered then.
        if (mType == RECENT_TYPE) {
            LauncherApplication.me
                .mLauncherModel.registerOnAppsChangedListenerForRecentApps(
                this
            )
            LauncherApplication.me.mLauncherModel.postUpdateRecent()
        }
    }

    override fun onDestroy() {
        // Unregisters only in the mode where the listener was registered.
        if (mType == RECENT_TYPE) {
            LauncherApplication.me.mLauncherModel
                .unregisterOnAppsChangedListenerForRecentApps(this)
        }
        super.onDestroy()
    }

    override fun onChanged(apps: List<AppMetaData>) {
        // Builds a RecentAppItem node for each app, passing the current data, and swaps the nodes
        // in.
        this.mAdapter.replace(
            Node.createNodes(
                apps,
                RecentAppItem::class.java,
                this.mAdapter.mData
            )
        )
    }

    private fun getCommonApps() {
        mCustomeItems = LauncherApplication.me
            .mLauncherModel
            .getBestApps(this.requireContext(), mCommonApps)
        // Adds at most one placeholder, and only below four apps. Example: three saved apps that
        // resolve give four items, the last one empty. With four resolved apps no slot is free, so
        // one must be removed before another can be picked.
        if (mCustomeItems.size < 4) {
            mCustomeItems.add(emptyItem)
        }
        // A mismatch means entries were dropped or the empty slot was added, so the saved list is
        // rewritten to match what is shown.
        if (mCustomeItems.map { it.componentName } != mCommonApps) {
            mCommonApps.clear()
            mCustomeItems.map { it.componentName }.forEach {
                mCommonApps.add(it)
            }
            mSettings.commonApps = mCommonApps
        }
    }

    /** Rebuilds the hot-seat items from mCommonApps and shows them. */
    private fun showCommonApps() {
        getCommonApps()
        // Passes this fragment because CustomerItem is an inner class and needs an outer instance.
        mAdapter.replace(
            Node.createNodesWithAdapter(
                mCustomeItems,
                CustomerItem::class.java,
                mAdapter,
                this@StyleRecent
            )
        )
    }

    companion object {
        const val RECENT_TYPE = 0
        const val HOT_SEAT_TYPE = 1
    }
}
