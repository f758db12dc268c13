/*
 * Home page fragment that pads its top by a status-bar height read from a system property when
 * host_has_sidebar is false, and opens the wallpaper screen on a long press. On each resume,
 * unless vehicle_in_home is set, it passes its one StyleHmi to replayContent for the
 * model_3d_widget container.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.manger.module.main.MainModel
import com.valdetra.utils.Utils
import syu.base.BaseFragment

class StyleHome02 : BaseFragment(R.layout.auto_style_host_home_sub) {
    private val styleVehicle: StyleHmi by lazy { StyleHmi() }
    val mainModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(MainModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!resources.getBoolean(R.bool.host_has_sidebar)) {
            val statusBarHeight = Utils.getPropForInt("sys.lsec.status_bar_height", 60)
            view.setPadding(view.paddingLeft, statusBarHeight, view.paddingRight, view.paddingBottom)
        }
        view.setOnLongClickListener {
            (requireActivity() as? MainActivity)?.startWallpaperActivity()
            true
        }
    }

    override fun onResume() {
        if (!resources.getBoolean(R.bool.vehicle_in_home)) {
            // launchWhenStarted holds the call until the view lifecycle reaches STARTED, so the
            // container exists before content is placed.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                replayContent(R.id.model_3d_widget, styleVehicle)
            }
        }
        super.onResume()
    }

    fun enableVehicle(enable: Boolean) {
    }
}
