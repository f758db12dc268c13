/*
 * Base for cards that open the shared MediaExpand fragment as their expanded view. expandFragment
 * stores the card in MediaExpand under bindId and, during a call, sets the media type to that id.
 * expand then starts the fade transition, and onAttach runs it by itself when no pip window is
 * showing.
 */
package com.valdetra.launcher.style

import android.content.Context
import android.util.Log

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.base.CardModel
import com.valdetra.launcher.style.media.MediaExpand
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel

abstract class CardFragment: StyleFragment, CardModel {
    constructor(): super()
    constructor(contentLayoutId: Int): super(contentLayoutId)
    private val mediaExpand = MediaExpand.me
    val bluetoothModel: BluetoothModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(BluetoothModel::class.java)
    }
    val mainModel: MainModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(MainModel::class.java)
    }

    /**
     * Key under which the card is stored in MediaExpand; subclasses that keep the default share
     * key 0.
     */
    open val bindId: Int = 0

    override fun expandFragment(): ExpandFragment {
        Log.d("expand", " 00 CardFragment expandFragment isCalling = ${bluetoothModel.isCalling.value}")
        if (bluetoothModel.isCalling.value == true) {
            mediaExpand.setMediaType(bindId)
        }
        // Only the first card stored under a given bindId is kept; later cards with the same id do
        // not replace it.
        if (mediaExpand.mCards.indexOfKey(bindId) < 0) {
            mediaExpand.mCards.put(bindId, this)
        }
        return mediaExpand
    }

    override fun expand() {
        Log.d("expand", " 11 CardFragment expand()")
        val expand = this.expandFragment()
        expand.setExpand(true)
        startFragmentWithAnimator(this, expand, R.anim.fade_enter, R.anim.fade_exit)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d("expand", " 00 CardFragment onAttach pipWindowShowing = ${StyleModel.pipWindowShowing.value}")
        // A null value counts as unknown, and the card then does not expand.
        if (StyleModel.pipWindowShowing.value == false) {
            expand()
        }
    }
}
