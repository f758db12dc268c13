/*
 * Hosts the expanded media page, where a tab group picks which content fragment (music, radio,
 * Bluetooth audio or online) fills the media_content container, and builds the matching collapsed
 * card on close. The active type comes from MainModel's appId, but while BluetoothModel reports a
 * call the current type is held and the tabs stop taking clicks. A tab change goes through
 * mOnCheckedChangeListener to fixPage, which opens the chosen app and swaps the content. The
 * listener is removed on hide and pause and set again on show and resume, after the code has
 * checked the right tab itself. When a call ends, fixPageRunner syncs the tab with the appId after
 * a short delay.
 */
package com.valdetra.launcher.style.media

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.CardFragment
import com.valdetra.launcher.style.ExpandFragment
import com.valdetra.launcher.style.StyleFragment
import com.valdetra.launcher.style.StyleModel
import com.valdetra.launcher.style.media.content.BtMusicContent
import com.valdetra.launcher.style.media.content.MusicContent
import com.valdetra.launcher.style.media.content.OnlineContent
import com.valdetra.launcher.style.media.content.RadioContent
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel

class MediaExpand : ExpandFragment(R.layout.auto_style_host_media_expand) {
    // ================ Model ================
    val mainModel: MainModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(
            MainModel::class.java
        )
    }
    private val bluetoothModel : BluetoothModel by lazy {
        LauncherApplication.me.getViewModelProvider().get(
            BluetoothModel::class.java
        )
    }
    // ========== View ========
    private var expanded = true
    private var radioGroup: RadioGroup? = null

    override fun isExpand(): Boolean {
        return expanded
    }

    override fun setExpand(isExpand: Boolean) {
        expanded = isExpand
    }

    override fun getMediaType(): Int {
        return currentMediaType
    }


    // ============== Expand
    // While a call is active the media type is kept unchanged
    override fun setMediaType(value: Int) {
        if (currentMediaType != value) {
            // Example: current type 8 and value 1 during a call leaves 8. With no call active it
            // becomes 1.
            currentMediaType = if (bluetoothModel.isCalling.value == true) {
                currentMediaType
            } else value
        }
    }

    /**
     * Starts at 0, which no tab or content maps to, so the first checkMediaType always sets it to
     * one of 1, 3, 7 or 8 unless a call is active.
     */
    private var currentMediaType = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("Qin", " onViewCreated goto type  -- " + mediaType)
        radioGroup = view.findViewById(R.id.tab_layout)
        // ====== Observe ======
        bluetoothModel.isCalling.observe(viewLifecycleOwner) { isCalling: Boolean ->
            radioGroup?.findViewById<RadioButton>(R.id.style_media_music)?.isClickable = !isCalling
            radioGroup?.findViewById<RadioButton>(R.id.style_media_radio)?.isClickable = !isCalling
            radioGroup?.findViewById<RadioButton>(R.id.style_media_btav)?.isClickable = !isCalling
            radioGroup?.findViewById<RadioButton>(R.id.style_media_fm)?.isClickable = !isCalling
        }
        // The online tab is shown only when the online_enable boolean resource is true.
        view.findViewById<View>(R.id.style_media_fm)
                .visibility = if (resources.getBoolean(R.bool.online_enable)) View.VISIBLE else View.GONE
        // Resolves the type before setType so the first content shown matches the current app.
        checkMediaType()
        setType(mediaType)
        view.findViewById<View>(R.id.style_media_eq)?.setOnClickListener {
            AutoManager.requestInstance().mainController.sendCmd(MAIN_CLICK, 545)
        }
        view.findViewById<View>(R.id.media_expand)?.setOnClickListener { v: View? -> StyleModel.pipWindowShowing.postValue(true) }
        // Each time a call ends, the pending runner is removed before a new one is posted, so
        // quick call state changes leave only one sync, 200 ms after the last end.
        bluetoothModel.isCalling.observe(viewLifecycleOwner) { calling ->
            if(!calling) {
                mH.removeCallbacks(fixPageRunner)
                mH.postDelayed(fixPageRunner, 200)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            radioGroup?.setOnCheckedChangeListener(null)
        } else {
            checkMediaType()
            setType(mediaType)
            // The tab is checked while the listener is still detached, so this check does not call
            // fixPage or open an app. Unknown types fall back to the music tab.
            radioGroup?.check(
                when (mediaType) {
                    1 -> R.id.style_media_radio
                    3 -> R.id.style_media_btav
                    7 -> R.id.style_media_fm
                    8 -> R.id.style_media_music
                    else -> R.id.style_media_music
                }
            )
            // The listener is set only after the check, so from here on only user taps reach
            // fixPage.
            radioGroup?.setOnCheckedChangeListener(mOnCheckedChangeListener)
        }
    }

    override fun onResume() {
        Log.e("Qin", " onResume goto type  -- " + mediaType)
        super.onResume()
        checkMediaType()
        setType(mediaType)
        // Same sync as when the page is shown again: set the tab first, then attach the listener.
        radioGroup?.check(
            when (mediaType) {
                1 -> R.id.style_media_radio
                3 -> R.id.style_media_btav
                7 -> R.id.style_media_fm
                8 -> R.id.style_media_music
                else -> R.id.style_media_music
            }
        )
        radioGroup?.setOnCheckedChangeListener(mOnCheckedChangeListener)
    }

    override fun onPause() {
        // Detached so tab changes made while paused do not open apps.
        radioGroup?.setOnCheckedChangeListener(null)
        super.onPause()
    }

    // ============== HomePage View ================
    override fun close() {
        // The flag is cleared before the switch, so a second close call does nothing.
        if (!isExpand()) return
        setExpand(false)
        val card = cardFragment()
        if (card != null) {
            startFragmentWithAnimator(this, card, R.anim.fade_enter, R.anim.fade_exit)
        }
    }

    override fun cardFragment(): CardFragment? {
        checkMediaType()
        // Cards are created lazily and cached in mCards under the type. Type 10 shares the
        // Bluetooth card, and a type with no case leaves the cache empty, so null can be returned.
        if (super.cardFragment() == null) {
            when (mediaType) {
                8 -> mCards.put(mediaType, StyleMusicWidget())
                3 -> mCards.put(mediaType, StyleBtMusicWidget())
                10 -> mCards.put(mediaType, StyleBtMusicWidget())
                7 -> mCards.put(mediaType, StyleOnlineWidget())
                1 -> mCards.put(mediaType, StyleRadioWidget())
                else -> {}
            }
        }
        return super.cardFragment()
    }

    private fun setType(type: Int) {
        Log.e("Home", " setType goto type $type -- last: $mediaType")
        // Type 10 maps to Bluetooth content and any unlisted type to music, so every branch yields
        // a fragment.
        val content: StyleFragment? = when (type) {
            1 -> radioContent
            3 -> btMusicContent
            10 -> btMusicContent
            7 -> onlineContent
            8 -> musicContent
            else -> musicContent
        }
        if (content == null) {
            StyleModel.pipWindowShowing.postValue(true)
        }
        if (null != content) replayContent(R.id.media_content, content, R.anim.fade_enter, R.anim.fade_exit)
    }

    // Uses the current app id (or keeps the type during a call) and falls back to music for unsupported types
    private fun checkMediaType(): Int {
        // Example: with no call, appId 10 gives type 10, which is narrowed to 8. A null appId also
        // gives 8.
        val type = if (bluetoothModel.isCalling.value == true) {
            mediaType
        } else {
            mainModel.appId.value ?: 8
        }
        val checked = if (type == 1 || type == 3 || type == 7 || type == 8) type else 8
        Log.e("Home", " goto type $checked  -- $mediaType")
        // setMediaType still ignores the change during a call, so the returned value may differ
        // from mediaType then.
        if (checked != mediaType) {
            setMediaType(checked)
        }
        return checked
    }

    // Shows the content page for the given app id and opens that app if it is not the current one
    fun fixPage(appId: Int) {
        Log.e("Home", " fixPage from: $appId")
        var content: StyleFragment? = null
        // An id outside 1, 3, 7 and 8, such as 0 from an unknown tab, leaves content null, and the
        // pip window is then requested instead.
        when (appId) {
            1 -> content = radioContent
            3 -> content = btMusicContent
            7 -> content = onlineContent
            8 -> content = musicContent
        }
        // Example: tapping radio (1) while appId is 8 opens app 1 and sets the type to 1. Tapping
        // the tab of the current app only swaps the content.
        if (appId > 0 && mainModel.appId.value != appId) {
            AutoManager.requestInstance().openAppId(appId)
            if (appId != mediaType) {
                setMediaType(appId)
            }
        }
        if (content == null) {
            StyleModel.pipWindowShowing.postValue(true)
        }
        if (null != content) replayContent(R.id.media_content, content, R.anim.fade_enter, R.anim.fast_exit)
    }

    val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val musicId = R.id.style_media_music
        val radioId = R.id.style_media_radio
        val btavId = R.id.style_media_btav
        Log.e("Home", "------- $group  $checkedId $musicId $radioId $btavId")
        // Tab id becomes an app id. An unknown tab gives 0, which fixPage treats as no page.
        val mediaType = when (checkedId) {
            R.id.style_media_music -> 8
            R.id.style_media_radio -> 1
            R.id.style_media_btav -> 3
            R.id.style_media_fm -> 7
            else -> 0
        }
        fixPage(mediaType)
    }

    private val fixPageRunner = Runnable {
        // A null appId becomes 0, which maps to no tab, so the runner then does nothing.
        val id = mainModel.appId.value ?: 0
        val checkRes = when (id) {
            1 -> R.id.style_media_radio
            3 -> R.id.style_media_btav
            7 -> R.id.style_media_fm
            8 -> R.id.style_media_music
            else -> null
        }
        if (checkRes != null) {
            val group = radioGroup
            // The check runs only when the tab differs. The listener is removed first so that
            // check does not trigger a second fixPage on top of the direct call below.
            if(group != null && group.checkedRadioButtonId != checkRes) {
                group.setOnCheckedChangeListener(null)
                group.check(checkRes)
                // fix page
                fixPage(mainModel.appId.value ?: 0)
            }
            // A hidden or paused page gets its listener back when it shows or resumes.
            if (isResumed && !isHidden) group?.setOnCheckedChangeListener(mOnCheckedChangeListener)
        }
    }

    /**
     * Each content fragment is created once per page instance and reused by setType and fixPage on
     * every switch.
     */
    private var musicContent = MusicContent()
    private var radioContent = RadioContent()
    private var btMusicContent = BtMusicContent()
    private var onlineContent = OnlineContent()
    companion object {
        // A single shared instance, created when the companion is first used.
        val me = MediaExpand()
    }

}
