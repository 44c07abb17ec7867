package com.quarero.modules.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos. A zoomed photo can make the pager's touch handling throw
 * IllegalArgumentException (pointer index out of range), which is caught here; and a locked pager
 * stops paging so the photo keeps every touch.
 */
public class PhotoImageViewPager extends ViewPager {

    private boolean isLocked;

    public PhotoImageViewPager(Context context) {
        super(context);
        isLocked = false;
    }

    public PhotoImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isLocked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isLocked) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
