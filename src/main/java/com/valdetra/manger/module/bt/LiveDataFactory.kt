package com.valdetra.manger.module.bt

import androidx.lifecycle.MutableLiveData

object LiveDataFactory {
    fun <T> create(initial: T): MutableLiveData<T> = MutableLiveData(initial)
}
