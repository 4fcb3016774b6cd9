package com.selravan.kids.view;

import android.content.Context;
import android.view.View;

/**
 * One step page of the register and reset-password flows. The page builds its view once, in the
 * constructor, so a subclass's views are ready as soon as it is created (RegistByEmailStep1Pager's
 * showButton is chained right after new). ct is the hosting activity.
 */
public abstract class BasePager {
    public Context ct;
    private View rootView;

    public BasePager(Context context) {
        this.ct = context;
        rootView = initView();
    }

    /**
     * Inflates the page and wires its views; called once, from the constructor.
     */
    public abstract View initView();

    /**
     * The view built by initView, which the pager adapter puts on screen.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Empties what the user typed on this page. Pages with nothing to clear keep this default.
     */
    public void clear() {
    }
}
