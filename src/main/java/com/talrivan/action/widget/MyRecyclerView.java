package com.talrivan.action.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that, while scrolling, tells a listener which item is now the first one shown.
 * The listener hears only about changes of that first item.
 */
public class MyRecyclerView extends RecyclerView {

    public interface OnItemScrollChangeListener {
        void onChange(View view, int position);
    }

    private OnItemScrollChangeListener onItemScrollChangeListener;
    private int currentPosition = NO_POSITION;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener onItemScrollChangeListener) {
        this.onItemScrollChangeListener = onItemScrollChangeListener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        int position = getChildAdapterPosition(first);
        if (position != currentPosition) {
            currentPosition = position;
            if (onItemScrollChangeListener != null) {
                onItemScrollChangeListener.onChange(first, position);
            }
        }
    }
}
