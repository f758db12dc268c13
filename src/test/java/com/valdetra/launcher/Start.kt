/*
 * Runs as a JUnit test and through its own main. It builds MainActivity at the width taken from a
 * system property, prints the fragment tree with two spaces per nesting level, marking hidden
 * ones, and draws the whole decor view into a PNG under target.
 */
package com.valdetra.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start: runs the real program in its host, Robolectric, as Android would (LauncherApplication,
 * then MainActivity), prints the pages and cards that show and saves a picture of the screen.
 * `mvn -q test-compile exec:exec@start -Dstart.width=1920` (default 1600).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // This width sets the qualifiers, the measure specs, the layout bounds and the bitmap
        // size, so all four agree.
        val width = System.getProperty("start.width", "1600").toInt()
        RuntimeEnvironment.setQualifiers("w${width}dp-h720dp-mdpi")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work the launch posted, so the tree printed and drawn is the settled one.
        shadowOf(Looper.getMainLooper()).idle()
        fun show(fm: FragmentManager, indent: String) {
            for (fragment in fm.fragments) {
                println("$indent${fragment.javaClass.simpleName}${if (fragment.isVisible) "" else " (hidden)"}")
                if (fragment.isAdded) show(fragment.childFragmentManager, "$indent  ")
            }
        }
        show(activity.supportFragmentManager, "")
        val screen = activity.window.decorView
        // Measure and layout with exact specs give the decor view a definite size before draw.
        // Native graphics mode makes draw produce real pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, width, 720)
        val bitmap = Bitmap.createBitmap(width, 720, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/start-$width.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to $file")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs this class through JUnit outside the test runner and prints each failure's
            // trace. The exit code, 0 or 1, lets the calling build step pass or fail.
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
