package com.valdetra.hmi

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Keeps web views of the 3D HMI page (hmi_3d_layout, web view bridge_node) ready, one made at
 * start, so the HMI fragment can show one without the web view's start-up cost.
 */
class WebviewPool private constructor(private val context: Context) {
    /**
     * Only web views not handed out; obtain takes from the front.
     */
    private val free = ArrayDeque<WebView>()

    init {
        // One is made up front; none when the inflated layout has no bridge_node.
        create()?.let { free.add(it) }
    }

    private fun create(): WebView? =
        LayoutInflater.from(context).inflate(R.layout.hmi_3d_layout, null).findViewById(R.id.bridge_node)

    /**
     * A kept web view, or a new one when all are in use; it may still sit in its page layout, so
     * the caller takes it off its parent.
     */
    fun obtain(): WebView? = free.removeFirstOrNull() ?: create()

    /**
     * Gives a web view back for the next obtain.
     */
    fun recycle(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The check keeps a view that is recycled twice from being queued twice and then given to
        // two callers.
        if (!free.contains(webView)) free.add(webView)
    }

    companion object {
        private var me: WebviewPool? = null

        /**
         * One pool per application; main thread only.
         */
        @JvmStatic
        fun getMe(context: Context): WebviewPool {
            val app = context.applicationContext ?: context
            // Compared by identity: a different application context gets a new pool, which
            // replaces the old one.
            return me?.takeIf { it.context === app } ?: WebviewPool(app).also { me = it }
        }
    }
}
