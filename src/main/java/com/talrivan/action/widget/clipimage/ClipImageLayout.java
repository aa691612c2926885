package com.talrivan.action.widget.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar crop view: a picture under a square frame. The frame is centered, 20 dp from the nearer
 * pair of edges; outside it the picture is dimmed. The picture can be dragged, pinched and turned
 * by 90 degrees, and always covers the whole frame. clip() gives the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private static final int FRAME_MARGIN_DP = 20;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int frameMargin;
    private Bitmap bitmap;

    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_MARGIN_DP,
                getResources().getDisplayMetrics());
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setImageSourceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        fitToFrame();
    }

    /** Turns the picture a quarter turn clockwise about the frame's center. */
    public void rotate() {
        Rect frame = getFrame();
        matrix.postRotate(90, frame.exactCenterX(), frame.exactCenterY());
        applyMatrix();
    }

    /** The picture inside the frame, as a new bitmap of the frame's size. */
    public Bitmap clip() {
        Rect frame = getFrame();
        Bitmap result = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-frame.left, -frame.top);
        imageView.draw(canvas);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags follow the middle of the fingers that stay down; a change in finger count
        // restarts the drag.
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        if (count != lastPointerCount || action == MotionEvent.ACTION_DOWN) {
            lastPointerCount = count;
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            applyMatrix();
            lastX = x;
            lastY = y;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastPointerCount = 0;
        }
        return true;
    }

    /** The square frame, centered in this view. */
    private Rect getFrame() {
        int side = Math.min(getWidth(), getHeight()) - 2 * frameMargin;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** Scales the picture so its shorter side just fills the frame, centered on it. */
    private void fitToFrame() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        Rect frame = getFrame();
        float scale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.exactCenterX() - bitmap.getWidth() * scale / 2,
                frame.exactCenterY() - bitmap.getHeight() * scale / 2);
        applyMatrix();
    }

    /**
     * Grows and moves the picture where needed so that it covers the frame, then shows it.
     */
    private void applyMatrix() {
        if (bitmap == null) {
            return;
        }
        Rect frame = getFrame();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float grow = Math.max((float) frame.width() / rect.width(), (float) frame.height() / rect.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, frame.exactCenterX(), frame.exactCenterY());
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }
        float dx = 0;
        float dy = 0;
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }

    /** Dims everything outside the frame and outlines the frame. */
    private class FrameView extends View {
        private final Paint shadePaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
            shadePaint.setColor(0xAA000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect frame = getFrame();
            canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
            canvas.drawRect(frame, borderPaint);
        }
    }
}
