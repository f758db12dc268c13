/*
 * Shows one saved radio station as a list row and highlights it whenever the tuner frequency
 * equals the station's frequency, whatever the channel. Binding resets the row, attaches a forever
 * observer on the model frequency, and stores the holder for that observer. It sets the frequency
 * text, unit and the station's own favorite box. A RadioRes lookup keyed by frequency and city
 * then fills the name, cover and a second favorite box. Recycling removes the observer, and a
 * click picks the band from the frequency and then tunes to it.
 */
package com.valdetra.launcher.style.media.content

import android.util.Log
import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.entities.RadioStation
import com.valdetra.utils.Utils
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class StationItem : Node<RadioStation>() {

    private var viewHolder: ViewHolder? = null

    private val radioModel: RadioModel
        get() = LauncherApplication.me.radioModel

    override fun getViewType(): Int = R.layout.style_radio_item_layout

    private val freqChanged = Observer<Int> { freq ->
        data?.apply {
            // A station with a null frequency never matches, so its row stays unselected.
            viewHolder?.itemView?.isSelected = freq == this.freq
        }
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val position = holder.layoutPosition + 1
        holder.setTextView(R.id.music_item_index, String.format("%02d", position))
        holder.itemView.isSelected = false
        // Removing before observing again keeps a repeated bind from leaving an extra observer
        // attached.
        radioModel.mFreq.removeObserver(freqChanged)
        viewHolder = holder
        data?.apply {
            radioModel.mFreq.observeForever(freqChanged)
            // Binding requires a non-null frequency; a null one throws NullPointerException here.
            holder.setTextView(R.id.music_item_title, RadioUtils.freq2Text(freq!!))
            holder.setTextView(R.id.music_item_unit, freq?.let { RadioUtils.unitOfFreq(it) } ?: "")
            // This box shows the favorite flag stored on the station itself.
            holder.itemView.findViewById<CheckBox>(R.id.style_radio_favorite)?.apply {
                isChecked = favorite
                isClickable = false
            }

             // A null city is replaced by the key "DEF" for the lookup.
             val city = LauncherApplication.me.mainModel.city.value
            Log.e("radiofav","---------------44 item : "+city)
            RadioRes.require().handleRadio(freq, city?:"DEF") { station, bitmap->

                holder.setTextView(R.id.music_item_artist, station?.title?:"")
                // The name line is hidden when the lookup title is null or empty.
                holder.setVisibility(R.id.music_item_artist, if (station?.title.isNullOrEmpty()) View.GONE else View.VISIBLE)
                holder.setImageViewWithBitmap(R.id.music_item_cover, bitmap)
                // The style_music_favorite box is checked whenever the lookup answers, whatever
                // the returned station holds.
                holder.findViewById<CheckBox>(R.id.style_music_favorite)?.apply {

                    isChecked = true
                    isClickable = false
                }


                Log.e("radiofav","---------------55 item  title  ")
            }

        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        if (viewHolder !== holder) return
        radioModel.mFreq.removeObserver(freqChanged)
        viewHolder = null
    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.apply {
            val radioController = AutoManager.requestInstance().radioController
            // switch to the FM band (65536) or the AM band (0) before tuning
            radioController?.toBand(if (RadioUtils.isFmFreq(freq!!)) 65536 else 0)
            // The band request comes first, and the tune request follows only after
            // Utils.sleep(200L) returns.
            Utils.sleep(200L)
            // The controller is fetched again, so a null controller at this point skips tuning.
            AutoManager.requestInstance().radioController?.toFreq(freq!!)
        }
    }

}
