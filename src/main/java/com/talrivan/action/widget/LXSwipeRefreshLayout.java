package com.talrivan.action.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.talrivan.action.R;

/**
 * SwipeRefreshLayout that starts with the app's refresh colors, the same ones the list fragments
 * set on theirs.
 */
public class LXSwipeRefreshLayout extends SwipeRefreshLayout {

    public LXSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
    }
}
