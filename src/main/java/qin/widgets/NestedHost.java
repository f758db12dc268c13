package qin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Hosts a horizontally scrolling child inside an outer pager: while the child can still scroll in
 * the drag direction the parent is asked not to intercept. Every touch goes first to the handler,
 * which consumes it by returning true.
 */
public class NestedHost extends FrameLayout {
    private OnTouchEventHandler mOnTouchEventHandler;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mDragX;

    public interface OnTouchEventHandler {
        boolean onHandleTouchEvent(MotionEvent e);
    }

    public NestedHost(Context context) {
        this(context, null);
    }

    public NestedHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchEventHandler(OnTouchEventHandler handler) {
        mOnTouchEventHandler = handler;
    }

    private boolean childCanScroll(float direction) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // canScrollHorizontally takes a negative value for left, so a rightward drag (positive dx)
        // asks whether content lies to the left.
        return child != null && child.canScrollHorizontally((int) -Math.signum(direction));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Measured from the last down recorded in onInterceptTouchEvent. It is 0 on down, so
        // requests pass through unchanged until a move.
        mDragX = e.getAction() == MotionEvent.ACTION_DOWN ? 0 : e.getX() - mDownX;
        return super.dispatchTouchEvent(e);
    }

    /** An inner host that lets go at its edge leaves the drag here while this child can still scroll that way. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        super.requestDisallowInterceptTouchEvent(disallow || mDragX != 0 && childCanScroll(mDragX));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A consumed event is intercepted here: the child gets a cancel, and the down bookkeeping
        // below is skipped.
        if (mOnTouchEventHandler != null && mOnTouchEventHandler.onHandleTouchEvent(e)) return true;
        if (getParent() != null) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = e.getX();
                mDownY = e.getY();
                // On down, the parent is held back whenever the child can scroll either way; the
                // move below then decides by direction.
                getParent().requestDisallowInterceptTouchEvent(childCanScroll(1f) || childCanScroll(-1f));
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = e.getX() - mDownX;
                float dy = e.getY() - mDownY;
                // Nothing changes inside touch slop, so a tap keeps the decision made on down.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    // A mostly vertical drag or a child at its edge leaves the drag to the parent.
                    getParent().requestDisallowInterceptTouchEvent(
                            Math.abs(dx) > Math.abs(dy) && childCanScroll(dx));
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
