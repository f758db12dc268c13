/*
 * Holds process-wide music state shared across screens: the media presenter, cached lists of all
 * audio and of favourites, and an observable list index that starts at 1.
 */
package com.valdetra.launcher

import androidx.lifecycle.MutableLiveData

import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter

object MusicEntry{

    var musicPresenter: MediaPresenter? = null

    val musicListIndex: MutableLiveData<Int> = MutableLiveData<Int>().apply { value = 1 }
    var allAudios:List<MediaSource>? = null
    var favorites:List<MediaSource>? = null
}
