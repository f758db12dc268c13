/*
 * Hands all custom drawing to a pluggable Renderer: update passes a scale value to it and requests
 * a redraw, and onDraw gives it the canvas. With no renderer set, update still requests a redraw
 * but nothing custom is drawn.
 */
package com.valdetra.launcher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class VisualzerView extends View {
    private Renderer mRenderer = null ;

    public VisualzerView(Context context) {
        super(context);
    }

    public VisualzerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisualzerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void update(float scale) {
        if(mRenderer!=null) {
            mRenderer.setScale(scale);
        }
        // Unlike invalidate, postInvalidate may be called from a thread other than the UI thread.
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mRenderer!=null) {
            mRenderer.onRender(canvas);
        }
    }

    public void setRenderer(Renderer r) {
        mRenderer = r ;
    }

    public interface Renderer {
        public void onRender(Canvas canvas) ;
        public void setScale(float scale);
    }
}
