package com.valdetra.launcher.style.media.content

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.radio.RadioPanel
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.utils.RadioRes
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter

/**
 * Expanded radio page: frequency, band, station name and cover, prev/next (long press seeks) and
 * the radio app's stations for the current city; a tap on a row tunes to it.
 */
class RadioContent : StyleFragment(R.layout.auto_style_radio_content) {
    /**
     * A getter, so every use reads the application's current model.
     */
    private val mainModel get() = LauncherApplication.me.mainModel
    /**
     * Lazy, so the panel is built on first bind, not when the fragment is created.
     */
    private val panel by lazy { RadioPanel(LauncherApplication.me.radioModel, mainModel) }
    private val mAdapter = NodeAdapter(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        panel.bind(view, viewLifecycleOwner)
        view.findViewById<RecyclerView>(R.id.style_radio_list)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // A city change swaps the stations while the view lives.
        mainModel.city.observe(viewLifecycleOwner) { showStations() }
    }

    /** The stations of the current city, else those kept under "DEF", as RadioRes looks them up. */
    private fun showStations() {
        val stations = RadioRes.require().stations
        // A null city reads DEF directly; if neither key has entries the list is empty.
        val list = stations[mainModel.city.value ?: "DEF"] ?: stations["DEF"] ?: emptyList()
        mAdapter.replace(Node.createNodes(list, StationItem::class.java, mAdapter.mData))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        panel.listen(!hidden)
        // The stations map changes without any notice, so it is read again on every show.
        if (!hidden) showStations()
    }

    override fun onResume() {
        panel.listen(!isHidden)
        // Read again on resume for the same reason as on show.
        showStations()
        super.onResume()
    }

    override fun onPause() {
        panel.listen(false)
        super.onPause()
    }
}
