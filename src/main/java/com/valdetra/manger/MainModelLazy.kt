package com.valdetra.manger

import com.valdetra.manger.module.main.MainModel

/**
 * Supplies the MainModel from the app's ViewModelProvider when invoked.
 */
internal class MainModelLazy(val autoManager: AutoManager) : () -> MainModel {
    override fun invoke(): MainModel {
        return autoManager.app.getViewModelProvider()
            .get(MainModel::class.java)
    }
}
