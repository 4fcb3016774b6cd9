/*
 * Draws two square buttons of buttonSize side by side and keeps the chosen one in the type field,
 * which setType, touch handling and onDraw all share. On a finger lift, onTouchEvent picks the
 * button under the tap by comparing x with the middle of the content area. When the choice
 * changes, it stores the new type, redraws and pushes the type into typeChanges.
 */
package com.selravan.kids.view.fencing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Two-button switch over the fence editor's map: a circle (type 1) and a square (type 2). The
 * chosen one is filled. A tap on the other button switches and is emitted by getType();
 * setType switches without emitting.
 */
public class FencingTypeView extends View {
    private static final int TYPE_CIRCLE = 1;
    private static final int TYPE_SQUARE = 2;

    private static final int COLOR = 0xFF1565C0;

    /**
     * Only 1 or 2 is ever stored, because setType turns any other value into the circle.
     */
    private int type = TYPE_CIRCLE;
    /**
     * A PublishSubject does not replay, so subscribers see only the taps made after they
     * subscribe, not the current type.
     */
    private final PublishSubject<Integer> typeChanges = PublishSubject.create();

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final RectF rect = new RectF();
    /**
     * At density 2 each button is 80 px, so onMeasure asks for 160 x 80 plus padding.
     */
    private final float buttonSize;

    public FencingTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        buttonSize = 40 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        // Keeps the frame at least 1 px wide on low-density screens, such as density 0.75.
        framePaint.setStrokeWidth(Math.max(1, density));
        framePaint.setColor(COLOR);
        fillPaint.setColor(COLOR);
        backgroundPaint.setColor(0xFFFFFFFF);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(2 * density);
    }

    public void setType(int type) {
        this.type = type == TYPE_SQUARE ? TYPE_SQUARE : TYPE_CIRCLE;
        invalidate();
    }

    /**
     * The types the user switches to, as they are tapped.
     */
    public Observable<Integer> getType() {
        return typeChanges.asObservable();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (buttonSize * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) buttonSize + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec from the parent override the wanted size.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Returning true for down and move keeps the gesture coming to this view, but only the
        // lift decides.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // With width 200 and padding 10 on each side, middle is 10 + 90 = 100, so a lift at x
            // = 99 picks the circle.
            float middle = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            int tapped = event.getX() < middle ? TYPE_CIRCLE : TYPE_SQUARE;
            // A tap on the button already chosen emits nothing.
            if (tapped != type) {
                type = tapped;
                invalidate();
                // invalidate runs before the emit, so a subscriber already sees the new type.
                typeChanges.onNext(type);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The icon is a quarter of the shorter side, so an 80 x 80 button gets a 20 px radius and
        // the icon spans half the button.
        float icon = Math.min(width, height) * 0.25f;
        for (int i = 0; i < 2; i++) {
            int buttonType = i == 0 ? TYPE_CIRCLE : TYPE_SQUARE;
            boolean chosen = buttonType == type;
            rect.set(left + i * width, top, left + (i + 1) * width, top + height);
            canvas.drawRect(rect, chosen ? fillPaint : backgroundPaint);
            // The frame is drawn after the fill so it stays visible on the chosen button.
            canvas.drawRect(rect, framePaint);
            iconPaint.setColor(chosen ? 0xFFFFFFFF : COLOR);
            float cx = rect.centerX();
            float cy = rect.centerY();
            if (buttonType == TYPE_CIRCLE) {
                canvas.drawCircle(cx, cy, icon, iconPaint);
            } else {
                canvas.drawRect(cx - icon, cy - icon, cx + icon, cy + icon, iconPaint);
            }
        }
    }
}
