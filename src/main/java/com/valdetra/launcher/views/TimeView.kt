/*
 * Shows the current time as a row of five images: two hour digits, a separator, then two minute
 * digits. Each image comes from a skin drawable set, where indexes 0 to 9 are digits and index 10
 * is the separator. The drawables load at construction and load again in apply when the skin
 * changes. A main-thread coroutine, started on attach and cancelled on detach, redraws the digits
 * every second using the system's 12- or 24-hour setting.
 */
package com.valdetra.launcher.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Calendar

class TimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
    SkinHelper.SkinListener {

    private var coroutineScope: CoroutineScope?=null
    /**
     * Holds eleven drawables in a fixed order, so a digit's value is also its index.
     */
    private val numImages: MutableList<Drawable> = ArrayList()
    private var itemImageViews: MutableList<ImageView> = ArrayList()

    init {
        register(this)
        orientation = HORIZONTAL
        for (i in 0..10){
            // A missing skin drawable fails the non-null assertion and throws during construction.
            numImages.add(getSkinDrawable("time_$i")!!)
        }
        // Slots 0 and 1 hold the hour, slot 2 the separator, and slots 3 and 4 the minute.
        for (i in 0..4){
            val imageView = ImageView(context).apply {
                layoutParams=  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                if (i==2){
                    setImageDrawable(numImages[10])
                }else{
                    setImageDrawable(numImages[0])
                }
            }
            itemImageViews.add(imageView)
            addView(imageView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new scope is built on every attach, because the scope cancelled on detach can no
        // longer launch.
        coroutineScope=CoroutineScope(Dispatchers.Main)
        coroutineScope?.launch {
            while (true) {
                val is24HourFormat = DateFormat.is24HourFormat(context)
                val calendar: Calendar = Calendar.getInstance()
                //小时
                val hour = when(is24HourFormat){
                    // In 12-hour mode HOUR gives 0 to 11; noon and midnight show as 12.
                    true -> calendar[Calendar.HOUR_OF_DAY]
                    else ->calendar[Calendar.HOUR].takeIf { it != 0 } ?: 12
                }
                //小时转数组
                val hourList = hour.toString().toCharArray().map {
                    // Splits the number into its decimal digits, for example 9 becomes [9] and 17
                    // becomes [1, 7].
                    it.toString().toInt()
                }

                if (hourList.isNotEmpty()){
                    // A single digit gets a leading zero image, so hour 9 fills the slots with 0
                    // and 9.
                    if (hourList.size<2){
                        itemImageViews[0].setImageDrawable(numImages[0])
                        itemImageViews[1].setImageDrawable(numImages[hourList[0]])
                    }else{
                        for (i in 0..1){
                            itemImageViews[i].setImageDrawable(numImages[hourList[i]])
                        }
                    }
                }
                //分钟
                val minute = calendar[Calendar.MINUTE]
                //分钟转数组
                val minuteList = minute.toString().toCharArray().map {
                    it.toString().toInt()
                }
                if (minuteList.isNotEmpty()){
                    if (minuteList.size<2){
                        itemImageViews[3].setImageDrawable(numImages[0])
                        itemImageViews[4].setImageDrawable(numImages[minuteList[0]])
                    }else{
                        for (i in 3..4){
                            itemImageViews[i].setImageDrawable(numImages[minuteList[i-3]])
                        }
                    }
                }
                // The separator is set again on every tick so that it picks up drawables reloaded
                // by apply.
                itemImageViews[2].setImageDrawable(numImages[10])

                postInvalidate()
                delay(1000)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling ends the loop at its next delay.
        coroutineScope?.cancel()
    }

    override fun apply() {
        // Views keep their old drawables until the running loop sets the new ones on its next
        // tick.
        numImages.clear()
        for (i in 0..10){
            numImages.add(getSkinDrawable("time_$i")!!)
        }
        invalidate()

    }
}
