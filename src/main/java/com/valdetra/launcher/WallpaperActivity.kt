/*
 * Shows the wallpaper names as a three-column grid of thumbnails and keeps the chosen index in
 * selected, starting at the first. The setup button hands the full-size drawable to the shared app
 * model, queues the system wallpaper change on the worker thread and closes with RESULT_OK.
 * Drawables are looked up by name through the application, both at bind and at setup.
 */
package com.valdetra.launcher

import android.app.WallpaperManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher.style.WallpaperDialogAppModel

/**
 * Wallpaper picker over array/wallpapers (drawable names; thumbnails are name + "_small"). Setup
 * makes the pick the home background and the system wallpaper.
 */
class WallpaperActivity : AppCompatActivity() {

    /**
     * Resolved on first use, which is in setup.
     */
    private val appModel: AppViewModel by lazy(WallpaperDialogAppModel)
    private val names: Array<String> by lazy { resources.getStringArray(R.array.wallpapers) }
    /**
     * Index into names; it is not saved, so a recreated activity starts again at 0.
     */
    private var selected = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallpaper_activity)
        findViewById<RecyclerView>(R.id.wallpapers_list)?.apply {
            layoutManager = GridLayoutManager(this@WallpaperActivity, 3)
            adapter = WallpaperAdapter()
        }
        findViewById<View>(R.id.setup_wallpaper)?.setOnClickListener { setup() }
    }

    private fun setup() {
        val id = LauncherApplication.me.getDrawableId(names[selected])
        // postValue hands the drawable to observers on the main thread, independent of when the
        // system wallpaper change finishes.
        appModel.mWallPaperDrawable.postValue(getDrawable(id))
        // setResource does blocking I/O, so it runs on the application's worker thread.
        LauncherApplication.me.workHandler.post {
            WallpaperManager.getInstance(LauncherApplication.me).setResource(id)
        }
        // The post uses the application, not this activity, so it may finish after the activity is
        // gone.
        setResult(RESULT_OK)
        finish()
    }

    private inner class WallpaperAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.wallpaper_item_layout, parent, false)
        ) {}

        override fun getItemCount() = names.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The highlight follows selected, so rebinding the old and new rows moves it.
            holder.itemView.isSelected = position == selected
            holder.itemView.findViewById<ImageView>(R.id.small_image)
                ?.setImageResource(LauncherApplication.me.getDrawableId(names[position] + "_small"))
            holder.itemView.setOnClickListener {
                val old = selected
                // Read at click time rather than taking the position captured at bind.
                selected = holder.bindingAdapterPosition
                // Only the two affected rows rebind. Moving from 0 to 4 redraws row 0 plain and
                // row 4 highlighted, and tapping the selected row rebinds it twice.
                notifyItemChanged(old)
                notifyItemChanged(selected)
            }
        }
    }
}
