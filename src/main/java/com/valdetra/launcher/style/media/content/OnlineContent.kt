package com.valdetra.launcher.style.media.content

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.style.media.MediaPanel
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.service.MediaPresenter
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter

/**
 * Expanded online radio page: the playing station's name, origin and logo, with prev/play/next,
 * and the service's station list (a tap on a row plays it). It listens only while resumed and shown.
 */
class OnlineContent : StyleFragment(R.layout.auto_style_online_content) {
    private val panel = MediaPanel(true)
    private val mAdapter = NodeAdapter(true)
    /**
     * A getter, so every use reads the application's current presenter.
     */
    private val presenter get() = LauncherApplication.me.onlinePresenter
    // The list is shown again on every song or list change of the service.
    private val listChanged = MediaPresenter.OnPlayStateChangedListener { _, _ -> showList() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        panel.bind(view)
        view.findViewById<RecyclerView>(R.id.songs_list)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    private fun showList() {
        // Only RadioSource entries are listed; any other playlist entry is left out.
        val list = presenter.playList.filterIsInstance<RadioSource>()
        mAdapter.replace(Node.createNodes(list, OnlineItem::class.java, mAdapter.mData))
    }

    private fun listen(on: Boolean) {
        // The panel and the list listener always start and stop together.
        panel.listen(on)
        if (on) {
            presenter.registerOnPlayStateChangedListener(listChanged)
            // Shows the list at once instead of waiting for the next change.
            showList()
        } else presenter.unregisterOnPlayStateChangedListener(listChanged)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        listen(!hidden)
    }

    override fun onResume() {
        // A page that resumes while hidden does not listen.
        listen(!isHidden)
        super.onResume()
    }

    override fun onPause() {
        // Pausing always stops both listeners.
        listen(false)
        super.onPause()
    }
}
