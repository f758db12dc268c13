/*
 * Turns each message the remote ModuleManager delivers for the main module into updates of
 * MainModel's LiveData fields, or into calls on EventManager and the video adapters. The
 * constructor passes MODULE_MAIN and a fixed list of codes to BaseModuleObserver, and onReceiver
 * dispatches on msg.code. Every branch first checks with Utils.checkIndex the index it will read
 * and returns early if the check fails. Some fields feed others: screenOn and mcuOn drive
 * isLampOn, and doubleFlash overrides the turn signal flags.
 */
package com.valdetra.manger.module.main

import android.content.ComponentName
import android.util.Log

import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.BaseModuleObserver
import com.valdetra.manger.module.ModuleCodes.MAIN_APP_ID
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.ModuleCodes.MAIN_VIDEO_FORMAT
import com.valdetra.manger.module.ModuleCodes.MAIN_VIDEO_ID
import com.valdetra.manger.module.ModuleCodes.MAIN_VIDEO_SIGNAL
import com.valdetra.manger.module.ModuleCodes.MODULE_MAIN
import com.valdetra.manger.module.event.EventManager
import com.valdetra.remote.Message
import com.valdetra.remote.ModuleManager
import com.valdetra.utils.Utils

/**
 * The code list goes to BaseModuleObserver unchanged. A code with no branch in onReceiver falls
 * through the when and is ignored.
 */
class MainObserver(manager: ModuleManager, model: MainModel) : BaseModuleObserver<MainModel>(manager, model,
    MODULE_MAIN, 0, 1, 50, 168, 43, 12, 133, 37, 74, 7, 28, 68, 69, 70, 39, 101, 2, 31, 26,
    4, 178, 177, 138, 182, 179, 134, 139, 179, 151, 186, 60, 195, 8
) {
    init {
        // A reading above 1000 means the lamp is on, so 1200 posts true and 800 posts false.
        // screenOn, mcuOn and code 4 all post to isLampOn, so whichever arrives last decides it.
        // observeForever has no lifecycle owner, so these observers are never removed here.
        this.model.screenOn.observeForever { if (it != null) model.isLampOn.postValue(it > 1000) }
        this.model.mcuOn.observeForever { if (it != null) model.isLampOn.postValue(it > 1000) }
    }

    override fun onReceiver(msg: Message) {
        // Every incoming message is logged at error level together with the current isRunning
        // value.
        Log.e("main","$msg ${model.isRunning.value}")
        when (msg.code) {
            MAIN_APP_ID -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.appId.postValue(msg.ints[0])
            }
            1 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.mcuOn.postValue(msg.ints[0])
            }
            2 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.isStandby.postValue(msg.ints[0] == 1)
            }
            4 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.isLampOn.postValue(msg.ints[0] == 1)
            }
            8 -> {
                if (!Utils.checkIndex(msg.ints, 1)) return
                model.isHandbrakeOn.postValue(msg.ints[0] == 1)
            }
            12 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.reversing.postValue(msg.ints[0])
            }
            28 -> {
                if (!Utils.checkIndex(msg.strs, 0)) return
                model.defNavi.postValue(msg.strs[0])
            }
            31 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.mBrightness.postValue(msg.ints[0])
            }
            37 -> {
                if (!Utils.checkIndex(msg.ints, 1)) return
                EventManager.me.onPlayControl(msg.ints[0], msg.ints[1])
            }
            39 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                if (!Utils.checkIndex(msg.strs, 0)) return
                val op = msg.ints[0]
                // An op of 1 removes the package from the hidden apps and 0 adds it. Any other op
                // is ignored.
                if (op == 1) {
                    model.removeHideApp(msg.strs[0])
                } else if (op == 0) {
                    model.addHideApp(msg.strs[0])
                }
            }
            43 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.isWeak.postValue(msg.ints[0])
            }
            50 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.accOn.postValue(msg.ints[0])
            }
            60 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                EventManager.me.onTrans(msg.ints[0])
            }
            MAIN_VIDEO_ID -> {
                AutoManager.requestInstance().mVideoAdapters.forEach {
                    // copyOf gives each adapter its own array, so changes one adapter makes reach
                    // neither the other adapters nor msg.
                    it.responseVideoId(msg.ints.copyOf())
                }
            }
            MAIN_VIDEO_SIGNAL -> {
                AutoManager.requestInstance().mVideoAdapters.forEach {
                    it.responseSignal(msg.ints.copyOf())
                }
            }
            MAIN_VIDEO_FORMAT -> {
                AutoManager.requestInstance().mVideoAdapters.forEach {
                    it.responseFormat(msg.ints.copyOf())
                }
            }
            74 -> {
                if (!Utils.checkIndex(msg.ints, 1)) return
                val main = msg.ints[0]
                val cmd = msg.ints[1]
                // Drops media info sent for any app other than the current appId. While appId is
                // still null, all media info is dropped.
                if (main != (model.appId.value ?: return)) return
                when (cmd) {
                    0 -> {
                        if (!Utils.checkIndex(msg.strs, 0)) return
                        // A null string is stored as "", so observers never receive null for the
                        // title. The artist, album and cover fields are handled the same way.
                        model.mediaInfoTitle.postValue(msg.strs[0] ?: "")
                    }
                    1 -> {
                        if (!Utils.checkIndex(msg.strs, 0)) return
                        model.mediaInfoArtist.postValue(msg.strs[0] ?: "")
                    }
                    2 -> {
                        if (!Utils.checkIndex(msg.strs, 0)) return
                        model.mediaInfoAlbum.postValue(msg.strs[0] ?: "")
                    }
                    5 -> {
                        // This branch needs at least four ints: index 2 holds the play progress
                        // and index 3 the duration.
                        if (!Utils.checkIndex(msg.ints, 3)) return
                        model.mediaInfoDuration.postValue(msg.ints[3])
                        model.mediaInfoPlayProgress.postValue(msg.ints[2])
                    }
                    11 -> {
                        if (!Utils.checkIndex(msg.strs, 0)) return
                        model.mediaInfoCover.postValue(msg.strs[0] ?: "")
                    }
                    3 -> {
                        if (!Utils.checkIndex(msg.ints, 2)) return
                        // A third int of 0 means playing, and any other value means paused or
                        // stopped.
                        model.mediaInfoPlaying.postValue(msg.ints[2] == 0)
                    }
                }
            }
            101 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.speed.postValue(msg.ints[0])
            }
            MAIN_CLICK -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                EventManager.me.onClick(msg.ints[0])
            }
            134 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                val value = msg.ints[0]
                val doubleFlash = model.doubleFlash.value ?: false
                // Bit 0x1000 lights the left signal and 0x2000 the right. For example, 0x3000 sets
                // both and 0x1000 only left. While doubleFlash is true, both flags are forced on
                // whatever the bits say.
                model.isTurnLeft.postValue(doubleFlash || (value and 0x1000 != 0))
                model.isTurnRight.postValue(doubleFlash || (value and 0x2000 != 0))
            }
            138 -> {
                // With two or more strings, the first is the package and the second the class name
                // of topActivity; with only one, just topApp is updated.
                if (Utils.checkIndex(msg.strs, 1)) {
                    val pkg = msg.strs[0]
                    model.topApp.postValue(pkg)
                    model.topActivity.postValue(ComponentName(pkg, msg.strs[1]))
                } else {
                    if (!Utils.checkIndex(msg.strs, 0)) return
                    model.topApp.postValue(msg.strs[0])
                }
            }

            139 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                val value = msg.ints[0] == 1
                // Elvis binds tighter than ||, so value true forces the flag on and false keeps
                // its current value. Because postValue is asynchronous, .value may not yet reflect
                // a flag posted by code 134 moments earlier.
                model.isTurnLeft.postValue(value || model.isTurnLeft.value ?: false)
                model.isTurnRight.postValue(value || model.isTurnRight.value ?: false)
                model.doubleFlash.postValue(value)
            }

            151 -> {
                if (!Utils.checkIndex(msg.ints, 1)) return
                // The first int selects the panel: 0 hood, 1 trunk, 2 to 5 the four doors. An
                // unknown selector drops the message. A second int of 1 means open.
                val field = when (msg.ints[0]) {
                    0 -> model.isHoodOpened
                    1 -> model.isTrunkOpened
                    2 -> model.isDoorFlOpened
                    3 -> model.isDoorFrOpened
                    4 -> model.isDoorRlOpened
                    5 -> model.isDoorRrOpened
                    else -> return
                }
                field.postValue(msg.ints[1] == 1)
            }
            168 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.screenOn.postValue(msg.ints[0])
            }
            178 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                model.uiMode.postValue(msg.ints[0])
            }
            179 -> {
                if (!Utils.checkIndex(msg.flts, 2)) return
                // The first three floats are copied into a new array, and any extra floats are
                // dropped.
                model.mLocation.postValue(
                    floatArrayOf(
                        msg.flts[0],
                        msg.flts[1],
                        msg.flts[2]
                    )
                )
            }
            182 -> {
                if (!Utils.checkIndex(msg.ints, 1)) return
                // Both ints go to Utils.make16Int, and only its result is posted.
                model.mobileLink.postValue(Utils.make16Int(msg.ints[0], msg.ints[1]))
            }
            186 -> {
                if (!Utils.checkIndex(msg.ints, 0)) return
                // Unlike the other EventManager calls, this one also passes the module and the
                // message code along with the value.
                EventManager.me.onHandle(module, msg.code, msg.ints[0])
            }
            195 -> {
                if (!Utils.checkIndex(msg.strs, 0)) return
                model.activeMediaApp.postValue(msg.strs[0])
            }
        }
    }
}
