/*
 * setAdapter supplies the gauge's range, size and drawing, and updateTick sets a target. The
 * updateVernier runnable then moves tickPosition toward that target in steps on the main-looper
 * handler about every 16 ms, invalidating after each step. onMeasure sizes the view from the
 * adapter and keeps an offscreen cache bitmap of that size. onDraw draws the dial once into its
 * own bitmap; each frame it clears the cache, copies the dial into it, lets the adapter draw the
 * tick and draws the cache to the screen. A new adapter or size discards the dial so it is drawn
 * again.
 */
package qin.widgets.meter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial whose tick follows the last position given, moving a little each frame. The adapter draws
 * the fixed dial (cached in a bitmap) and the tick.
 */
public class Meter extends View {
    protected static final String TAG = "Meter";
    protected static boolean DEBUG = false;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected Bitmap mCache;
    protected Canvas cacheCanvas;
    protected Bitmap dial;
    /**
     * tickPosition is a float so it can move in fractional steps; the adapter receives it
     * truncated to an int.
     */
    protected float tickPosition;
    /**
     * mDx is the distance still to go, and it is 0 when the tick is at rest.
     */
    protected float mDx;
    /**
     * moveSpeed is the step per frame, fixed when updatePosition starts a move.
     */
    protected float moveSpeed;
    private MeterAdapter mAdapter;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Moves tickPosition toward the target by at most moveSpeed per frame until mDx is used up.
     */
    protected final Runnable updateVernier = new Runnable() {
        @Override
        public void run() {
            if (mDx == 0f) return;
            // For example, with mDx 25 and moveSpeed 10 the steps are 10, 10 and then 5, so the
            // tick lands exactly on the target.
            float step = Math.signum(mDx) * Math.min(Math.abs(mDx), moveSpeed);
            tickPosition += step;
            mDx -= step;
            invalidate();
            if (mDx != 0f) mHandler.postDelayed(this, 16);
        }
    };

    public Meter(Context context) {
        this(context, null);
    }

    public Meter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Meter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeterAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(MeterAdapter adapter) {
        mAdapter = adapter;
        // The dial was drawn by the old adapter, so it is discarded and the next onDraw draws it
        // with the new one.
        if (dial != null) dial.recycle();
        dial = null;
        // Layout is requested because the new adapter may want a different size.
        requestLayout();
        invalidate();
    }

    public void updateTick(int tick) {
        updatePosition(tick);
    }

    protected void updatePosition(float position) {
        // Any pending frame is cancelled so that only one move runs; the new move starts from the
        // tick's current position.
        mHandler.removeCallbacks(updateVernier);
        // validPosition returns an int, so the target is both clamped and truncated.
        mDx = validPosition(position) - tickPosition;
        moveSpeed = speed(mDx);
        // The first step runs at once and does not wait a frame.
        updateVernier.run();
    }

    /**
     * Clamps to the adapter's range.
     */
    protected int validPosition(float position) {
        // Without an adapter there is no range, so the position is only truncated.
        if (mAdapter == null) return (int) position;
        // For example, with a range of 0..240000 a position of 250000 becomes 240000.
        return (int) Math.max(mAdapter.getMinVal(), Math.min(mAdapter.getMaxVal(), position));
    }

    /**
     * Per-frame step: a longer way moves faster, a higher acceleration spreads it over more frames.
     */
    protected float speed(float dx) {
        int frames = mAdapter == null ? 1 : Math.max(1, mAdapter.acceleration());
        // With the default acceleration of 10, a 500-unit move steps 50 per frame and ends in 10
        // frames. A 5-unit move gets the floor of 1 per frame and takes 5 frames.
        return Math.max(1f, Math.abs(dx) / frames);
    }

    protected int measureSize(int spec, int desired) {
        int size = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                // AT_MOST uses the desired size, but never more than the limit.
                return Math.min(size, desired);
            default:
                // UNSPECIFIED, or any other mode, takes the desired size.
                return desired;
        }
    }

    /**
     * Sizes the view from the adapter and renews the cache bitmaps when the size changes.
     */
    protected void measureSetup(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureSize(widthMeasureSpec, mAdapter == null ? 0 : mAdapter.getDesiredWidth());
        int h = measureSize(heightMeasureSpec, mAdapter == null ? 0 : mAdapter.getDesiredHeight());
        setMeasuredDimension(w, h);
        // A zero size keeps the old cache and skips creating a bitmap, since createBitmap rejects
        // zero dimensions.
        if (w <= 0 || h <= 0) return;
        // Only a change of size allocates new bitmaps, so repeated measure passes at the same size
        // keep the cache.
        if (mCache == null || mCache.getWidth() != w || mCache.getHeight() != h) {
            mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(mCache);
            if (dial != null) dial.recycle();
            dial = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureSetup(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until there is an adapter and a measured cache.
        if (mAdapter == null || mCache == null || cacheCanvas == null) return;
        if (dial == null) {
            dial = Bitmap.createBitmap(mCache.getWidth(), mCache.getHeight(), Bitmap.Config.ARGB_8888);
            mAdapter.drawDial(new Canvas(dial));
        }
        // The previous frame's tick is cleared before the cache is reused.
        cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        cacheCanvas.drawBitmap(dial, 0f, 0f, null);
        // A position of 12.7 draws tick 12.
        mAdapter.drawTick(cacheCanvas, (int) tickPosition);
        canvas.drawBitmap(mCache, 0f, 0f, mPaint);
    }

    /**
     * Maps ticks in [minVal, maxVal] to angles from startVal over sweep degrees.
     */
    public abstract static class MeterAdapter {
        private final int mStart;
        private final int mSweep;
        private final int mMin;
        private final int mMax;

        public MeterAdapter(int startVal, int sweep, int minVal, int maxVal) {
            mStart = startVal;
            mSweep = sweep;
            mMin = minVal;
            mMax = maxVal;
        }

        public int getMinVal() {
            return mMin;
        }

        public int getMaxVal() {
            return mMax;
        }

        public float sweepAngleOf(int tick) {
            // An empty range has no span to divide by, so every tick maps to the start angle.
            if (mMax == mMin) return mStart;
            // For example, with start 135, sweep 270 and range 0..240000, tick 120000 gives 135 +
            // 270 * 0.5 = 270 degrees.
            return mStart + mSweep * (float) (tick - mMin) / (mMax - mMin);
        }

        public abstract void drawTick(Canvas canvas, int tick);

        public void drawDial(Canvas canvas) {
        }

        /**
         * Frames a move is spread over.
         */
        public int acceleration() {
            // speed() uses this as a frame count and raises it to at least 1.
            return 10;
        }

        public int getDesiredWidth() {
            // A desired size of 0 leaves the size to the measure spec; under wrap_content that
            // gives 0, so no cache is made and nothing is drawn.
            return 0;
        }

        public int getDesiredHeight() {
            return 0;
        }
    }
}
