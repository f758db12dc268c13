package com.valdetra.manger.module.adas

import androidx.lifecycle.ViewModel

/** Driver-assistance module state; nothing in the launcher reads a field of it yet. */
class AdasModel : ViewModel()
