// Stands in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only what the launcher calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;

import java.util.Locale;

/**
 * Draws the data lines and the left axis (labels outside the content, grid lines, axis line). The
 * x axis, right axis, legend and description are not drawn; there is no touch handling.
 */
public class LineChart extends View {
    private static final float LABEL_OFFSET = 5f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final LineChartRenderer mRenderer = new LineChartRenderer();
    private final RectF mContentRect = new RectF();
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public LineChartRenderer getRenderer() {
        return mRenderer;
    }

    /** The area the data is drawn in: the view less its padding and the left labels. */
    public RectF getContentRect() {
        return mContentRect;
    }

    /**
     * Does nothing here; in MPAndroidChart it turns the chart's zoom gestures on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Does nothing here; in MPAndroidChart it turns all touch handling of the chart on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calcContentRect();
    }

    /** The left axis maximum, raised to the highest value of the data. */
    private float yMax() {
        float max = mAxisLeft.mAxisMaximum;
        if (mData != null) {
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getEntries()) max = Math.max(max, e.getY());
            }
        }
        return max;
    }

    private float labelValue(int i, float min, float max) {
        return min + (max - min) * i / Math.max(1, mAxisLeft.getLabelCount() - 1);
    }

    private static String label(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.format(Locale.US, "%.1f", v);
    }

    private void calcContentRect() {
        float left = getPaddingLeft(), half = mAxisLeft.getTextSize() / 2;
        if (mAxisLeft.isEnabled()) {
            mAxisPaint.setTextSize(mAxisLeft.getTextSize());
            float min = mAxisLeft.getAxisMinimum(), max = yMax(), widest = 0;
            for (int i = 0; i < mAxisLeft.getLabelCount(); i++) {
                widest = Math.max(widest, mAxisPaint.measureText(label(labelValue(i, min, max))));
            }
            left += widest + 2 * LABEL_OFFSET;
        }
        mContentRect.set(left, getPaddingTop() + half, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calcContentRect();
        RectF r = mContentRect;
        float min = mAxisLeft.getAxisMinimum(), max = yMax();
        if (mAxisLeft.isEnabled()) {
            mAxisPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < mAxisLeft.getLabelCount(); i++) {
                float v = labelValue(i, min, max);
                float y = r.bottom - (max > min ? (v - min) / (max - min) * r.height() : 0);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mAxisPaint.setColor(Color.GRAY);
                    canvas.drawLine(r.left, y, r.right, y, mAxisPaint);
                }
                mAxisPaint.setColor(mAxisLeft.getTextColor());
                canvas.drawText(label(v), r.left - LABEL_OFFSET, y + mAxisPaint.getTextSize() / 3, mAxisPaint);
            }
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                mAxisPaint.setColor(mAxisLeft.getAxisLineColor());
                canvas.drawLine(r.left, r.top, r.left, r.bottom, mAxisPaint);
            }
        }
        if (mData == null) return;
        int save = canvas.save();
        canvas.clipRect(r);
        mRenderer.drawData(canvas, mData, r, min, max);
        canvas.restoreToCount(save);
    }
}
