package com.valdetra.launcher.style

import com.valdetra.launcher.LauncherApplication
import com.valdetra.manger.module.vehicle.VehicleModel

import syu.base.BaseApp

/**
 * Returns the VehicleModel from the shared application-wide provider, so every caller gets the
 * same instance.
 */
internal object VehicleModelProvider : () -> VehicleModel {
    override fun invoke(): VehicleModel =
        (LauncherApplication.me as BaseApp).getViewModelProvider().get(VehicleModel::class.java)
}
