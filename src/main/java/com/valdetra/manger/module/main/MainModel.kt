/*
 * Holds vehicle, system and media state as LiveData for observers, each field taking a fixed
 * default when the model is built. Most fields are plain Ints, Booleans or Strings that callers
 * set directly; the comments beside mcuOn, accOn and screenOn give the meaning of 1 and 0.
 * hideApps is the only field with its own methods: addHideApp and removeHideApp edit the list it
 * already holds and post that same list back. Both methods are synchronized on the model, so
 * concurrent edits do not interleave.
 */
package com.valdetra.manger.module.main

import android.content.ComponentName
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valdetra.manger.module.bt.LiveDataFactory
import com.valdetra.utils.Utils

class MainModel : ViewModel() {
     val appId = MutableLiveData<Int>().apply {
        value = 0
    }
     val mcuOn =  MutableLiveData<Int>().apply {
        value = 0//1开机，0关机
    }
     val accOn =  MutableLiveData<Int>().apply {
        value = 0//1acc开，0acc关
    }
     val screenOn =  MutableLiveData<Int>().apply {
        value = 0//1开屏，0黑屏
    }
     val isWeak =  MutableLiveData<Int>().apply {
        value = 0
    }
     val reversing =  MutableLiveData<Int>().apply {
        value = 0
    }
     /**
      * Starts true, unlike the other Boolean states here, which start false.
      */
     val isHandbrakeOn =  MutableLiveData<Boolean>().apply {
        value = true
    }
     val defNavi =  MutableLiveData<String>().apply {
        value = ""
    }
     val isStandby =  MutableLiveData<Boolean>().apply {
        value = false
    }
     /**
      * No initial value, so value is null until first set; city below behaves the same way.
      */
     val isLampOn =  MutableLiveData<Boolean>()

     val isRunning =  LiveDataFactory.create<Boolean>(false)
     val isTurnLeft =  LiveDataFactory.create<Boolean>(false)
     val isTurnRight =  LiveDataFactory.create<Boolean>(false)
     val doubleFlash =  LiveDataFactory.create<Boolean>(false)
     val city =  MutableLiveData<String>()
     val speed =  MutableLiveData<Int>().apply {
        value = 0
    }
     val uiMode =  MutableLiveData<Int>().apply {
        value = -1
    }
     val mBrightness =  MutableLiveData<Int>().apply {
        value = -1
    }
     val topApp =  MutableLiveData<String>().apply {
        value = ""
    }
     /**
      * Starts as a ComponentName with empty package and class, so observers never see null here.
      */
     val topActivity =  MutableLiveData<ComponentName>().apply {
        value = ComponentName("","")
    }
     val mobileLink =  MutableLiveData<Int>().apply {
        value = Utils.make16Int(10, 3)
    }
     /**
      * Three floats, all zero at start.
      */
     val mLocation =  MutableLiveData<FloatArray>().apply {
        value = floatArrayOf(0f,0f,0f)
    }
     val hideApps =  MutableLiveData<ArrayList<String>>().apply {
        value = arrayListOf()
    }
     val isHoodOpened =  LiveDataFactory.create<Boolean>(false)
     val isTrunkOpened =  LiveDataFactory.create<Boolean>(false)
     val isDoorFlOpened =  LiveDataFactory.create<Boolean>(false)
     val isDoorFrOpened =  LiveDataFactory.create<Boolean>(false)
     val isDoorRlOpened =  LiveDataFactory.create<Boolean>(false)
     val isDoorRrOpened =  LiveDataFactory.create<Boolean>(false)

     val activeMediaApp =  MutableLiveData<String>().apply {
        value = ""
    }
     val mediaInfoTitle =  MutableLiveData<String>().apply {
        value = ""
    }
     val mediaInfoArtist =  MutableLiveData<String>().apply {
        value = ""
    }
     val mediaInfoAlbum =  MutableLiveData<String>().apply {
        value = ""
    }
     val mediaInfoPlaying =  LiveDataFactory.create<Boolean>(false)
     val mediaInfoDuration =  MutableLiveData<Int>().apply {
        value = 0
    }
     val mediaInfoPlayProgress =  MutableLiveData<Int>().apply {
        value = 0
    }
     val mediaInfoCover =  MutableLiveData<String>().apply {
        value = ""
    }

    /**
     * Does nothing when value is null or pkg is already listed, so there are no duplicates and no
     * needless post. The same ArrayList is changed and then posted, so value reads see the change
     * at once, while observers are told later on the main thread. Example: with ["a"], adding "b"
     * gives ["a","b"] and one post; adding "a" again posts nothing.
     */
    @Synchronized
    fun addHideApp(pkg:String) {
        hideApps.value?.let {
            if(!it.contains(pkg)) {
                it.add(pkg)
                hideApps.postValue(it)
            }
        }

    }

    /**
     * Since addHideApp never adds a package twice, remove drops its only copy; a package that is
     * not listed leaves both the list and observers untouched.
     */
    @Synchronized
    fun removeHideApp(pkg:String) {

        hideApps.value?.let {
            if(it.contains(pkg)) {
                it.remove(pkg)
                hideApps.postValue(it)
            }
        }
    }


}
