package com.selravan.kids.mvp.register;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.kids.view.BasePager;

import java.util.List;

/**
 * Pages of the register and reset-password flows. Each step page keeps the view it built once,
 * so going back and forth keeps what was typed. The list is the activity's own: steps appended
 * to it show after notifyDataSetChanged.
 */
public class RegisterPagerAdapter extends PagerAdapter {
    private final List<BasePager> pages;

    public RegisterPagerAdapter(List<BasePager> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).getRootView();
        // A page view left in a container by an earlier adapter pass is moved, not duplicated.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages that the list no longer holds (a step replaced in place) are dropped and rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getRootView() == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
