/*
 * Reads the vehicle colour once when its view is made and splits it into HSL and alpha. These are
 * kept in fields that all three sliders share, and each move changes one part, then rebuilds the
 * full colour from all of them. Nothing is saved here, and without a callback the sliders have no
 * effect. onStart makes the window transparent and sizes it from the dimensions.
 */
package com.valdetra.launcher.style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.SeekBar

import androidx.core.graphics.ColorUtils
import androidx.fragment.app.DialogFragment

import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R

/**
 * Vehicle colour picker: hue, lightness and alpha sliders start from the current vehicle colour;
 * every slider move hands the new ARGB colour to callback.
 */
internal class ColorPicker(val callback: ((color: Int) -> Unit)? = null) : DialogFragment(R.layout.color_picker) {
    /**
     * Hue in degrees 0..359, then saturation and lightness as 0..1, as ColorUtils uses them.
     */
    private val hsl = FloatArray(3)
    private var mAlpha = 255

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to white when no vehicle colour is set, which starts at hue 0 and lightness
        // 1.
        val color = LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java].mVehicleColor.value ?: Color.WHITE
        ColorUtils.colorToHSL(color, hsl)
        mAlpha = Color.alpha(color)
        // A grey keeps its zero saturation until the hue is moved.
        slider(view, R.id.color_picker_view, 359, hsl[0].toInt()) { hsl[0] = it.toFloat(); hsl[1] = 1f }
        // Lightness as a percent: 0.5 starts the bar at 50, and moving the bar to 75 sets 0.75.
        slider(view, R.id.v_lightness_slider, 100, (hsl[2] * 100).toInt()) { hsl[2] = it / 100f }
        slider(view, R.id.v_alpha_slider, 255, mAlpha) { mAlpha = it }
    }

    private fun slider(root: View, id: Int, max: Int, value: Int, set: (Int) -> Unit) {
        root.findViewById<SeekBar>(id)?.apply {
            // max is set before progress so a start value above the default max of 100, such as
            // alpha 255, is not clamped.
            this.max = max
            progress = value
            // The listener is attached after the start value, so setting it up does not call
            // callback.
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    set(progress)
                    // Also fires for changes not made by the user, since fromUser is not checked.
                    // Hue 120, saturation 1, lightness 0.5 and alpha 128 give 0x8000FF00.
                    callback?.invoke(ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), mAlpha))
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }
    }

    override fun onStart() {
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width comes from the _h dimension and height from the _v one, truncated to whole
            // pixels.
            setLayout(
                resources.getDimension(R.dimen.vechicle_color_dialog_h).toInt(),
                resources.getDimension(R.dimen.vechicle_color_dialog_v).toInt()
            )
        }
        super.onStart()
    }
}
