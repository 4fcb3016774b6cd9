package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The guide screen's pager: a LazyViewPager, so each guide picture is built when it comes into
 * view.
 */
public class MyViewPager extends LazyViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
