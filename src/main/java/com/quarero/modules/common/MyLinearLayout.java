/*
 * LinearLayout that watches touch gestures passing through it and reports horizontal swipes of at
 * least 100 pixels to a SwipeHandler, leaving shorter touches to its children.
 */
package com.quarero.modules.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    private SwipeHandler swipeHandler;
    /**
     * Touch-down position in view pixels, -1 before the first touch.
     */
    private float downX = -1, downY = -1;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // This function is to detect the horizontal swipe. Vertical swipe is not supported.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = true;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the x distance counts: down at 300 and up at 180 gives 120, which is at
                // least 100, so swipeLeft runs and the children lose the gesture.
                if ((downX - ev.getX()) >= 100) {
                    if (swipeHandler != null) {
                        swipeHandler.swipeLeft();
                    }
                    return flag;
                }
                if ((ev.getX() - downX) >= 100) {
                    if (swipeHandler != null) {
                        swipeHandler.swipeRight();
                    }
                    return flag;
                }

                // Moves of 20 to 99 pixels are intercepted without a callback, so a child does not
                // treat them as a tap.
                if (Math.abs(ev.getX() - downX) >= 20 && Math.abs(ev.getX() - downX) < 100) {
                    return flag;
                }
                break;
            default:
                break;
        }
        flag = super.onInterceptTouchEvent(ev);
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // No child took this gesture, so the swipe is checked here.
            onInterceptTouchEvent(ev);
        }
        // Claiming ACTION_DOWN keeps the gesture's later events, including the up, coming to this
        // layout.
        return flag || ev.getAction() == MotionEvent.ACTION_DOWN;
    }

    public void setSwipeHandler(SwipeHandler swipeHandler) {
        this.swipeHandler = swipeHandler;
    }
}
