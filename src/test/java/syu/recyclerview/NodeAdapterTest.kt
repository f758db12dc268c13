/*
 * Checks NodeAdapter in a real RecyclerView. replace(list) binds each Node to the adapter, and a
 * row's click or long click reaches that row's node with its position. Replacing by index swaps
 * either the data or the whole node, and an adapter made with false handles no clicks. The last
 * part checks that a ViewHolder keeps a single click callback.
 */
package syu.recyclerview

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class NodeAdapterTest {
    private val seen = mutableListOf<String>()

    /**
     * Click logs the data and position. Long click returns true only for b, so only that row
     * reports the long click as handled.
     */
    inner class Row(data: String) : Node<String>() {
        init { setData(data) }
        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) { seen += "click $data@$position" }
        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int) = (data == "b").also { seen += "long $data" }
    }

    /**
     * Measures and lays out the list at 400x400 px so its rows exist as children for the clicks
     * below.
     */
    private fun shown(adapter: NodeAdapter) = RecyclerView(RuntimeEnvironment.getApplication()).apply {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 400)
    }

    @Test
    fun replaceAndClicksReachTheNodeOfTheRow() {
        val adapter = NodeAdapter(true)
        val rows = listOf(Row("a"), Row("b"))
        adapter.replace(rows)
        assertTrue(rows.all { it.adapter === adapter })
        val list = shown(adapter)
        list.getChildAt(1).performClick()
        assertFalse(list.getChildAt(0).performLongClick())
        assertTrue(list.getChildAt(1).performLongClick())
        assertEquals(listOf("click b@1", "long a", "long b"), seen)

        // Giving data and an index is expected to put c into row 1's existing node rather than
        // make a new node.
        adapter.replace("c", 1)
        assertSame(rows[1], adapter.findNode("c"))
        val fresh = Row("d")
        adapter.replace(fresh, 0)
        assertSame(adapter, fresh.adapter)
        // Runs the queued adapter update; the fresh layout then rebinds row 0, so its click
        // reaches d.
        Home.idle()
        list.layout(0, 0, 400, 400)
        list.getChildAt(0).performClick()
        assertEquals("click d@0", seen.last())

        val still = shown(NodeAdapter(false).apply { replace(listOf(Row("x"))) })
        // With false, neither a click nor a long click on the row is handled.
        assertFalse(still.getChildAt(0).performClick() || still.getChildAt(0).performLongClick())

        // A holder's click goes to the callback set last, and to none once it is cleared.
        val holder = ViewHolder(View(RuntimeEnvironment.getApplication()))
        for (tag in listOf("first", "second")) holder.setOnItemClick(object : ViewHolder.OnItemClick {
            override fun onClick(holder: ViewHolder, position: Int) { seen += tag }
        })
        holder.itemView.performClick()
        holder.setOnItemClick(null)
        holder.itemView.performClick()
        assertEquals("second", seen.last())
        // Only one callback ran, only once: the second replaced the first, and clearing left none.
        assertEquals(1, seen.count { it == "second" || it == "first" })
    }
}
