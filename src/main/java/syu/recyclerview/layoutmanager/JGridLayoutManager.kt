package syu.recyclerview.layoutmanager

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical grid for lists that are swapped whole while an item animation may still run: predictive
 * animations are off and a layout against a stale item count is skipped.
 */
class JGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * Off, so no pre-layout pass runs over both the old and new item positions.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Only an IndexOutOfBoundsException is logged, and that layout pass is dropped; any other
        // exception still propagates.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("JGridLayoutManager", "onLayoutChildren: $e")
        }
    }
}
