/*
 * Draws a circular progress indicator set up from XML attributes. The constructor reads the
 * colors, sizes, max, text flag and style once. setMax and setProgress change the counts and ask
 * for a redraw with postInvalidate, and onDraw turns the current counts into a sweep angle on each
 * pass. All three lock the same monitor, so a draw sees max and progress from one update. Every
 * draw reuses one Paint and one RectF, so onDraw sets style, width and color again before each
 * shape.
 */
package com.talrivan.action.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrivan.action.R;

/**
 * Ring progress: a full circle of roundColor with an arc of roundProgressColor for
 * progress / max, starting at the top and running clockwise. Style STROKE (0) draws the arc as a
 * ring with the percentage in the middle (when textIsDisplayable), style FILL (1) as a filled
 * sector. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int STROKE = 0;
    private static final int FILL = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private boolean textIsDisplayable;
    private int style;

    private int max;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        // Defaults are used as given, in px: a 5 px ring and 15 px text.
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Capped at the max in force at this call: with max 100, setProgress(150) stores 100.
        this.progress = Math.min(progress, max);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the ring stays inside the view: 200x100 with roundWidth
        // 10 gives radius 45.
        float radius = Math.min(cx, cy) - roundWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // For example, 25 of 100 gives 90 degrees. A max of zero or less gives no sweep instead of
        // a division by zero.
        float sweep = max > 0 ? 360f * progress / max : 0;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(roundProgressColor);
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (progress != 0) {
                canvas.drawArc(oval, -90, sweep, true, paint);
            }
        } else {
            canvas.drawArc(oval, -90, sweep, false, paint);
            if (textIsDisplayable && progress != 0) {
                // Truncated, so 1 of 3 shows 33%.
                int percent = (int) (100f * progress / max);
                String text = percent + "%";
                paint.setStyle(Paint.Style.FILL);
                // Without this the text would be drawn with the ring's stroke width.
                paint.setStrokeWidth(0);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                // Centered horizontally by its measured width. Half the text size below the center
                // puts the baseline roughly mid-height.
                canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
            }
        }
    }
}
