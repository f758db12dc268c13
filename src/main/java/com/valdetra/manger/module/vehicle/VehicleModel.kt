package com.valdetra.manger.module.vehicle

import androidx.lifecycle.ViewModel

/** Vehicle module state; nothing in the launcher reads a field of it yet. */
class VehicleModel : ViewModel()
