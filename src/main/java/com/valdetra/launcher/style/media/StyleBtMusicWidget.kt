/*
 * Drives a Bluetooth music card. onViewCreated binds the views, wires the previous, play/pause and
 * next buttons to AutoManager key-code commands, and observes bluetoothModel LiveData so the
 * title, artist, progress and expand button follow playback and call state. The icon image comes
 * separately from MusicRes, which calls onUpdate while this fragment is registered as a handler.
 * Registration is added in onResume or when the fragment is shown, and removed in onPause or when
 * it is hidden, so icon updates only reach a resumed, visible card.
 */
package com.valdetra.launcher.style.media

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.CardFragment
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.utils.MusicRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.ModuleCodes.MODULE_MAIN

/**
 * STYLE 风格蓝牙音乐卡片，展示蓝牙音乐的标题、歌手及播放进度，提供上一曲、播放/暂停、下一曲控制，通话时禁用展开按钮。
 *
 * 更新数据：
 * - [BluetoothModel] - 蓝牙音乐的播放状态和通话状态
 */
class StyleBtMusicWidget : CardFragment(R.layout.auto_style_host_media), LauncherApplication.UpdateIcon {

    override val bindId: Int get() = 3

    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    /**
     * Display-only progress bar: its max follows totalTime and its progress follows playTime.
     */
    private var mSeekBar: SeekBar? = null
    var mIcon: ImageView? = null
    private var expand: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        mIcon = view.findViewById(R.id.media_icon)

        expand = view.findViewById(R.id.media_expand)
        expand?.setOnClickListener {
            Log.d("expand","expand btav setOnClickListener  false")
            StyleModel.pipWindowShowing.postValue(false)
        }


        mIcon?.setOnClickListener {
            // The icon opens the Bluetooth audio screen in the com.valdetra.media package.
            val intent = Intent("com.valdetra.btav")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }

        // Disabled so touches cannot move the thumb; progress is only set by the playTime
        // observer.
        mSeekBar?.setEnabled(false)

        view.findViewById<View>(R.id.media_prev).setOnClickListener {
            // Each transport button sends a media key code through the MODULE_MAIN / MAIN_CLICK
            // command instead of controlling playback locally; only the key code differs between
            // the three buttons.
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        }
        playView?.setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        }
        view.findViewById<View>(R.id.media_next).setOnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_NEXT)
        }
        //todo 双音频连接没处理
        bluetoothModel.isMultiDevice.observe(viewLifecycleOwner) { _: Boolean ->
        }
        // Reads the current title value directly so the text is right as soon as the connection
        // changes. A connected device with a null or empty title shows title_unknown.
        bluetoothModel.isA2dpConnected.observe(viewLifecycleOwner) { connected: Boolean ->
            Log.e("Bt", "111 ======>>>StyleBtMusicWidget  isA2dpConnected: $connected")
            val title  = bluetoothModel.title.value
            titleView?.let {
                if (connected) {
                    it.text =  if (title.isNullOrEmpty()) getString(R.string.title_unknown)
                    else title
                } else {
                    it.text = getString(R.string.bluetooth_disconnection)
                }
            }
        }

        bluetoothModel.title.observe(viewLifecycleOwner) { title: String? ->
            titleView?.let {
                // Keyed on isAd2dpConnecting, not on the isA2dpConnected LiveData. Here an empty
                // title falls back to mode_btav_title instead of title_unknown.
                it.text = if (bluetoothModel.isAd2dpConnecting) (if (title.isNullOrEmpty()) getString(R.string.mode_btav_title) else title)
                else getString(
                    R.string.bluetooth_disconnection)
            }

        }

        bluetoothModel.artist.observe(viewLifecycleOwner) { artist: String? ->
            artistView?.let {
                it.text = if (artist.isNullOrEmpty()) getString(R.string.artist_unknown) else artist
            }
        }

        bluetoothModel.totalTime.observe(viewLifecycleOwner) { totalTime: Int ->
            mSeekBar?.max = totalTime
        }

        bluetoothModel.playTime.observe(viewLifecycleOwner) { playTime: Int ->
            val totalTime = bluetoothModel.totalTime.value ?: 0
            // Progress is accepted only while playTime does not exceed totalTime: with a total of
            // 200 and a play time of 250, the bar keeps its last value. A missing total counts as
            // 0, so only a playTime of 0 or less passes.
            if (totalTime >= playTime) {
                mSeekBar?.progress = playTime
            }
        }

        // Blocks the expand button, which would post false to pipWindowShowing, for as long as a
        // call lasts.
        bluetoothModel.isCalling.observe(viewLifecycleOwner) { calling: Boolean ->
            expand?.isClickable = !calling
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Keeps icon handler registration in step with visibility, mirroring onPause and
            // onResume.
            MusicRes.require().removeUpdateBtAvIconHandler(this)
        } else {
            MusicRes.require().addUpdateBtAvIconHandler(this)
        }
    }

    override fun onResume() {
        MusicRes.require().addUpdateBtAvIconHandler(this)
        super.onResume()
    }

    override fun onPause() {
        MusicRes.require().removeUpdateBtAvIconHandler(this)
        super.onPause()
    }

    /**
     * Called by MusicRes with a new Bluetooth audio icon; skipped while mIcon is still null.
     */
    override fun onUpdate(icon: Bitmap) {
        mIcon?.setImageBitmap(icon)
    }


}
