package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.selravan.kids.view.wheelview.WheelAdapter;

/**
 * Vertical number wheel of the alarm and class-time screens. The item in the middle row is the
 * current one; dragging moves the items and, on release, the wheel settles on the item nearest the
 * middle (a fling carries it further). A cyclic wheel runs on past its ends (23 is followed by 0);
 * otherwise it stops at the first and last item. setLabel puts a unit beside the middle item.
 */
public class AlarmWheelView extends View {
    /** A fling moves the items as far as they would travel in this time at release speed. */
    private static final float FLING_SECONDS = 0.3f;
    private static final int SETTLE_DURATION = 300;

    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private String label;
    private int visibleItems = 5;

    /** How far the items are drawn from their resting place, in px; positive is downwards. */
    private float offset;
    private float lastY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int minFlingVelocity;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlarmWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
        labelPaint.setColor(0xFF333333);
        labelPaint.setTextSize(14 * density);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, density));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Index of the item in the middle row.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * A cyclic wheel wraps an index outside the items (24 of 0..23 becomes 0); any other wheel
     * takes the nearest end.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        offset = 0;
        currentItem = normalize(index);
        invalidate();
    }

    /**
     * Unit drawn to the right of the middle item, e.g. "h" or "min".
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * textSize in px for the middle item (the others are drawn smaller); itemCount rows are
     * visible, the current one in the middle.
     */
    public void setTextSizeAndItemCount(int textSize, int itemCount) {
        textPaint.setTextSize(textSize);
        labelPaint.setTextSize(textSize * 0.6f);
        visibleItems = Math.max(1, itemCount);
        requestLayout();
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private float itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (h > 0) {
            return (float) h / visibleItems;
        }
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = (int) (textPaint.getTextSize() * 2 * visibleItems) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) (textPaint.getTextSize() * 4) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    /**
     * Moves the items by dy px. Whole items that pass the middle row change the current item; a
     * wheel that is not cyclic cannot be pulled past its first or last item.
     */
    private void moveBy(float dy) {
        float h = itemHeight();
        offset += dy;
        while (offset > h / 2) {
            if (!cyclic && currentItem == 0) {
                offset = Math.min(offset, h / 2);
                break;
            }
            currentItem = normalize(currentItem - 1);
            offset -= h;
        }
        while (offset < -h / 2) {
            if (!cyclic && currentItem == itemCount() - 1) {
                offset = Math.max(offset, -h / 2);
                break;
            }
            currentItem = normalize(currentItem + 1);
            offset += h;
        }
        invalidate();
    }

    /**
     * Picks the item the wheel comes to rest on; the items are then drawn sliding into place.
     */
    private void settle(float velocityY) {
        float travel = Math.abs(velocityY) >= minFlingVelocity ? velocityY * FLING_SECONDS : 0;
        float h = itemHeight();
        int steps = Math.round(-(offset + travel) / h);
        int target = currentItem + steps;
        if (!cyclic) {
            target = Math.max(0, Math.min(itemCount() - 1, target));
        }
        int moved = target - currentItem;
        currentItem = normalize(target);
        offset += moved * h;
        scroller.forceFinished(true);
        scroller.startScroll(0, Math.round(offset), 0, -Math.round(offset), SETTLE_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveBy(event.getY() - lastY);
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityY = event.getActionMasked() == MotionEvent.ACTION_UP
                            ? velocityTracker.getYVelocity() : 0;
                    settle(velocityY);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (!dragging && offset != 0 && scroller.isFinished()) {
            offset = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemCount();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        canvas.drawLine(getPaddingLeft(), centerY - h / 2, getWidth() - getPaddingRight(), centerY - h / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + h / 2, getWidth() - getPaddingRight(), centerY + h / 2, linePaint);

        float baseSize = textPaint.getTextSize();
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = normalize(index);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * h + offset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (h * (half)));
            textPaint.setTextSize(baseSize * (1f - 0.35f * distance));
            textPaint.setColor(Color.argb((int) (255 * (1f - 0.7f * distance)), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        textPaint.setTextSize(baseSize);

        if (label != null) {
            Paint.FontMetrics fm = labelPaint.getFontMetrics();
            float x = centerX + textPaint.measureText("00") / 2 + baseSize * 0.3f;
            canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2, labelPaint);
        }
    }
}
