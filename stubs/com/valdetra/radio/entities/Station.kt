// Stands in for the media player app's client (its com.valdetra.radio entities): a preset channel.
package com.valdetra.radio.entities

/** Channel [id] in [band]; [freq] as the car reports it. */
class Station(val id: Int, val freq: Int, val band: Int) {
    override fun toString() = "Station(id=$id, freq=$freq, band=$band)"
}
