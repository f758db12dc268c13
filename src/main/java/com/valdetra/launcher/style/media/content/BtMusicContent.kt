/*
 * Shows Bluetooth audio playback in a launcher style panel. It binds the layout's views once in
 * onViewCreated and wires the transport buttons to key-code commands sent through AutoManager. It
 * then fills every view from LiveData held by a BluetoothModel. Play time and total time drive the
 * text clock, the linear bar and the circular dial together, and the A2DP flag switches which
 * layouts are visible. A multi-device flag chooses between a device-list source and single-phone
 * sources. The icon bitmap arrives through the UpdateIcon callback, which is registered with
 * MusicRes only while the fragment is resumed or shown.
 */
package com.valdetra.launcher.style.media.content

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.media.CircleProgressBar
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.utils.MusicRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.ModuleCodes.MODULE_MAIN
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.bt.SlaveDevice

class BtMusicContent : StyleFragment(R.layout.auto_style_btav_content),
    LauncherApplication.UpdateIcon {

    private var mSeekBar: ProgressBar? = null
    private var mSeekBarCircle: CircleProgressBar? = null
    var mIcon: ImageView? = null
    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    private var playTimeView: TextView? = null
    private var msgTitleView: TextView? = null
    private var msgArtistView: TextView? = null
    private var mConnection: TextView? = null
    internal var mDeviceName: TextView? = null

    /**
     * Resolved on first access, which is in onViewCreated, through the provider exposed by
     * LauncherApplication.me rather than through this fragment.
     */
    val bluetoothModel: BluetoothModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(BluetoothModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.style_btav_play_pause)
        titleView = view.findViewById(R.id.style_btav_title)
        artistView = view.findViewById(R.id.style_btav_artist)
        playTimeView = view.findViewById(R.id.style_btav_playtime)
        msgTitleView = view.findViewById(R.id.style_btav_msg_title)
        msgArtistView = view.findViewById(R.id.style_btav_msg_artist)
        mConnection = view.findViewById(R.id.style_btav_conection)
        mDeviceName = view.findViewById(R.id.style_btav_device)
        mSeekBar = view.findViewById(R.id.style_btav_seekbar)
        mSeekBarCircle = view.findViewById(R.id.style_btav_seekbar_circle)
        mIcon = view.findViewById(R.id.style_btav_icon)
        // Only the play-time observer moves this bar; its max comes from the total-time observer.
        mSeekBar?.isEnabled = false
        mIcon?.setOnClickListener(View.OnClickListener {
            val intent: Intent = Intent("com.valdetra.btav")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        })

        view.findViewById<View>(R.id.style_btav_device_manager)?.setOnClickListener(View.OnClickListener {
            // Sends a raw click code straight to the main controller, unlike the transport
            // buttons, which go through command().
            AutoManager.requestInstance().mainController.sendOnClick(514)
        })
        // 88 / 85 / 87 are the media key codes for previous, play-pause and next
        view.findViewById<View>(R.id.style_btav_prev)
            .setOnClickListener(View.OnClickListener {
                AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
            })
        playView?.setOnClickListener(View.OnClickListener {
            AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        })
        view.findViewById<View>(R.id.style_btav_next)
            .setOnClickListener(View.OnClickListener {
                AutoManager.requestInstance().command(MODULE_MAIN, MAIN_CLICK, KeyEvent.KEYCODE_MEDIA_NEXT)
            })



        // Total time is in milliseconds and becomes the bar's max. A zero or negative total resets
        // the clock text, because the play-time observer will not overwrite it in that case.
        bluetoothModel.getTotalTime().observe(viewLifecycleOwner, Observer {
            mSeekBar?.max = it
            if (it <= 0) {
                playTimeView?.text = "00:00/00:00"
            }
        })

        bluetoothModel.getPlayTime().observe(viewLifecycleOwner, Observer {
            Log.e("Marlo", "------playTime " + it)
            // Play times beyond the known total are dropped entirely, so a stale total freezes the
            // display. A missing total counts as 0, which only lets a play time of 0 through.
            if ((bluetoothModel.getTotalTime().value ?: 0) >= it) {
                mSeekBar?.progress = it
                val totalSecond = (bluetoothModel.getTotalTime().value ?: 0) / 1000
                val second = it / 1000
                playTimeView?.text =
                    String.format(
                        "%02d:%02d/%02d:%02d",
                        second / 60,
                        second % 60,
                        totalSecond / 60,
                        totalSecond % 60
                    )
                if(totalSecond <= 0){
                    return@Observer
                }
                // Integer math yields whole degrees, for example 61000 ms of 245000 ms gives 61
                // and 245 seconds, text "01:01/04:05", and angle 61*360/245 = 89. The guard above
                // avoids division by zero when the total is under one second.
                val angle = second * 360 / totalSecond
                mSeekBarCircle?.setProgress(angle)
            }
        })

        bluetoothModel.isA2dpConnected().observe(viewLifecycleOwner, Observer {
            Log.e("Bt", "111 ======>>>BtMusicContent  isA2dpConnected: $it")
            val mText =
                if (it == true) {
                    getString(R.string.device_connected)
                } else {
                    getString(R.string.device_disconnected)
                }
            mConnection?.text = mText
            // The device name and battery rows only follow the A2DP flag in multi-device mode. In
            // single mode they are fed by the connected-name and phone-battery observers instead.
            if (bluetoothModel.isMultiDevice().value == true) {
                var current: SlaveDevice? = null
                try {
                    // first throws when no device reports A2DP. The catch then leaves current
                    // null, so the name is blanked and hidden.
                    current = bluetoothModel.getDevices().value?.first { it.checkA2dp() }
                } catch (e: Exception) {

                }
                Log.e("Bt", "111 ======>>>BtMusicContent  current: $current ${current?.name}")
                mDeviceName?.text = current?.name ?: ""
                mDeviceName?.visibility = if (current?.checkA2dp() == true) View.VISIBLE else View.GONE
                if (current != null) {
                    (requireView().findViewById<View>(R.id.style_btav_battery) as? ProgressBar)?.progress =
                            current.battery
                }
            }

            (requireView().findViewById<View>(R.id.style_btav_ctrl_layout))?.visibility =
                    if (it) View.VISIBLE else View.GONE
            (requireView().findViewById<View>(R.id.style_btav_msg_layout))?.visibility =
                    if (it) View.VISIBLE else View.GONE
            (requireView().findViewById<View>(R.id.style_btav_battery_layout))?.visibility =
                    if (it) View.VISIBLE else View.GONE

            // While disconnected, the disconnect layout gets right padding. Once connected it has
            // none, because the control, message and battery layouts are shown beside it.
            val padding = if (it) 0 else resources.getDimension(R.dimen.auto_style_host_space_mid)
                .toInt()
            (requireView().findViewById<View>(R.id.style_btav_disconnect_layout))?.setPadding(
                0,
                0,
                padding,
                0
            )
        })

        bluetoothModel.getTitle().observe(viewLifecycleOwner, Observer {
            var text = it
            // An empty or null title falls back to the mode's default title on both the main and
            // message rows.
            if (text.isNullOrEmpty()) {
                text = getString(R.string.mode_btav_title)
            }
            titleView?.text = text
            msgTitleView?.text = text
        })

        bluetoothModel.getArtist().observe(viewLifecycleOwner, Observer {
            var text = it
            if (text.isNullOrEmpty()) {
                // This reads the title's current value, so the result depends on which LiveData
                // delivered first. With no title the artist stays blank; with a title it shows the
                // unknown-artist text.
                text =
                        if (bluetoothModel.getTitle().value.isNullOrEmpty()) {
                            ""
                        } else {
                            getString(R.string.artist_unknown)
                        }
            }
            artistView?.text = text
            msgArtistView?.text = text
        })

        val multiDevice = bluetoothModel.isMultiDevice()
        // Each change of the multi-device flag drops the observers of the branch before, so only
        // one branch observes at a time.
        multiDevice.observe(viewLifecycleOwner, Observer {
            listOf(bluetoothModel.getDevices(), bluetoothModel.getConnectedDevName(), bluetoothModel.getPhoneBattery(),
                bluetoothModel.getPhoneSignal()).forEach { live -> live.removeObservers(viewLifecycleOwner) }
            if (it) {
                bluetoothModel.getDevices().observe(viewLifecycleOwner, Observer {
                    deviceListObserver(this,it)
                })
            } else {
                bluetoothModel.getConnectedDevName().observe(viewLifecycleOwner,Observer{
                    connectedDevNameObserver(this,it)
                })

                bluetoothModel.getPhoneBattery().observe(viewLifecycleOwner,Observer{
                    try {
                        // The battery arrives as a decimal string. Non-numeric values throw, are
                        // caught and leave the bar unchanged.
                        val p = Integer.parseInt(it,10)
                        Log.e("Marlo", "------phoneBattery " + p)
                        (requireView().findViewById<View>(R.id.style_btav_battery) as? ProgressBar)?.progress =
                            p
                    }catch (e:Exception){

                    }
                })

                bluetoothModel.getPhoneSignal().observe(viewLifecycleOwner,Observer{

                })
            }
        })
    }

    /**
     * Hiding or showing the fragment without pausing it still adds or removes the icon callback,
     * so a hidden panel stops receiving bitmaps.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            MusicRes.require().removeUpdateBtAvIconHandler(this)
        } else {
            MusicRes.require().addUpdateBtAvIconHandler(this)
        }
    }

    /**
     * This pairs with onPause, so the callback is registered only between resume and pause, apart
     * from the hidden toggling above.
     */
    override fun onResume() {
        MusicRes.require().addUpdateBtAvIconHandler(this)
        super.onResume()
    }

    override fun onPause() {
        MusicRes.require().removeUpdateBtAvIconHandler(this)
        super.onPause()
    }

    /**
     * Called by MusicRes while registered. Before onViewCreated, mIcon is null and the bitmap is
     * ignored.
     */
    override fun onUpdate(icon: Bitmap) {
        mIcon?.setImageBitmap(icon)
    }

}
