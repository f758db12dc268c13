/*
 * Binds three controls to the shared AppViewModel. A switch reads and posts mTripAutoPager. The
 * title opens the fragment held in `fragment` with fade animations. The vehicle-colour button
 * repaints its background whenever mVehicleColor changes. Picking a colour posts it to
 * mVehicleColor, which runs that observer again, so the button updates through the LiveData and is
 * never painted directly.
 */
package com.valdetra.launcher.style

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Switch
import androidx.fragment.app.Fragment
import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.utils.BitmapUtils
import syu.base.BaseFragment

class StyleSettings: BaseFragment(R.layout.auto_style_host_info_settings) {
    /**
     * Set from outside; while null, tapping the title does nothing.
     */
    var fragment : Fragment? = null
    private val appModel by lazy {
        LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java]
    }
    var mVehicleColor: ImageButton? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Switch>(R.id.style_settings_auto)?.apply {
            // A value that is still null counts as on; only an explicit false unchecks the switch.
            isChecked = appModel.mTripAutoPager.value != false
            setOnCheckedChangeListener { button, checked ->
                appModel.mTripAutoPager.postValue(checked)
            }
        }
        view.findViewById<View>(R.id.style_settings_title).setOnClickListener {
            fragment?.apply {
                this@StyleSettings.startFragmentWithAnimator(
                    this@StyleSettings,
                    this,
                    R.anim.fade_enter,
                    R.anim.fade_exit
                )
            }
        }
        mVehicleColor = view.findViewById(R.id.vehicle_color_tv)
        // Tied to the view's lifecycle. Each colour becomes a bitmap of the dimension sizes, and
        // its corners are then rounded by the card corner radius.
        appModel.mVehicleColor.observe(viewLifecycleOwner) {
            val width = resources.getDimension(R.dimen.vechicle_color_h)
            val height = resources.getDimension(R.dimen.vechicle_color_v)
            val radius = resources.getDimension(R.dimen.card_layout_cardCornerRadius)
            var bitmap = BitmapUtils.createColorBitmap(
                width,
                height,
                it
            )
            mVehicleColor?.background = BitmapDrawable(
                BitmapUtils.filletBitmap(
                    bitmap,
                    width,
                    height,
                    radius
                )
            )
        }
        mVehicleColor?.setOnClickListener {
            showChooseColorDialog()
        }
    }

    fun showChooseColorDialog() {
        ColorPicker {
            // The same ViewModel as appModel; the posted colour reaches the observer above, which
            // repaints the button.
            LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java]
                .mVehicleColor.postValue(it)
        }
            .show(requireActivity().supportFragmentManager, "Confirm")
    }
}
