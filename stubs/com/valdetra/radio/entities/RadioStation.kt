// Stands in for the media player app's client (its com.valdetra.radio entities): a known or favourite station.
package com.valdetra.radio.entities

class RadioStation(val freq: Int?, var title: String? = null, var favorite: Boolean = false)
