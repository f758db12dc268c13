/*
 * Two buttons from its layout; when callback is null, OK only dismisses, just like cancel.
 */
package com.valdetra.launcher.style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment

import com.valdetra.launcher.R

/**
 * Yes/no prompt: OK runs callback, then both buttons dismiss.
 */
internal class ConfirmDialog(val callback: (() -> Unit)? = null) : DialogFragment(R.layout.style_confirm_dialog) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.confirm_ok_btn)?.setOnClickListener {
            // Runs before dismiss, while the dialog is still showing.
            callback?.invoke()
            dismiss()
        }
        view.findViewById<View>(R.id.confirm_cancel_btn)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        // A transparent window so only the layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onStart()
    }
}
