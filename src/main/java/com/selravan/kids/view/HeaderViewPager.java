package com.selravan.kids.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Row of watch avatars on the main screen. The selected avatar sits in the middle third and its
 * neighbours show beside it: the pager pads its sides by a third of its width and draws its pages
 * into that padding. Pages may also draw outside their bounds, because the selected avatar is
 * enlarged.
 */
public class HeaderViewPager extends ViewPager {

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setClipChildren(false);
        setOffscreenPageLimit(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getSize(widthMeasureSpec) / 3;
        if (getPaddingLeft() != side || getPaddingRight() != side) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
