package com.selravan.kids.view.chatline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * Heart-rate chart of one day. Touches on the chart stay with it (selecting a point), so a
 * scrolling parent does not take them over.
 */
public class MyLineChartView extends LineChartView {

    public MyLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
