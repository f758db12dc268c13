/*
 * Shows one stored radio channel as a list row and highlights it when the tuner sits on both its
 * channel and its frequency. While bound, the node watches the radio model's channel and frequency
 * LiveData with observeForever. It keeps the bound holder in viewHolder so the observers can
 * restyle the row. After the frequency text and unit are set, RadioRes is queried by frequency and
 * city to fill the name, cover and favorite box. Recycling removes both observers, and a click
 * asks the radio controller to switch to this channel.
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
import com.valdetra.radio.entities.Station
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class RadioItem : Node<Station>() {

    private var viewHolder: ViewHolder? = null

    private val radioModel: RadioModel
        get() = LauncherApplication.me.radioModel

    override fun getViewType(): Int = R.layout.style_radio_item_layout

    /**
     * Takes the new channel and reads the current frequency from the model, so both observers
     * compute the same condition whichever changes first; a null model value never matches.
     */
    private val channelChanged = Observer<Int> { channel ->
        data?.apply {
            viewHolder?.itemView?.isSelected = channel == id && radioModel.mFreq.value == freq
        }
    }

    /**
     * Mirror of channelChanged: the new frequency is paired with the model's current channel.
     */
    private val freqChanged = Observer<Int> { freq ->
        data?.apply {
            viewHolder?.itemView?.isSelected = radioModel.mChannel.value == id && freq == this.freq
        }
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val position = holder.layoutPosition + 1
        holder.setTextView(R.id.music_item_index, String.format("%02d", position))
        holder.itemView.isSelected = false
        // observeForever has no lifecycle owner, so the observers stay attached until removed here
        // or on recycle.
        radioModel.mChannel.removeObserver(channelChanged)
        radioModel.mFreq.removeObserver(freqChanged)
        viewHolder = holder
        data?.apply {
            // LiveData delivers an existing value to a new observeForever observer right away, so
            // the selection is set without a separate call.
            radioModel.mChannel.observeForever(channelChanged)
            radioModel.mFreq.observeForever(freqChanged)
            holder.setTextView(R.id.music_item_title, RadioUtils.freq2Text(freq))
            holder.setTextView(R.id.music_item_unit, RadioUtils.unitOfFreq(freq))

            // A null city is replaced by the key "DEF" for the lookup.
            val city = LauncherApplication.me.mainModel.city.value
            Log.e("radiofav","--------------- 00 item : "+city)
             RadioRes.require().handleRadio(freq, city?:"DEF") { station, bitmap->

                holder.setTextView(R.id.music_item_artist, station?.title?:"")
                // The name line is hidden when the lookup returns no station or a null or empty
                // title.
                holder.setVisibility(R.id.music_item_artist, if (station?.title.isNullOrEmpty()) View.GONE else View.VISIBLE)
                holder.setImageViewWithBitmap(R.id.music_item_cover, bitmap)
                holder.itemView.findViewById<CheckBox>(R.id.style_music_favorite)?.apply {
                    // Without a station the favorite box stays unchecked; it is made non-clickable
                    // so taps reach the row.
                    isChecked = station?.favorite?: false
                    isClickable = false
                }
                 Log.e("radiofav","---------------11 item  title  ")
            }
            Log.e("radiofav","---------------22 item  title  ")
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Only the holder this node last bound releases the observers.
        if (viewHolder !== holder) return
        radioModel.mChannel.removeObserver(channelChanged)
        radioModel.mFreq.removeObserver(freqChanged)
        viewHolder = null
    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.apply {
            val radioController = AutoManager.requestInstance().radioController
            // Does nothing when the controller is unavailable.
            radioController?.toChannel(id)
        }
    }

}
