package com.selravan.kids.view.fencing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * The safe zone drawn over the middle of the fence editor's map: a circle (its size is the
 * diameter) or a rectangle (width and height), all in metres. setMeterPx gives the map's scale;
 * until it is known the zone is drawn across half the view. The map under the view stays free to
 * move, so the zone is placed by moving the map; dragging the handle on the zone's edge (the
 * circle's right end, the rectangle's bottom-right corner) resizes it, in steps of 10 m from
 * 100 m to 2000 m. Above the zone its name is shown, below it its size; both hide while a marker
 * is dragged.
 */
public class FencingView extends FrameLayout {
    private static final int MIN_SIZE = 100;
    private static final int MAX_SIZE = 2000;
    private static final int SIZE_STEP = 10;

    private boolean circle = true;
    private int diameter = 1000;
    private int fencingWidth = 1000;
    private int fencingHeight = 1000;
    /** px per metre on the map, 0 until the map reports it. */
    private float meterPx;
    /** Scale used while the map's is not known. */
    private float fallbackScale;
    private boolean resizing;

    private final TextView nameView;
    private final TextView sizeView;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float labelGap;

    public FencingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 10 * density;
        labelGap = 4 * density;
        fillPaint.setColor(getResources().getColor(R.color.circle_fill_color));
        strokePaint.setColor(getResources().getColor(R.color.safe_overlay_bg));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        handlePaint.setColor(getResources().getColor(R.color.safe_overlay_bg));

        nameView = makeLabel(context, density);
        sizeView = makeLabel(context, density);
        updateSizeText();
    }

    private TextView makeLabel(Context context, float density) {
        TextView label = new TextView(context);
        label.setTextColor(0xFF333333);
        label.setTextSize(13);
        label.setBackgroundColor(0xCCFFFFFF);
        int padding = (int) (4 * density);
        label.setPadding(padding, padding / 2, padding, padding / 2);
        label.setVisibility(View.INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return label;
    }

    public void setFencingName(String name) {
        nameView.setText(name);
    }

    public void setIsCircle(boolean isCircle) {
        this.circle = isCircle;
        updateSizeText();
        refresh();
    }

    public boolean isCircle() {
        return circle;
    }

    /**
     * Sets the circle's diameter, in metres.
     */
    public void update(int diameter) {
        this.diameter = diameter;
        updateSizeText();
        refresh();
    }

    /**
     * Sets the rectangle's width and height, in metres.
     */
    public void update(int width, int height) {
        this.fencingWidth = width;
        this.fencingHeight = height;
        updateSizeText();
        refresh();
    }

    /**
     * The zone's size in metres: the circle's diameter, or the rectangle's longer side.
     */
    public float calculateSize() {
        return circle ? diameter : Math.max(fencingWidth, fencingHeight);
    }

    public int getFencingDiameter() {
        return diameter;
    }

    /**
     * The zone's bounds in this view's pixels (for a circle, the square around it).
     */
    public Rect getFencingRect() {
        float halfWidth = halfWidthPx();
        float halfHeight = halfHeightPx();
        float cx = centerX();
        float cy = centerY();
        return new Rect(Math.round(cx - halfWidth), Math.round(cy - halfHeight),
                Math.round(cx + halfWidth), Math.round(cy + halfHeight));
    }

    /**
     * The map's scale, in px per metre.
     */
    public void setMeterPx(float meterPx) {
        if (meterPx > 0 && !Float.isInfinite(meterPx)) {
            this.meterPx = meterPx;
            refresh();
        }
    }

    public void showTextviews() {
        nameView.setVisibility(TextUtils.isEmpty(nameView.getText()) ? View.INVISIBLE : View.VISIBLE);
        sizeView.setVisibility(View.VISIBLE);
    }

    public void hideTextViews() {
        nameView.setVisibility(View.INVISIBLE);
        sizeView.setVisibility(View.INVISIBLE);
    }

    private void updateSizeText() {
        if (circle) {
            sizeView.setText(getResources().getString(R.string.diameter) + diameter + "m");
        } else {
            sizeView.setText(getResources().getString(R.string.length) + fencingWidth + "m,"
                    + getResources().getString(R.string.width) + fencingHeight + "m");
        }
    }

    private void refresh() {
        positionLabels();
        invalidate();
    }

    private float scale() {
        if (meterPx > 0) {
            return meterPx;
        }
        if (fallbackScale <= 0) {
            int side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
            if (side <= 0) {
                return 0;
            }
            fallbackScale = side * 0.5f / Math.max(1f, calculateSize());
        }
        return fallbackScale;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float halfWidthPx() {
        return (circle ? diameter : fencingWidth) * scale() / 2f;
    }

    private float halfHeightPx() {
        return (circle ? diameter : fencingHeight) * scale() / 2f;
    }

    private float handleX() {
        return centerX() + halfWidthPx();
    }

    private float handleY() {
        return circle ? centerY() : centerY() + halfHeightPx();
    }

    private void positionLabels() {
        float halfHeight = halfHeightPx();
        nameView.setTranslationY(-(halfHeight + labelGap + nameView.getHeight() / 2f));
        sizeView.setTranslationY(halfHeight + labelGap + handleRadius + sizeView.getHeight() / 2f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionLabels();
    }

    private static int toSize(float metres) {
        int rounded = Math.round(metres / SIZE_STEP) * SIZE_STEP;
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, rounded));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scale = scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dx = event.getX() - handleX();
                float dy = event.getY() - handleY();
                float reach = handleRadius * 2.5f;
                resizing = scale > 0 && dx * dx + dy * dy <= reach * reach;
                if (resizing && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Anything but the handle goes on to the map below.
                return resizing;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    float fx = Math.abs(event.getX() - centerX());
                    float fy = Math.abs(event.getY() - centerY());
                    if (circle) {
                        diameter = toSize(2 * (float) Math.hypot(fx, fy) / scale);
                    } else {
                        fencingWidth = toSize(2 * fx / scale);
                        fencingHeight = toSize(2 * fy / scale);
                    }
                    updateSizeText();
                    refresh();
                }
                return resizing;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = resizing;
                resizing = false;
                return was;
            default:
                return resizing;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scale() <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        if (circle) {
            float radius = halfWidthPx();
            canvas.drawCircle(cx, cy, radius, fillPaint);
            canvas.drawCircle(cx, cy, radius, strokePaint);
        } else {
            float hw = halfWidthPx();
            float hh = halfHeightPx();
            canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, fillPaint);
            canvas.drawRect(cx - hw, cy - hh, cx + hw, cy + hh, strokePaint);
        }
        canvas.drawCircle(cx, cy, handleRadius / 3, handlePaint);
        canvas.drawCircle(handleX(), handleY(), handleRadius, handlePaint);
    }
}
