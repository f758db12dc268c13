/*
 * Shows a pooled WebView inside a plain FrameLayout while the fragment has a view, and returns it
 * to the pool when the view is destroyed. Both pool calls go through WebviewPool.getMe with the
 * fragment's context.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.FrameLayout

import com.valdetra.hmi.WebviewPool
import com.valdetra.launcher.AppViewModel
import com.valdetra.manger.module.main.MainModel

import syu.base.BaseFragment

/**
 * The 3D vehicle slot: shows the web view that WebviewPool keeps warm, and gives it back when the
 * view goes.
 */
class StyleHmi : BaseFragment() {
    val appModel: AppViewModel by lazy(StyleHmiAppModel)
    val mainModel: MainModel by lazy(StyleHmiMainModel)
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        // A null from the pool leaves the frame empty. A view can have only one parent, so it is
        // detached from its last host before being added here at full size.
        webView = WebviewPool.getMe(requireContext()).obtain()?.also {
            (it.parent as? ViewGroup)?.removeView(it)
            root.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        return root
    }

    override fun onDestroyView() {
        // It is recycled and the field cleared before super, so the next onCreateView obtains it
        // again.
        webView?.let { WebviewPool.getMe(requireContext()).recycle(it) }
        webView = null
        super.onDestroyView()
    }
}
