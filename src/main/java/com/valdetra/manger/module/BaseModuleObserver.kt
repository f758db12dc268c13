package com.valdetra.manger.module

import com.valdetra.remote.Message
import com.valdetra.remote.ModuleManager

/** Registers with the car service for (module, codes) and gets each matching message. */
abstract class BaseModuleObserver<M>(manager: ModuleManager, val model: M, val module: Int, vararg codes: Int) {
    init {
        manager.register(module, codes) { onReceiver(it) }
    }

    abstract fun onReceiver(msg: Message)
}
