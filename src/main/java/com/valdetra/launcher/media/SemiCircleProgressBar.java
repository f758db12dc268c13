/*
 * Draws a speedometer-style half ring over the top of the view: a thick grey track, a thin grey
 * arc inset by a margin inside it, and an orange arc over the thick track whose length follows
 * progress. setProgress stores the value and invalidates, and onDraw maps it so that 240 fills the
 * 180-degree half. Both arc rectangles are built in onSizeChanged, so the view has to be laid out
 * before it can draw them.
 */
package com.valdetra.launcher.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valdetra.launcher.R;

public class SemiCircleProgressBar extends View {

    private Paint paint;
    private Paint paint_1;
    private RectF rectF;
    private RectF rectF_1;
    private float progress = 0;
    /**
     * Angles follow the canvas convention: -180 starts at 9 o'clock, and a positive 180 sweep runs
     * clockwise over the top to 3 o'clock.
     */
    private float startAngle = -180;
    private float sweepAngle = 180;

    private int strokeWidth = 25;
    private int strokeWidth_1 = 3;
    private int strokeMargin_1 = 40;

    public SemiCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Resources r = getResources();
        strokeWidth = (int) r.getDimension(R.dimen.px_25);
        strokeWidth_1 = 2;
        strokeMargin_1 = (int) r.getDimension(R.dimen.px_35);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFAABBB7);

        paint_1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_1.setStyle(Paint.Style.STROKE);
        paint_1.setStrokeWidth(strokeWidth_1);
        paint_1.setColor(0xFFAABBB7);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("speed"," 33 SemiCircleProgressBar w = "+w+" h = "+h);
        // A stroke is centred on its oval, so insetting by half the stroke width keeps the thick
        // arc inside the view bounds.
        rectF = new RectF(strokeWidth/2, strokeWidth/2, w - strokeWidth/2,
                h - strokeWidth/2);
        rectF_1= new RectF(strokeMargin_1, strokeMargin_1, w - strokeMargin_1,
                h - strokeMargin_1);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The colour is reset on each pass because the orange set below would otherwise carry over
        // and paint the next frame's track orange.
        paint.setColor(0xFFAABBB7);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
        canvas.drawArc(rectF_1, startAngle, sweepAngle, false, paint_1);
        paint.setColor(0xFFFF7A20);
        // Progress 240 maps to the full 180 degrees; for example, progress 120 gives 90 degrees,
        // half the track.
        float arcAngle = (progress*180)/240;
        Log.e("speed"," 33 SemiCircleProgressBar arcAngle "+arcAngle);
        canvas.drawArc(rectF, startAngle, arcAngle, false, paint);
    }

    public void  setProgress(float p){
        Log.e("speed"," 22 SemiCircleProgressBar setProgress "+p);
        progress = p;
        invalidate();
    }


}
