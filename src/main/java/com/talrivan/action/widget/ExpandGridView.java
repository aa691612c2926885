package com.talrivan.action.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.talrivan.action.R;

/**
 * GridView that measures to the full height of all its rows, so it never scrolls itself (for use
 * inside a pager page or a scrolling parent). With setNeedLine(true) a 1px line is drawn between
 * neighbouring cells, in the spacing gaps.
 */
public class ExpandGridView extends GridView {

    private boolean needLine;
    private final Paint linePaint = new Paint();

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(context.getResources().getColor(R.color.color_line));
        linePaint.setStrokeWidth(1);
    }

    public void setNeedLine(boolean needLine) {
        this.needLine = needLine;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the grid lay out every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!needLine) {
            return;
        }
        int columns = getNumColumns();
        // AUTO_FIT (-1) until the grid has laid out its columns.
        if (columns <= 0) {
            return;
        }
        int count = getChildCount();
        int lastRow = (count - 1) / columns;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Vertical line right of every cell except the last column.
            if (i % columns != columns - 1) {
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), linePaint);
            }
            // Horizontal line under every row except the last, across the gap to the next cell.
            if (i / columns != lastRow) {
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight() + getHorizontalSpacing(),
                        child.getBottom(), linePaint);
            }
        }
    }
}
