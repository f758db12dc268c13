package com.valdetra.manger

import com.valdetra.manger.module.main.MainModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Supplies the MainModel from the activity's ViewModelProvider when invoked.
 */
internal class MainModelLazy(val autoManager: AutoManager) : Lambda<MainModel>(0),
    Function0<MainModel> {
    override fun invoke(): MainModel {
        return autoManager.activity.getViewModelProvider()
            .get(MainModel::class.java)
    }
}
