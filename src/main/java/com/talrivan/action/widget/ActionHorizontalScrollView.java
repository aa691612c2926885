/*
 * Extends HorizontalScrollView only to pass its scroll changes on to one optional listener, which
 * receives the view and its new and old scroll offsets.
 */
package com.talrivan.action.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change to a listener, so another bar can follow
 * its position.
 */
public class ActionHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(ActionHorizontalScrollView view, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public ActionHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held: each call replaces the last one, and null stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call keeps the view's own scroll handling; the listener is called after it,
        // with the offsets the view has just taken.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
