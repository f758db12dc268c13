/*
 * Shows apps in a list inside a dialog sized to 80% of the screen, and hands the tapped app to the
 * optional callback before dismissing. While resumed, the dialog listens to LauncherModel, either
 * for all apps or, when embedded is true, for pip apps. Each onChanged call rebuilds the whole
 * list from the model's current apps. Registration in onResume is matched by unregistration in
 * onPause, so updates only arrive between those two calls.
 */
package com.valdetra.launcher.style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.LauncherModel
import com.valdetra.launcher.R
import com.valdetra.launcher.apps.AppMetaData

import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

/**
 * Every constructor argument has a default, so Kotlin also generates a no-argument constructor; a
 * fragment built that way has no callback and uses the all-apps list.
 */
internal class AppSelectionDialog(val callback: ((app: AppMetaData) -> Unit)? = null, val embedded: Boolean = false): DialogFragment(R.layout.app_selection_dialog), LauncherModel.OnAppsChangedListener {

    var mAppsList: RecyclerView? = null

    /**
     * Lazy, so onViewCreated and onChanged get the same adapter whichever runs first.
     */
    val nodeAdapter: NodeAdapter by lazy {
        createNodeAdapter()
    }
    private fun createNodeAdapter() = NodeAdapter(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAppsList = view.findViewById(R.id.all_apps_list)
        mAppsList?.layoutManager = JGridLayoutManager(requireContext(), 5)
        mAppsList?.adapter = nodeAdapter
        mAppsList?.itemAnimator = DefaultItemAnimator().apply {
            addDuration = 250
            removeDuration = 250
        }
    }

    /**
     * Window settings are applied before super.onStart shows the dialog; on a 1920x720 display the
     * window becomes 1536x576.
     */
    override fun onStart() {
        dialog?.apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0.2f)

            val displayMetrics = DisplayMetrics()
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)

            val layoutParams = window!!.attributes
            window!!.attributes = layoutParams
            val dialogWidth = displayMetrics.widthPixels * 0.8
            val dialogHeight = displayMetrics.heightPixels * 0.8
            window!!.setLayout(dialogWidth.toInt(), dialogHeight.toInt())
        }
        super.onStart()
    }

    override fun onResume() {
        if (!embedded) {
            LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForAllApps(this)
        } else {
            LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForPipApps(this)
            // Called after registering, so an update posted here can already reach this listener.
            LauncherApplication.me.mLauncherModel.postUpdatePips()
        }
        super.onResume()
    }

    /**
     * Must use the same branch as onResume, otherwise the listener would stay registered with the
     * model after the dialog pauses.
     */
    override fun onPause() {
        if (!embedded) {
            LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForAllApps(this)
        } else {
            LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForPipApps(this)
        }
        super.onPause()
    }

    /**
     * Replaces the whole list on each change; SelectItem is the node class created for every app.
     */
    override fun onChanged(apps: List<AppMetaData>) {
        Log.e("Tovan","--------->> ${apps.size}")
        nodeAdapter.replace(Node.createNodesWithAdapter(apps, SelectItem::class.java, nodeAdapter, this))
    }

    inner class SelectItem: Node<AppMetaData>() {
        override fun getViewType(): Int {
            return R.layout.app_item
        }

        /**
         * Clears icon and name first, so a recycled view does not keep the previous app's values
         * when this node has no data.
         */
        override fun onBindViewHolder(holder: ViewHolder) {
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_name, "")
            getData()?.let {
                holder.setTextView(R.id.app_name, it.mDisplayName)
                holder.setImageView(R.id.app_icon, it.mIcon)
            }
        }

        /**
         * The dialog is dismissed even when there is no data or no callback.
         */
        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            getData()?.let {
                callback?.invoke(it)
            }
            dismiss()
        }
    }
}
