package com.valdetra.launcher.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

/**
 * Bars of the recent levels (newest on the right) for VisualzerView. A bar jumps up to a new level
 * and falls back by gravity; [mirror] draws the bars up and down from the middle, [round] rounds
 * their ends, [gradient] shades them, [peaks] keeps a slowly falling peak mark over each bar.
 */
class GravityBarRenderer(
    private val barWidth: Int,
    private val barSpace: Int,
    barCount: Int,
    private val mirror: Boolean,
    private val round: Boolean,
    private val gradient: Boolean,
    private val peaks: Boolean
) : VisualzerView.Renderer {

    private val levels = FloatArray(barCount)
    private val heights = FloatArray(barCount)
    private val peakLevels = FloatArray(barCount)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeCap = if (round) Paint.Cap.ROUND else Paint.Cap.BUTT
    }
    private var shaderHeight = 0

    @Synchronized
    override fun setScale(scale: Float) {
        System.arraycopy(levels, 1, levels, 0, levels.size - 1)
        levels[levels.size - 1] = scale.coerceIn(0f, 1f)
    }

    @Synchronized
    override fun onRender(canvas: Canvas) {
        val n = levels.size
        if (n == 0) return
        val h = canvas.height.toFloat()
        val step = canvas.width.toFloat() / n
        paint.strokeWidth = barWidth.toFloat().coerceAtMost(step - barSpace).coerceAtLeast(1f)
        if (gradient && shaderHeight != canvas.height) {
            shaderHeight = canvas.height
            paint.shader = LinearGradient(0f, 0f, 0f, h, Color.WHITE, Color.CYAN, Shader.TileMode.MIRROR)
        }
        val base = if (mirror) h / 2 else h
        for (i in 0 until n) {
            heights[i] = maxOf(levels[i], heights[i] - FALL)
            peakLevels[i] = maxOf(heights[i], peakLevels[i] - FALL / 4)
            val x = step * i + step / 2
            val len = heights[i] * base
            canvas.drawLine(x, base, x, base - len, paint)
            if (mirror) canvas.drawLine(x, base, x, base + len, paint)
            if (peaks && peakLevels[i] > 0f) {
                val y = base - peakLevels[i] * base
                canvas.drawLine(x, y, x, y - 1, paint)
            }
        }
    }

    companion object {
        /** Fall of a bar per frame, as a share of the full height. */
        private const val FALL = 0.04f
    }
}
