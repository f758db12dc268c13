/*
 * Turns drawables, shaders and colours into ARGB_8888 bitmaps and rounds the corners of an
 * existing bitmap. Each bitmap these methods create comes from newBitmap, which cuts each float
 * size down to an int and raises it to at least 1.
 */
package com.valdetra.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object BitmapUtils {

    /**
     * A size below 1, such as 0.7f or a drawable's intrinsic size of -1, becomes 1 because
     * createBitmap rejects zero or negative sizes.
     */
    private fun newBitmap(w: Float, h: Float): Bitmap =
        Bitmap.createBitmap(maxOf(1, w.toInt()), maxOf(1, h.toInt()), Bitmap.Config.ARGB_8888)

    /**
     * A BitmapDrawable's own bitmap, otherwise the drawable drawn at its intrinsic size.
     */
    fun drawable2Bitmap(d: Drawable): Bitmap {
        // The drawable's own bitmap is returned as is, and no new bitmap is made.
        if (d is BitmapDrawable && d.bitmap != null) return d.bitmap
        val bitmap = newBitmap(d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        d.setBounds(0, 0, bitmap.width, bitmap.height)
        d.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * src scaled to w x h with corners rounded by radius.
     */
    fun filletBitmap(src: Bitmap, w: Float, h: Float, radius: Float): Bitmap {
        val out = newBitmap(w, h)
        val canvas = Canvas(out)
        // rect uses the cut-down integer size, so w = 99.6f draws into 99 pixels.
        val rect = RectF(0f, 0f, out.width.toFloat(), out.height.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // The rounded rectangle is drawn first to act as a mask.
        canvas.drawRoundRect(rect, radius, radius, paint)
        // With SRC_IN the source is kept only where the mask already has alpha, so the corners
        // outside the rounding stay transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(src, Rect(0, 0, src.width, src.height), rect, paint)
        return out
    }

    fun createBitmap(w: Float, h: Float, shader: Shader): Bitmap = newBitmap(w, h).also {
        // The rect uses the raw floats while the bitmap was cut down to whole pixels, so any
        // fractional edge falls outside the bitmap.
        Canvas(it).drawRect(0f, 0f, w, h, Paint().apply { this.shader = shader })
    }

    fun createColorBitmap(w: Float, h: Float, color: Int): Bitmap = newBitmap(w, h).apply { eraseColor(color) }
}
