// Stands in for MPAndroidChart (com.github.mikephil.charting, not on Maven Central): only what the launcher calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChartRenderer {
    private final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The paint that strokes the data lines; a shader set on it stays. */
    public Paint getPaintRender() {
        return mRenderPaint;
    }

    /**
     * Draws each set as a straight line over the data's x range and [yMin, yMax] within rect; a
     * filled set first gets its fill drawable, stretched over rect, clipped to the area down to yMin.
     */
    public void drawData(Canvas c, LineData data, RectF rect, float yMin, float yMax) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
            }
        }
        float sx = rect.width() / (xMax > xMin ? xMax - xMin : 1);
        float sy = rect.height() / (yMax > yMin ? yMax - yMin : 1);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = rect.left + (e.getX() - xMin) * sx, y = rect.bottom - (e.getY() - yMin) * sy;
                if (i == 0) line.moveTo(x, y);
                else line.lineTo(x, y);
            }
            Drawable fill = set.getFillDrawable();
            if (set.isDrawFilledEnabled() && fill != null) {
                Path area = new Path(line);
                area.lineTo(rect.left + (entries.get(entries.size() - 1).getX() - xMin) * sx, rect.bottom);
                area.lineTo(rect.left + (entries.get(0).getX() - xMin) * sx, rect.bottom);
                area.close();
                int save = c.save();
                c.clipPath(area);
                fill.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                fill.draw(c);
                c.restoreToCount(save);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            // Fixed at 2.5 px here; MPAndroidChart strokes with each set's own line width, set
            // through setLineWidth in dp.
            mRenderPaint.setStrokeWidth(2.5f);
            mRenderPaint.setColor(set.getColor());
            c.drawPath(line, mRenderPaint);
        }
    }
}
