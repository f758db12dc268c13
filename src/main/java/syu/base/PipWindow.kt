package syu.base

import android.content.Intent
import android.view.View
import androidx.annotation.LayoutRes
import com.valdetra.utils.ActivityUtils

/**
 * Fragment for the pip card's window. Stand-in for the host of an embedded activity: embedding
 * another app's activity needs a system-level host (ActivityView/TaskView), so replaceForWindow
 * starts the activity in its own task instead.
 */
open class PipWindow : BaseFragment {
    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Called once the pip card is hidden.
     */
    open fun onHideWindow() {
        // Only the fragment's root view is hidden; the fragment stays attached.
        view?.visibility = View.GONE
    }

    /**
     * Called once the pip card is shown again.
     */
    open fun onShowWindow() {
        view?.visibility = View.VISIBLE
    }

    fun replaceForWindow(packageName: String, className: String) {
        // Nothing is started while the fragment has no context.
        val context = context ?: return
        // The result is ignored; a missing or forbidden activity is only logged.
        ActivityUtils.startActivitySafely(
            context,
            Intent().setClassName(packageName, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
