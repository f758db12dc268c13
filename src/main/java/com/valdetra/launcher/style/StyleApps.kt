/*
 * Fills a grid from the launcher model's all-apps list, taking the column count from resources.
 * The listener is registered only between onResume and onPause, so the page refreshes on each
 * resume and gets no updates while paused. Each change rebuilds every row from the new list.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherModel
import com.valdetra.launcher.R
import com.valdetra.launcher.apps.AppMetaData

import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

/**
 * App list page of the host pager: every launchable app the launcher model lists (hidden apps
 * already dropped there); a tap starts the app.
 */
class StyleApps : BaseFragment(R.layout.auto_style_host_apps), LauncherModel.OnAppsChangedListener {
    /**
     * Created with the fragment, so it outlives a recreated view and keeps the rows it holds.
     */
    val mAdapter = NodeAdapter(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.all_apps_recyclerView)?.apply {
            layoutManager = JGridLayoutManager(requireContext(), resources.getInteger(R.integer.style_apps_column_number))
            adapter = mAdapter
        }
    }

    // Registration hands over the current list at once.
    override fun onResume() {
        super.onResume()
        LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForAllApps(this)
    }

    override fun onPause() {
        LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForAllApps(this)
        super.onPause()
    }

    override fun onChanged(apps: List<AppMetaData>) {
        // Rows follow the order of the list handed in.
        mAdapter.replace(Node.createNodesWithAdapter(apps, AppItem::class.java, mAdapter, this))
    }

    inner class AppItem : Node<AppMetaData>() {
        override fun getViewType(): Int = R.layout.app_item

        override fun onBindViewHolder(holder: ViewHolder) {
            // Cleared first so a recycled row with no data shows no stale name or icon.
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_name, "")
            data?.let {
                holder.setTextView(R.id.app_name, it.mDisplayName)
                holder.setImageView(R.id.app_icon, it.mIcon)
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            // A null callback ignores the tap; the row view is what the callback starts from.
            data?.mLaunchCallback?.accept(holder.itemView)
        }
    }
}
