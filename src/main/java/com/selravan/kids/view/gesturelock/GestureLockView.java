package com.selravan.kids.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 pattern lock. The dots are numbered 1 to 9, row by row from the top left. The finger
 * draws a line through dots; each dot counts once, and a dot lying halfway between the last dot
 * and a new one is taken in on the way (1 straight to 3 gives 1, 2, 3). When the finger lifts,
 * the listener gets the dots' numbers in drawing order as the key ("1235"), with success true
 * when the pattern has at least MIN_POINTS dots; a touch that met no dot gives an empty key. The
 * pattern stays on screen until setResult shows it right (blue) or wrong (red) and then clears
 * it, or the next touch starts a new one.
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key);
    }

    /** Fewest dots a pattern needs to count. */
    private static final int MIN_POINTS = 4;
    /** How long a right or wrong pattern is shown before it is cleared. */
    private static final long RESULT_SHOW_MILLIS = 1000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAWING = 1;
    private static final int STATE_FINISHED = 2;
    private static final int STATE_RIGHT = 3;
    private static final int STATE_WRONG = 4;

    private static final int COLOR_NORMAL = 0xFFBDBDBD;
    private static final int COLOR_SELECTED = 0xFF1565C0;
    private static final int COLOR_WRONG = 0xFFD32F2F;

    private final List<Integer> selected = new ArrayList<>();
    private final boolean[] isSelected = new boolean[9];
    private int state = STATE_IDLE;
    private float fingerX;
    private float fingerY;
    private OnGestureFinishListener listener;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotPaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the pattern just drawn as right (true) or wrong (false), then clears it after
     * RESULT_SHOW_MILLIS.
     */
    public void setResult(boolean right) {
        state = right ? STATE_RIGHT : STATE_WRONG;
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, RESULT_SHOW_MILLIS);
        invalidate();
    }

    private void reset() {
        removeCallbacks(clearRunnable);
        selected.clear();
        for (int i = 0; i < isSelected.length; i++) {
            isSelected[i] = false;
        }
        state = STATE_IDLE;
        invalidate();
    }

    // Geometry: the dots sit in the middle of the cells of the largest square inside the padding.

    private float cellSize() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / 3f;
    }

    private float originX() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (w - cellSize() * 3) / 2;
    }

    private float originY() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (h - cellSize() * 3) / 2;
    }

    private float centerX(int dot) {
        return originX() + cellSize() * (dot % 3 + 0.5f);
    }

    private float centerY(int dot) {
        return originY() + cellSize() * (dot / 3 + 0.5f);
    }

    private float dotRadius() {
        return cellSize() / 6;
    }

    /**
     * The dot (0 to 8) whose touch area holds x, y, or -1. A dot's touch area is a circle of
     * a third of the cell's size around it.
     */
    private int dotAt(float x, float y) {
        float reach = cellSize() / 3;
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            if (dx * dx + dy * dy <= reach * reach) {
                return dot;
            }
        }
        return -1;
    }

    private void select(int dot) {
        if (dot < 0 || isSelected[dot]) {
            return;
        }
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            int lastRow = last / 3;
            int lastCol = last % 3;
            int row = dot / 3;
            int col = dot % 3;
            // A dot midway between the two (same row, column or diagonal, two apart) is passed over.
            if ((lastRow + row) % 2 == 0 && (lastCol + col) % 2 == 0) {
                int middle = (lastRow + row) / 2 * 3 + (lastCol + col) / 2;
                if (!isSelected[middle]) {
                    isSelected[middle] = true;
                    selected.add(middle);
                }
            }
        }
        isSelected[dot] = true;
        selected.add(dot);
    }

    private String key() {
        StringBuilder sb = new StringBuilder();
        for (int dot : selected) {
            sb.append(dot + 1);
        }
        return sb.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                state = STATE_DRAWING;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                select(dotAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_DRAWING) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        select(dotAt(event.getHistoricalX(i), event.getHistoricalY(i)));
                    }
                    select(dotAt(fingerX, fingerY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state == STATE_DRAWING) {
                    select(dotAt(fingerX, fingerY));
                    String key = key();
                    if (selected.isEmpty()) {
                        reset();
                    } else {
                        state = STATE_FINISHED;
                    }
                    if (listener != null) {
                        listener.OnGestureFinish(selected.size() >= MIN_POINTS, key);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(height, width);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = state == STATE_WRONG ? COLOR_WRONG : COLOR_SELECTED;
        float radius = dotRadius();

        if (!selected.isEmpty()) {
            path.reset();
            for (int i = 0; i < selected.size(); i++) {
                int dot = selected.get(i);
                if (i == 0) {
                    path.moveTo(centerX(dot), centerY(dot));
                } else {
                    path.lineTo(centerX(dot), centerY(dot));
                }
            }
            if (state == STATE_DRAWING) {
                path.lineTo(fingerX, fingerY);
            }
            linePaint.setColor(color);
            canvas.drawPath(path, linePaint);
        }

        for (int dot = 0; dot < 9; dot++) {
            float cx = centerX(dot);
            float cy = centerY(dot);
            dotPaint.setStyle(Paint.Style.STROKE);
            dotPaint.setColor(isSelected[dot] ? color : COLOR_NORMAL);
            canvas.drawCircle(cx, cy, radius, dotPaint);
            dotPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius / 3, dotPaint);
        }
    }
}
