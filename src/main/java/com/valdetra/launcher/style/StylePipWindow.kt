package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import com.valdetra.launcher.R
import syu.base.PipWindow

/**
 * The pip card's window. While StyleModel.pipOverlayShowing is true the pip apps show over it
 * (AppSelectionDialog embedded); a tap hands this window to the app's openPiP and closes the list.
 */
class StylePipWindow : PipWindow(R.layout.auto_style_host_pip_overlay) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view's lifecycle, so the list is added and removed only while the view
        // exists.
        StyleModel.pipOverlayShowing.observe(viewLifecycleOwner) { showing ->
            view.findViewById<View>(R.id.pip_list_title).visibility = if (showing) View.VISIBLE else View.GONE
            // Looked up by container id, so a repeated true value never adds a second list.
            val list = childFragmentManager.findFragmentById(R.id.pip_apps_list) as AppSelectionDialog?
            if (showing && list == null) {
                childFragmentManager.beginTransaction().add(R.id.pip_apps_list, AppSelectionDialog(callback = {
                    it.openPiP?.accept(this)
                    StyleModel.pipOverlayShowing.value = false
                }, embedded = true)).commit()
            } else if (!showing) {
                // A tap sets the flag to false itself, so this branch also removes the list after
                // a pick.
                list?.dismiss()
            }
        }
    }
}
