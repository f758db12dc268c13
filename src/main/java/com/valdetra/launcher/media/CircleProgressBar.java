/*
 * Draws a circular progress ring: a full dark track circle, then an orange arc over it that starts
 * at 12 o'clock and sweeps clockwise in proportion to progress out of max. setProgress stores the
 * value and invalidates, and onDraw recomputes the sweep from it on every pass, so progress is the
 * only state drawing depends on.
 */
package com.valdetra.launcher.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valdetra.launcher.R;

public class CircleProgressBar extends View {

    private int strokeWidth = 10;
    private float sweepAngle = 0;

    private int max = 360;
    private int progress = 0;
    private Paint paint;
    private Paint paint_p;
    private RectF rectF;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        strokeWidth = (int) getResources().getDimension(R.dimen.px_10);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFF323539);

        paint_p = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_p.setStyle(Paint.Style.STROKE);
        paint_p.setStrokeWidth(strokeWidth);
        paint_p.setColor(0xFFFF7113);

        // The view has no size yet at construction, so this rectangle is provisional;
        // onSizeChanged replaces it once the real width and height are known.
        rectF = new RectF(strokeWidth, strokeWidth, getWidth() -  strokeWidth,
                getHeight() - strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval is inset by the full stroke width on each side; a 100x100 view with a 10 px
        // stroke gives an oval spanning 10 to 90 on both axes.
        rectF = new RectF(strokeWidth, strokeWidth, w -  strokeWidth, h - strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rectF, -90, 360, false, paint);
        // With max at 360 the sweep equals progress in degrees; progress 90 draws a quarter arc,
        // 180 a half.
        sweepAngle = progress * 360f / max;
        canvas.drawArc(rectF, -90, sweepAngle, false, paint_p);
    }


    public void  setProgress(int p){
        progress = p;
        Log.e("circle"," 11 BarCircle setProgress progress ="+p);
        invalidate();
    }

    public int getProgress(){
        Log.e("circle"," 22 BarCircle getProgress progress ="+progress);
        return progress;
    }


}
