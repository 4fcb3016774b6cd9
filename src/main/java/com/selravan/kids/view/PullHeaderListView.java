package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-down-to-refresh mechanics shared by PullRefreshListView and ChatListView. While the list
 * is at its top, dragging down uncovers a header (at half the finger's travel). Once the header
 * is uncovered completely, letting go starts a refresh: the header stays in view and the subclass
 * tells its listener; finishRefresh hides the header again. A shorter pull springs back without a
 * refresh. The header is list position 0, so the rows start at position 1.
 */
abstract class PullHeaderListView extends ListView {
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** Finger travel per pixel of uncovered header. */
    private static final float PULL_RATIO = 2f;

    private final LinearLayout header;
    private final IndicatorView indicator;
    private final TextView timeView;
    /** Height of the header's content, which is also the pull needed to refresh. */
    final int headerHeight;

    private boolean canRefresh;
    private int state = STATE_DONE;
    private boolean tracking;
    private float startY;

    PullHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (56 * density + 0.5f);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        header.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight));

        int indicatorSize = (int) (24 * density + 0.5f);
        indicator = new IndicatorView(context);
        content.addView(indicator, new LinearLayout.LayoutParams(indicatorSize, indicatorSize));

        timeView = new TextView(context);
        timeView.setTextColor(0xFF999999);
        timeView.setTextSize(12);
        timeView.setPadding((int) (8 * density), 0, 0, 0);
        timeView.setVisibility(View.GONE);
        content.addView(timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        hideHeader();
        addHeaderView(header, null, false);
    }

    /**
     * Called when a pull is released past the threshold.
     */
    abstract void onPulledToRefresh();

    void setRefreshEnabled(boolean enabled) {
        canRefresh = enabled;
        if (!enabled && state != STATE_REFRESHING) {
            state = STATE_DONE;
            hideHeader();
        }
    }

    /**
     * Hides the header after a refresh (or a pull in progress).
     */
    void finishRefresh() {
        state = STATE_DONE;
        tracking = false;
        hideHeader();
    }

    /**
     * Text beside the indicator, e.g. the time of the last refresh; null hides it.
     */
    void setHeaderText(String text) {
        timeView.setText(text);
        timeView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void hideHeader() {
        header.setPadding(0, -headerHeight, 0, 0);
        indicator.setMode(IndicatorView.DOWN);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canRefresh && state != STATE_REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = atTop();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking && atTop()) {
                        tracking = true;
                        startY = ev.getY();
                    }
                    if (tracking) {
                        float pulled = (ev.getY() - startY) / PULL_RATIO;
                        if (pulled > 0) {
                            state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                            header.setPadding(0, (int) pulled - headerHeight, 0, 0);
                            indicator.setMode(state == STATE_RELEASE ? IndicatorView.UP : IndicatorView.DOWN);
                            setSelection(0);
                            return true;
                        } else if (state != STATE_DONE) {
                            state = STATE_DONE;
                            hideHeader();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (state == STATE_PULL || state == STATE_RELEASE) {
                        boolean refresh = state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP;
                        if (refresh) {
                            state = STATE_REFRESHING;
                            header.setPadding(0, 0, 0, 0);
                            indicator.setMode(IndicatorView.REFRESHING);
                        } else {
                            state = STATE_DONE;
                            hideHeader();
                        }
                        // The list saw no move of this gesture: end it as cancelled so that it
                        // does not take the release for a tap on a row.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        if (refresh) {
                            onPulledToRefresh();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Arrow down while pulling, arrow up once letting go would refresh, a circular arrow while
     * refreshing.
     */
    private static class IndicatorView extends View {
        static final int DOWN = 0;
        static final int UP = 1;
        static final int REFRESHING = 2;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF oval = new RectF();
        private int mode = DOWN;

        IndicatorView(Context context) {
            super(context);
            paint.setColor(0xFF999999);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        void setMode(int mode) {
            if (this.mode != mode) {
                this.mode = mode;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float s = Math.min(w, h) * 0.4f;
            float cx = w / 2;
            float cy = h / 2;
            path.reset();
            if (mode == REFRESHING) {
                oval.set(cx - s, cy - s, cx + s, cy + s);
                canvas.drawArc(oval, -60, 300, false, paint);
                float ex = cx + s * (float) Math.cos(Math.toRadians(-60));
                float ey = cy + s * (float) Math.sin(Math.toRadians(-60));
                path.moveTo(ex - s * 0.5f, ey - s * 0.1f);
                path.lineTo(ex, ey);
                path.lineTo(ex + s * 0.1f, ey + s * 0.5f);
            } else {
                float dir = mode == UP ? -1 : 1;
                path.moveTo(cx, cy - dir * s);
                path.lineTo(cx, cy + dir * s);
                path.moveTo(cx - s * 0.6f, cy + dir * s * 0.4f);
                path.lineTo(cx, cy + dir * s);
                path.lineTo(cx + s * 0.6f, cy + dir * s * 0.4f);
            }
            canvas.drawPath(path, paint);
        }
    }
}
