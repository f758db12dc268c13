package com.valdetra.launcher.base

import com.valdetra.launcher.style.ExpandFragment

/** A media card that opens its expanded page. */
interface CardModel {
    fun expandFragment(): ExpandFragment
    fun expand()
}
