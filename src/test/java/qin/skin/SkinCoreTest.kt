/*
 * Exercises SkinCore. Views are registered with skin attributes, load() applies each attribute to
 * its view and then calls the completed listeners, and each listener must receive the core's
 * current delegate. The delegate finds drawables by resource name and uses a fallback id when the
 * name is unknown.
 */
package qin.skin

import android.view.View
import android.widget.ImageView
import com.valdetra.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qin.skin.item.attr.base.DrawableSkinAttr
import qin.skin.item.attr.base.SimpleSkinAttr
import qin.skin.lisenter.OnSkinAttrLoadedCompletedListener

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class SkinCoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loadReappliesEachRegisteredViewOnceThenTellsTheListeners() {
        val core = SkinCore(app)
        val seen = mutableListOf<String>()
        // Records each apply by the view's tag; getResult yields nothing.
        val counting = object : SimpleSkinAttr<Unit>("x", 0, "drawable") {
            override fun getResult(delegate: SkinDelegate) {}
            override fun apply(view: View, delegate: SkinDelegate) { seen += "apply ${view.tag}" }
        }
        val a = View(app).apply { tag = "a" }
        val b = View(app).apply { tag = "b" }
        core.addSkinAttr(a, counting)
        // The same attribute is added twice to view a, yet each load is expected to apply it only
        // once.
        core.addSkinAttr(a, counting)
        core.addSkinAttr(b, counting)
        core.addOnSkinAttrLoadedCompletedListener(app, object : OnSkinAttrLoadedCompletedListener {
            // Logs done only when the delegate passed in is the one the core holds after loading.
            override fun onCompleted(delegate: SkinDelegate) { seen += if (delegate === core.skinDelegate) "done" else "stale" }
        })
        // A missing skin package falls back to the app's own resources.
        core.load("no.such.skin")
        // After removal, only b is applied on the next load.
        core.removeSkinAttr(a, counting)
        core.load()
        assertEquals(listOf("apply a", "apply b", "done", "apply b", "done"), seen)

        val icon = ImageView(app)
        // After load, the ImageView's drawable is expected to be created from this resource id.
        core.addSkinAttr(icon, DrawableSkinAttr(R.drawable.icon_style_empty))
        core.load()
        assertEquals(R.drawable.icon_style_empty, shadowOf(icon.drawable).createdFromResId)
    }

    @Test
    fun delegateFindsByNameThenByFallbackId() {
        val d = SkinCore(app).skinDelegate
        // An existing name wins over the fallback id, and an unknown name uses the fallback. With
        // no fallback the result is null, and so is a null color name.
        assertEquals(R.drawable.btn_data_1, shadowOf(d.getDrawable("btn_data_1", "drawable", R.drawable.btn_data_0)).createdFromResId)
        assertEquals(R.drawable.btn_data_0, shadowOf(d.getDrawable("no_such", "drawable", R.drawable.btn_data_0)).createdFromResId)
        assertNull(d.getDrawable("no_such"))
        assertNull(d.getColor(null))
    }
}
