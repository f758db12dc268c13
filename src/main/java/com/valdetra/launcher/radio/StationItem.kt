/*
 * Renders one radio station row in a RecyclerView list and tunes to that station when clicked.
 * Binding draws a two-digit position number and marks the row selected when it matches the radio
 * model's current channel and frequency. It then fills in the frequency text and unit and loads
 * the title and cover for the current city on an IO coroutine. When no city is known, it shows
 * placeholders instead. A click switches to the station's band first, then its channel.
 */
package com.valdetra.launcher.radio

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.entities.Station
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import qin.widgets.NumberView
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class StationItem : Node<Station>() {
    override fun getViewType(): Int = R.layout.radio_item_layout

    /**
     * When data is null the click does nothing.
     */
    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let {
            AutoManager.requestInstance().radioController?.toBand(it.band)
        AutoManager.requestInstance().radioController?.toChannel(it.id)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        // layoutPosition is zero-based; e.g. position 11 gives 12, drawn as digits 1 and 2.
        val number = holder.layoutPosition + 1
        holder.findViewById<NumberView>(R.id.station_item_number_h)?.setNumberDrawable(number / 10)
        holder.findViewById<NumberView>(R.id.station_item_number_l)?.setNumberDrawable(number % 10)
        data?.run {
            val radioModel=LauncherApplication.me.radioModel
            val channel=radioModel.mChannel.value
            val currentFreq=radioModel.mFreq.value
            // Both channel id and frequency must match the model's current values at bind time.
            val isSelected=channel==id&&currentFreq==freq
            Log.e("radio","--------------- $this isSelected : $isSelected")
            holder.itemView.isSelected=radioModel.mChannel.value==id&&radioModel.mFreq.value==freq
            holder.setTextView(R.id.station_item_freq, RadioUtils.freq2Text(freq))
            holder.setTextView(R.id.station_item_unit, RadioUtils.unitOfFreq(freq))
            val cityName=LauncherApplication.me.mainModel.city.value
            Log.e("radiofav","---------------33 item : $cityName")
            cityName?.let {
                // A new coroutine is launched for each bind; loadStationInfo receives the city and
                // this station (this@run).
                CoroutineScope(Dispatchers.IO).launch {
                    holder.loadStationInfo(cityName, this@run)
                }
            }?:run{
                holder.setTextView(R.id.station_item_title,"_ _ _ _ ")
                holder.setImageView(R.id.station_item_cover,R.drawable.radio_station_icon)
            }
        }

    }

}
