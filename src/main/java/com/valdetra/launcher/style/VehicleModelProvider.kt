/*
 * Supplies the VehicleModel by asking the application's view model provider for it on every
 * invocation.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.vehicle.VehicleModel

internal object VehicleModelProvider : () -> VehicleModel {
    override fun invoke(): VehicleModel =
        LauncherApplication.me.getViewModelProvider().get(VehicleModel::class.java)
}
