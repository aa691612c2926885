package com.talrivan.action.widget.lximage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages. A pinch that lifts one finger can leave the pager with a pointer
 * index that no longer exists, and ViewPager then throws IllegalArgumentException; such an event
 * is not intercepted instead.
 */
public class LXPhotoViewPager extends ViewPager {

    public LXPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
