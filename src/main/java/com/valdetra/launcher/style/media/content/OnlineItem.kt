/*
 * Shows one online radio source as a list row and highlights the row while the online presenter is
 * playing that source. Binding resets the row and registers the node as a play-state listener. It
 * stores the holder in viewHolder so later callbacks can restyle the row. It then fills the title,
 * subtitle, cover and favorite box from an asynchronous RadioRes lookup keyed by the source path.
 * Recycling the remembered holder unregisters the listener, and a click starts the online play
 * list at this source's id.
 */
package com.valdetra.launcher.style.media.content

import android.util.Log
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.utils.RadioRes
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.service.MediaPresenter
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class OnlineItem : Node<RadioSource>(), MediaPresenter.OnPlayStateChangedListener {

    /**
     * Holder this node last bound, or null after recycling; onChanged writes only through it.
     */
    private var viewHolder: ViewHolder? = null

    /**
     * Read from the application on every access, not cached.
     */
    private val presenter: MediaPresenter
        get() = LauncherApplication.me.onlinePresenter

    override fun getViewType(): Int = R.layout.style_online_item_layout

    override fun onChanged(isPlaying: Boolean, source: MediaSource?) {
        // A null source, meaning nothing is playing, always deselects; otherwise only an equal
        // path selects.
        viewHolder?.itemView?.isSelected = source != null && source.path == data?.path
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        // layoutPosition is zero-based, so row 0 shows "01" and row 11 shows "12"; from row 99 the
        // text grows to "100".
        val position = holder.layoutPosition + 1
        holder.setTextView(R.id.music_item_index, String.format("%02d", position))
        // Clears the previous cover of a reused row until the lookup callback supplies a bitmap.
        holder.setImageView(R.id.music_item_cover, null)
        holder.itemView.isSelected = false
        // Drops any earlier registration of this node before it takes the new holder.
        presenter.unregisterOnPlayStateChangedListener(this)
        viewHolder = holder
        data?.apply {
            presenter.registerOnPlayStateChangedListener(this@OnlineItem)
            // Applies the presenter's current state at once instead of waiting for the next
            // change.
            onChanged(presenter.isPlaying, presenter.playingSong)
            // The callback writes to the captured holder. A null station shows the
            // mode_online_title string, and the subtitle has three space-joined parts with missing
            // ones empty, so it becomes two spaces.
            RadioRes.require().handleOnline(path) { station, bitmap ->
                holder.setTextView(R.id.music_item_title, station?.title ?: holder.itemView.resources.getString(R.string.mode_online_title))
                holder.setTextView(R.id.music_item_artist, "${station?.country ?: ""} ${station?.local ?: ""} ${station?.type ?: ""}")
                holder.setImageViewWithBitmap(R.id.music_item_cover, bitmap)
                holder.itemView.findViewById<CheckBox>(R.id.style_music_favorite)?.apply {
                    Log.e("musicitem","song.artist   artist:"+artist+"  favorite:"+favorite)
                    isChecked = (station?.favorite ?: false)
                    // Non-clickable, so taps reach the row's click handling instead of toggling
                    // the box.
                    isClickable = false
                }
            }
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Ignores a holder that is no longer the one this node drew into.
        if (viewHolder !== holder) return
        presenter.unregisterOnPlayStateChangedListener(this)
        viewHolder = null
    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        // Requires a non-null id on the source; a null id throws NullPointerException.
        data?.apply {
            // 8 selects the online play list
            presenter.playPlayListWithId(8, id!!)
        }
    }


    /**
     * Nodes holding equal RadioSource data compare equal; other objects fall back to Node's
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is OnlineItem) {
            data == other.data
        } else {
            super.equals(other)
        }
    }

}
