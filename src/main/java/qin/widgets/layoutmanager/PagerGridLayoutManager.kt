/*
 * Keeps one horizontal scroll offset in pixels and rebuilds the visible cells from it on each
 * layout or scroll. Page p starts p page widths to the right, and within a page the cells fill row
 * by row. Scrolling is clamped so that the last page's start is the furthest point reachable.
 * scrollToPage sets the offset to a page start and leaves the move to the next layout pass.
 */
package qin.widgets.layoutmanager

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in horizontal pages of rows x columns equal cells and scrolls between them.
 */
class PagerGridLayoutManager(private val rows: Int, private val columns: Int) : RecyclerView.LayoutManager() {
    /**
     * The offset is in pixels from page 0's left edge and is kept between 0 and maxOffset.
     */
    private var offsetX = 0
    private val pageSize get() = rows * columns
    private val pageWidth get() = width - paddingLeft - paddingRight
    /**
     * This is ceiling division: 7 items on 2x2 pages give (7 + 3) / 4 = 2 pages. rows and columns
     * must both be positive, since pageSize is a divisor here.
     */
    val pageCount get() = (itemCount + pageSize - 1) / pageSize

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun canScrollHorizontally() = true

    private fun maxOffset() = maxOf(0, (pageCount - 1) * pageWidth)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // The offset is clamped again here so that a smaller item count or width cannot leave it
        // past the last page.
        offsetX = offsetX.coerceIn(0, maxOffset())
        fill(recycler)
    }

    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val cellW = pageWidth / columns
        val cellH = (height - paddingTop - paddingBottom) / rows
        // When the area has no room for a cell, nothing is laid out.
        if (cellW > 0 && cellH > 0) for (i in 0 until itemCount) {
            val cell = i % pageSize
            // For example, with 2x2 pages, pageWidth 400 and cellW 200, item 5 is cell 1 of page
            // 1, so left = 400 + 200 = 600 before padding and offset.
            val left = paddingLeft + i / pageSize * pageWidth + cell % columns * cellW - offsetX
            // Cells entirely outside the view are skipped, so only visible items get a view.
            if (left + cellW <= 0 || left >= width) continue
            val top = paddingTop + cell / columns * cellH
            val view = recycler.getViewForPosition(i)
            addView(view)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(cellW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cellH, View.MeasureSpec.EXACTLY)
            )
            layoutDecorated(view, left, top, left + cellW, top + cellH)
        }
        // Views that were scrapped above and not added again are recycled.
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // The return value is the part of dx actually used; a value smaller than dx tells
        // RecyclerView that the edge was reached.
        val consumed = (offsetX + dx).coerceIn(0, maxOffset()) - offsetX
        offsetX += consumed
        fill(recycler)
        return consumed
    }

    override fun scrollToPosition(position: Int) = scrollToPage(position / pageSize)

    fun scrollToPage(pageIndex: Int) {
        // The page index is clamped, so -1 lands on the first page and a too-large index on the
        // last.
        offsetX = pageIndex.coerceIn(0, maxOf(0, pageCount - 1)) * pageWidth
        requestLayout()
    }
}
