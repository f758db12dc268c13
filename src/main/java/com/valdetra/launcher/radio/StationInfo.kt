package com.valdetra.launcher.radio

import com.valdetra.launcher.R
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.radio.entities.Station
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import syu.recyclerview.ViewHolder

/**
 * Shows the name and logo of the station for the row's frequency in this city, or the placeholders
 * when it is not known.
 */
suspend fun ViewHolder.loadStationInfo(city: String, station: Station) = withContext(Dispatchers.Main) {
    // Runs on the main thread because the callback sets views.
    RadioRes.require().handleRadio(station.freq, city) { info, bitmap ->
        setTextView(R.id.station_item_title, info?.title ?: "_ _ _ _ ")
        // Without a logo the default icon is set, so a reused row does not keep another station's.
        if (bitmap != null) setImageViewWithBitmap(R.id.station_item_cover, bitmap)
        else setImageView(R.id.station_item_cover, R.drawable.radio_station_icon)
    }
}
