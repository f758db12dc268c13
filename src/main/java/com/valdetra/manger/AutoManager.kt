package com.valdetra.manger

import com.valdetra.manger.module.bt.BtObserver
import com.valdetra.manger.module.main.MainController
import com.valdetra.manger.module.main.MainObserver
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.radio.RadioObserver
import com.valdetra.manger.module.sound.SoundController
import com.valdetra.manger.module.sound.SoundObserver
import com.valdetra.manger.module.video.VideoAdapter
import com.valdetra.remote.ModuleManager
import syu.base.BaseApp
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Facade over the car service: builds the models and the observers that feed them, and the
 * controllers that send commands. Created once, on the main thread, by the application.
 */
class AutoManager private constructor(val app: BaseApp, private val video: Boolean) {
    val manager = ModuleManager()

    internal val mainModel by lazy { MainModelLazy(this).invoke() }
    internal val btModel by lazy { BtModelLazy(this).invoke() }
    internal val radioModel by lazy { RadioModelLazy(this).invoke() }
    internal val soundModel by lazy { SoundModelLazy(this).invoke() }
    internal val vehicleModel by lazy { VehicleModelLazy(this).invoke() }
    internal val adasModel by lazy { AdasModelLazy(this).invoke() }

    val mainController = MainController(this)
    var soundController: SoundController? = null
        private set
    var radioController: RadioController? = null
        private set

    val mVideoAdapters = CopyOnWriteArrayList<VideoAdapter>()

    fun command(module: Int, code: Int, vararg ints: Int) = manager.command(module, code, ints)

    fun openAppId(appId: Int) = mainController.openAppId(appId)

    /** Video adapters get main codes 68-70 while video is on. */
    fun addVideoAdapter(adapter: VideoAdapter) {
        if (video) mVideoAdapters.add(adapter)
    }

    companion object {
        @Volatile
        private var instance: AutoManager? = null

        /** mcu: main module; music: Bluetooth; syu: sound; radio: radio; vehicle: vehicle and ADAS models. */
        fun createAutoManager(
            app: BaseApp, radio: Boolean = false, music: Boolean = false, vehicle: Boolean = false,
            mcu: Boolean = false, syu: Boolean = false, video: Boolean = false
        ): AutoManager {
            val auto = AutoManager(app, video)
            instance = auto
            if (mcu) MainObserver(auto.manager, auto.mainModel)
            if (music) BtObserver(auto.manager, auto.btModel)
            if (syu) {
                SoundObserver(auto.manager, auto.soundModel)
                auto.soundController = SoundController(auto)
            }
            if (radio) {
                RadioObserver(auto.manager, auto.radioModel)
                auto.radioController = RadioController(auto)
            }
            RadioController.instance = auto.radioController
            if (vehicle) {
                auto.vehicleModel
                auto.adasModel
            }
            return auto
        }

        fun requestInstance(): AutoManager =
            instance ?: throw IllegalStateException("AutoManager.createAutoManager was not called")
    }
}
