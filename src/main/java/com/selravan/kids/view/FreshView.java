/*
 * Draws only a rounded outline, plus a translucent fill of the same red while pressed, so whatever
 * lies beneath stays visible. A press changes the drawable state, which forces a redraw, and
 * onDraw then reads isPressed to decide on the fill.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent button laid over the home screen's heart-rate label: it outlines the label in the
 * label's red and tints it while pressed. The screen handles the click.
 */
public class FreshView extends View {
    private static final int COLOR = 0xFFC62828;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float corner;

    public FreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        corner = 4 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // At least 1 px, so the outline still shows on low-density screens.
        borderPaint.setStrokeWidth(Math.max(1, density));
        borderPaint.setColor(COLOR);
        pressedPaint.setColor(0x33C62828);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without this, the pressed fill would only appear or clear when something else redrew the
        // view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of a stroke lies outside its path, so insetting by half keeps the whole line inside
        // the view.
        float inset = borderPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (isPressed()) {
            canvas.drawRoundRect(rect, corner, corner, pressedPaint);
        }
        canvas.drawRoundRect(rect, corner, corner, borderPaint);
    }
}
