/*
 * A RecyclerView holder whose helpers find a child of itemView by id and set its image, text,
 * background, checked, selected or visibility state. Each setter casts the found view and does
 * nothing when the id is absent or the view is of another type. createViewHolder builds a holder
 * from an inflated layout. Clicks go through one listener on itemView that reads mItemClick when
 * the click happens and reports the holder's layoutPosition.
 */
package syu.recyclerview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mItemClick: OnItemClick? = null
    // The node this holder is bound to, set by NodeAdapter.
    var mNode: Node<*>? = null
    fun setImageView(id: Int, resId: Int) {
        (findViewById<View>(id) as? ImageView)?.setImageResource(resId)
    }

    fun setTextView(id: Int, resId: Int) {
        (findViewById<View>(id) as? TextView)?.setText(resId)
    }

    fun setImageView(id: Int, drawable: Drawable?) {
        (findViewById<View>(id) as? ImageView)?.setImageDrawable(drawable)
    }

    fun setTextView(id: Int, ellipsize: TextUtils.TruncateAt) {
        (findViewById<View>(id) as? TextView)?.ellipsize = ellipsize
    }

    fun setTextView(id: Int, msg: String) {
        (findViewById<View>(id) as? TextView)?.text = msg
    }

    /**
     * Returns null when no descendant of itemView has this id, which is why every setter uses a
     * safe call.
     */
    fun <V : View> findViewById(id: Int): V? = itemView.findViewById(id)

    fun setBackground(id: Int, resId: Int) {
        findViewById<View>(id)?.setBackgroundResource(resId)
    }

    fun setChecked(id: Int, checked: Boolean) {
        val associatedView = findViewById<View>(id)
        // Only views that implement Checkable take the state; any other view is left unchanged.
        if (associatedView is Checkable)
            associatedView.isChecked = checked
    }

    fun setImageViewWithBitmap(id: Int, bitmap: Bitmap?) {
        (findViewById<View>(id) as? ImageView)?.setImageBitmap(bitmap)
    }

    fun setOnItemClick(itemClick: OnItemClick? = null) {
        // The listener is installed only once per item view and dispatches to mItemClick, so a
        // later call replaces the callback and a null one stops clicks.
        mItemClick = itemClick
        if (itemClick != null && !itemView.hasOnClickListeners()) {
            itemView.setOnClickListener {
                dispatchClick(mItemClick, this, it)
            }
        }
    }

    fun setSelected(id: Int, selected: Boolean) {
        findViewById<View>(id)?.isSelected = selected
    }

    fun setVisibility(id: Int, visibility: Int) {
        findViewById<View>(id)?.visibility = visibility
    }

    interface OnItemClick {
        fun onClick(holder: ViewHolder,position: Int)
    }

    interface OnItemLongClick<D> {
        fun onClick(holder: ViewHolder,position: Int): Boolean
    }

    companion object {
        fun createViewHolder(parent: ViewGroup, layoutId: Int): ViewHolder {
            // attachToRoot is false, so the parent only supplies layout params; RecyclerView adds
            // the view itself later.
            return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
        }
        private fun dispatchClick(
            click: OnItemClick?,
            vh: ViewHolder,
            view: View
        ) {
            // layoutPosition is the position from the latest layout pass, so it can differ from
            // the adapter position while changes are pending.
            click?.onClick(vh, vh.layoutPosition)
        }
    }
}
