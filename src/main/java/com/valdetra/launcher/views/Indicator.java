/*
 * Draws a horizontal row of page-indicator bars centred in the view, showing the bar at index
 * current with the lit bitmap and the rest with the normal one, and lets a tap on a bar scroll a
 * PagerGridLayoutManager to that page. Bars are painted into an off-screen bitmap that is created
 * on the first draw where they fit, then copied to the screen canvas. setTotal and setCurrent
 * change the state and trigger a redraw. setTarget must be called before any tap, because onClick
 * uses the target without a null check.
 */
package com.valdetra.launcher.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valdetra.launcher.R;

import qin.widgets.layoutmanager.PagerGridLayoutManager;

public class Indicator extends View {
    private static final String TAG = "Indicator";

    private PagerGridLayoutManager group;

    public Indicator(Context context) {
        super(context);
        InitIndicator(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitIndicator(context);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitIndicator(context);
    }

    private int width;
    private int height;

    /**
     * Bar size is taken from the normal bitmap only; the lit bitmap is drawn at the same
     * positions, so the two drawables are expected to be the same size.
     */
    public void InitIndicator(Context context) {

        Resources res = context.getResources();
        norBitmap = ((BitmapDrawable) res
                .getDrawable(R.drawable.indicator_normalbar)).getBitmap();
        norBitmap = createScaleBitmap(norBitmap, 1);

        frocBitmap = ((BitmapDrawable) res
                .getDrawable(R.drawable.indicator_lightbar)).getBitmap();
        frocBitmap = createScaleBitmap(frocBitmap, 1);

        width = norBitmap.getWidth();
        height = norBitmap.getHeight();
        System.out.println("mWidth " + mWidth);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Bitmap mBitmap = null;
    private Bitmap norBitmap = null;
    private Bitmap frocBitmap = null;

    private Canvas mCanvas = null;
    /**
     * Defaults to three bars with the first one lit until setTotal and setCurrent are called.
     */
    private int total = 3;
    private int current = 0;

    private int mWidth;
    private int mHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        // The buffer is built once, at the first draw where the view is at least total bar widths
        // wide and one bar high. Until then nothing is drawn, and the check repeats on later
        // draws. After that the buffer keeps its size.
        if (mBitmap == null) {
            mWidth = getWidth();
            mHeight = getHeight();
            if (mWidth - width * total < 0 || mHeight < height) {
                return;
            }
            mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
        // Centres the row, whose width is total bars plus the gaps between them. Example: bar
        // width 20, gap 5 and 3 bars give 25*3-5 = 70, so in a 100 px view the row starts at x 15.
        xindex = (mWidth - ((width + space) * (total) - space)) / 2;
        yindex = (mHeight - height) / 2;
        Drawing(canvas);
        super.onDraw(canvas);
    }

    private final int space = 5;
    private int xindex = 0;
    private int yindex = 0;

    protected void Drawing(Canvas canvas) {
        if (total <= 0) {
            return;
        }
        // Clearing the buffer first removes the previously lit bar, which would otherwise stay
        // visible beneath the new frame.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < total; i++) {
            if (i == current) {
                mCanvas.drawBitmap(frocBitmap, xindex + (width + space) * i,
                        yindex, null);
            } else {
                mCanvas.drawBitmap(norBitmap, xindex + (width + space) * i,
                        yindex, null);
            }
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    private float mLastX;
    private float mLastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e(TAG, "====================");
        float X = (int) event.getX();
        float Y = (int) event.getY();
        // Touches outside the row's horizontal span, which is symmetric because the row is
        // centred, or outside the view height are not consumed, so they pass on to other views.
        if ((X < xindex) || (X > (mWidth - xindex)) || (Y < 0 || Y > (mHeight))) {
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mLastX = X;
                    mLastY = Y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A click is an up event within 10 px of the down point on both axes and less
                    // than 500 ms after it.
                    if (isCilck(mLastX, mLastY, X, Y, event.getDownTime(),
                            event.getEventTime(), 500)) {
                        onClick();
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover events are never consumed by this view.
        return false;
    }

    public void setTarget(PagerGridLayoutManager container) {
        group = container;
    }

    public void setCurrent(int n) {
        current = n;
        invalidate();
    }

    public void setTotal(int m) {
        total = m;
        // Clamps to the bars 0 to total - 1 (0 when there are none), so one bar stays lit.
        current = Math.max(0, Math.min(current, total - 1));
        invalidate();
    }

    public boolean isCilck(float mlastX, float mlastY, float thisX,
                           float thisY, long DownTime, long thiseventtime, long longPresstime) {

        float offsetX = Math.abs(mlastX - thisX);
        float offsetY = Math.abs(mlastY - thisY);
        float asw = (float) (thiseventtime - DownTime);
        if (offsetX <= 10 && offsetY <= 10 && asw < longPresstime) {
            return true;
        }
        return false;
    }

    public void onClick() {
        Findindex(mLastX, mLastY);
        group.scrollToPage(current);
    }

    public void Findindex(float x, float y) {
        for (int i = 0; i < total; i++) {
            // Each hit area is a bar's column across the full view height, so vertical position
            // does not matter. A tap in a gap matches no bar and leaves current unchanged, so
            // onClick scrolls to the current page again.
            Rect rect = new Rect(xindex + (width + space) * i, 0, xindex
                    + (width + space) * i + width, mHeight);
            if (rect.contains((int) x, (int) y)) {
                if (current != i) {
                    current = i;
                }
                break;
            }
        }
    }

    /**
     * Returns a new bitmap scaled by max on both axes with filtering; InitIndicator passes 1,
     * which gives a copy at the drawable's own size.
     */
    public Bitmap createScaleBitmap(Bitmap bm, float max) {
        Matrix matrix = new Matrix();
        matrix.postScale(max, max);
        // 创建一个新的bitmap，新的bitmap中会包括经过变形后的源bitmap
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight(), matrix, true);
    }
}
