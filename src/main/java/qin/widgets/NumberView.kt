package qin.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Shows one digit as the drawable named prefix + digit; the prefix is the view's android:tag
 * (for example "meter_number_").
 */
class NumberView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * With no tag, names are the bare digit, such as "5".
     */
    private val prefix: String get() = tag?.toString() ?: ""

    /**
     * getDrawable, when given, resolves (number, prefix); otherwise the app's drawable is used.
     * A missing drawable shows nothing.
     */
    fun setNumberDrawable(number: Int, getDrawable: ((Int, String) -> Drawable)? = null) {
        // Any int is appended as text, so -1 looks up prefix + "-1".
        val drawable = if (getDrawable != null) getDrawable(number, prefix) else
            resources.getIdentifier(prefix + number, "drawable", context.packageName)
                .takeIf { it != 0 }?.let { context.getDrawable(it) }
        // null clears the image, so a missing digit shows nothing rather than the previous one.
        setImageDrawable(drawable)
    }
}
