package com.valdetra.manger.module.main

import android.content.Intent
import android.util.Log
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.ModuleCodes.MAIN_APP_ID
import com.valdetra.manger.module.ModuleCodes.MAIN_CLICK
import com.valdetra.manger.module.ModuleCodes.MODULE_MAIN

/** Sends main-module commands (clicks, app ids) to the car, and starts the navigation app. */
class MainController(private val auto: AutoManager) {
    fun sendOnClick(keyCode: Int) = sendCmd(MAIN_CLICK, keyCode)

    fun sendCmd(code: Int, vararg ints: Int) = auto.command(MODULE_MAIN, code, *ints)

    fun openAppId(appId: Int) = sendCmd(MAIN_APP_ID, appId)

    /** Starts the car's default navigation app (main code 28), else the fixed package. */
    fun navi() {
        val app = auto.app
        val pkg = auto.mainModel.defNavi.value.takeUnless { it.isNullOrEmpty() } ?: "com.autonavi.amapauto"
        val intent = app.packageManager.getLaunchIntentForPackage(pkg)
        if (intent == null) Log.w("MainController", "no navigation app $pkg")
        else app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
