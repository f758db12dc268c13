package com.valdetra.launcher.base

/** An expanded media page that can be closed back to its card. */
interface ExpandModel {
    fun close()
}
