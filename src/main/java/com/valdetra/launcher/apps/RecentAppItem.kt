/*
 * Binds one AppMetaData to the recent_app_item layout and forwards taps to its view launch
 * callback. An entry without a callback ignores the tap.
 */
package com.valdetra.launcher.apps

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher.R

import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

/** One recent app in the recent-apps grid; a tap starts it. */
class RecentAppItem : Node<AppMetaData>() {

    override fun getViewType(): Int = R.layout.recent_app_item

    override fun onBindViewHolder(holder: ViewHolder) {
        // Cleared first so a recycled row never keeps the previous app's icon when data is null.
        holder.setImageView(R.id.app_icon, null)
        data?.let { holder.setImageView(R.id.app_icon, it.mIcon) }
    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.mLaunchCallback?.accept(holder.itemView)
    }
}
