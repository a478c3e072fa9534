/*
 * Keeps the range and the play position in milliseconds and converts them to pixels with toX and
 * toValue, which inset the track by one thumb radius at each end. Setters store a value as given
 * and invalidate, so onDraw repaints from the fields; only dragging clamps. A drag picks the
 * nearer thumb on ACTION_DOWN, moves and clamps it on each ACTION_MOVE, and releases it on
 * ACTION_UP or ACTION_CANCEL. maxValue must be set above 0 first, since 0 turns touch off and puts
 * every value at the left edge.
 */
package com.lorraria.slowmotionvideo.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over 0..maxValue (milliseconds): two thumbs mark the chosen range and a thin cursor
 * marks the play position. Dragging a thumb tells the listener; setting the values in code does
 * not.
 */
public class VideoRangeSeekbar extends View {

    public interface SeekBarChangeListener {
        void onRangeChanged(int leftProgress, int rightProgress);
    }

    private int maxValue, leftProgress, rightProgress, currentPosition;
    // The least gap between the thumbs, in milliseconds.
    private int minDiff;
    private boolean sliceBlocked;
    // -1 none, 0 left, 1 right
    private int draggedThumb = -1;
    private SeekBarChangeListener listener;
    private final float thumbRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoRangeSeekbar(Context context) {
        this(context, null);
    }

    public VideoRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density: a 10 dp thumb radius at density 3 is 30 px.
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.parseColor("#FF4081"));
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(Color.WHITE);
        cursorPaint.setColor(Color.YELLOW);
        cursorPaint.setStrokeWidth(2 * density);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    public void setProgressMinDiff(int seconds) {
        // Seconds become milliseconds to match the progress values, so 3 gives a gap of 3000.
        minDiff = seconds * 1000;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    // While blocked the thumbs cannot be dragged.
    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void updateSlices() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; the preferred height is three thumb radii, e.g. 90 px
        // at density 3, which resolveSize may shrink or override.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    private float toX(int value) {
        // Example: width 1000 px, radius 30 px, maxValue 10000 and value 5000 give 30 + 940 × 0.5
        // = 500 px.
        return thumbRadius + (maxValue > 0 ? (getWidth() - 2 * thumbRadius) * value / (float) maxValue : 0);
    }

    private int toValue(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Inverse of toX, rounded to the nearest millisecond: with the same numbers x = 500 gives
        // 5000. A view not yet laid out returns 0.
        return width > 0 ? Math.round((x - thumbRadius) / width * maxValue) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = toX(leftProgress), right = toX(rightProgress);
        // The selected range is drawn over the grey track, and the thumbs over the play cursor.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        canvas.drawLine(left, y, right, y, rangePaint);
        float cursor = toX(currentPosition);
        canvas.drawLine(cursor, 0, cursor, getHeight(), cursorPaint);
        canvas.drawCircle(left, y, thumbRadius, thumbPaint);
        canvas.drawCircle(right, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views rather than being consumed.
        if (sliceBlocked || maxValue <= 0) {
            return false;
        }
        switch (event.getAction()) {
            // Returning true from ACTION_DOWN is what brings the following MOVE events; on an
            // exact tie in distance the left thumb is chosen.
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken.
                draggedThumb = Math.abs(event.getX() - toX(leftProgress))
                        <= Math.abs(event.getX() - toX(rightProgress)) ? 0 : 1;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no thumb held, e.g. after UP or CANCEL reset draggedThumb, is
                // ignored.
                if (draggedThumb < 0) {
                    return false;
                }
                int value = toValue(event.getX());
                if (draggedThumb == 0) {
                    // The left thumb stays between 0 and rightProgress - minDiff: with the right
                    // thumb at 8000 and minDiff 3000, a drag to 6000 leaves it at 5000.
                    leftProgress = Math.max(0, Math.min(value, rightProgress - minDiff));
                } else {
                    // The mirror rule for the right thumb: never below leftProgress + minDiff and
                    // never past maxValue.
                    rightProgress = Math.min(maxValue, Math.max(value, leftProgress + minDiff));
                }
                invalidate();
                if (listener != null) {
                    // The listener hears every move step, not only the release.
                    listener.onRangeChanged(leftProgress, rightProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = -1;
                return true;
        }
        return false;
    }
}
