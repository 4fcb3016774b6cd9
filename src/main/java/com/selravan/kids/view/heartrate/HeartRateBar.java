/*
 * Keeps the chosen stop as an index in position, which touch handling, setThumberPosition and
 * onDraw all share. left(), step() and trackY() work out the geometry from the current width,
 * padding and label width. Because of this, onTouchEvent maps a finger x to a stop with the same
 * arithmetic onDraw uses to place the stops.
 */
package com.selravan.kids.view.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with six stops for the heart-rate measuring interval, labelled with the minutes of
 * HeartRateSettingActivity's choices (15, 30, 45, 60, 90, 120). Touching or dragging moves the
 * thumb to the nearest stop and reports each new stop to the listener; setThumberPosition moves
 * it without a report.
 */
public class HeartRateBar extends View {

    /**
     * position is the stop index from 0 to 5, not a number of minutes.
     */
    public interface RateOnchangeListener {
        void onChange(int position);
    }

    /**
     * The length of this array sets the number of stops, and the clamping and step() depend on it.
     */
    private static final String[] LABELS = {"15", "30", "45", "60", "90", "120"};
    private static final int COLOR = 0xFFE53935;

    private int position;
    private RateOnchangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public HeartRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(0xFFDDDDDD);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(COLOR);
        activePaint.setStrokeWidth(4 * density);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(COLOR);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRateOnchangeListener(RateOnchangeListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the thumb on stop position (0 to 5; others are taken to the nearest end).
     */
    public void setThumberPosition(int position) {
        // For example, -2 gives 0 and 9 gives 5.
        this.position = Math.max(0, Math.min(LABELS.length - 1, position));
        invalidate();
    }

    /** Room at each end for the thumb and the end labels. */
    private float inset() {
        // The inset is the larger of the thumb radius and half the width of the last label, so the
        // end thumb and label stay inside the padding.
        return Math.max(thumbRadius, textPaint.measureText(LABELS[LABELS.length - 1]) / 2);
    }

    private float left() {
        return getPaddingLeft() + inset();
    }

    private float step() {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset();
        // With width 560, no padding and an inset of 20, usable is 520 and step is 104.
        return usable / (LABELS.length - 1);
    }

    private float trackY() {
        // The track sits 60% of the way down, which leaves room above it for the labels.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a touch moves the thumb at once
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float step = step();
                // step is not positive before layout or when the view is too narrow, and then the
                // touch is ignored.
                if (step > 0) {
                    // With x 260, left 20 and step 104, 240 / 104 is 2.31, which rounds to stop 2
                    // ("45").
                    int nearest = Math.round((event.getX() - left()) / step);
                    nearest = Math.max(0, Math.min(LABELS.length - 1, nearest));
                    // Dragging inside one stop's zone reports only once.
                    if (nearest != position) {
                        position = nearest;
                        invalidate();
                        if (listener != null) {
                            listener.onChange(position);
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the thumb's diameter plus two text sizes for the labels.
        int wantedHeight = (int) (thumbRadius * 2 + textPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = left();
        float step = step();
        float y = trackY();
        float right = left + step * (LABELS.length - 1);
        float thumbX = left + step * position;
        canvas.drawLine(left, y, right, y, trackPaint);
        // The active colour covers the track from its start to the thumb.
        canvas.drawLine(left, y, thumbX, y, activePaint);
        for (int i = 0; i < LABELS.length; i++) {
            float x = left + step * i;
            // Each stop gets a dot with the stroke width as its radius, and the active colour runs
            // up to the current stop.
            canvas.drawCircle(x, y, trackPaint.getStrokeWidth(), i <= position ? activePaint : trackPaint);
            textPaint.setColor(i == position ? COLOR : 0xFF666666);
            // Labels sit above the thumb's top edge by half a text size.
            canvas.drawText(LABELS[i], x, y - thumbRadius - textPaint.getTextSize() * 0.5f, textPaint);
        }
        // The thumb is drawn last so it covers its stop's dot.
        canvas.drawCircle(thumbX, y, thumbRadius, thumbPaint);
    }
}
