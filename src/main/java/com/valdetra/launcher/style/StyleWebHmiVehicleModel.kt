/*
 * Supplies the application-wide VehicleModel from LauncherApplication's view-model provider;
 * usable as a by-lazy initializer.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.vehicle.VehicleModel

internal object StyleWebHmiVehicleModel : () -> VehicleModel {
    override fun invoke(): VehicleModel = LauncherApplication.me.getViewModelProvider()[VehicleModel::class.java]

}
