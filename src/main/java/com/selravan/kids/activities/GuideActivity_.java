package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.MyViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_guide, binds the pager, its dots and the agreement views, and passes taps on
 * the finish button and the agreement text to onClick(View).
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class GuideActivity_
    extends GuideActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with this instance's notifier while it is current; the previous one is
        // put back afterwards. The layout is set after super.onCreate, so the view fields are
        // bound from that line on.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_guide);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and its listener is skipped.
        root = ((FrameLayout) hasViews.internalFindViewById(R.id.root));
        guide_over_btn = hasViews.internalFindViewById(R.id.guide_over_btn);
        guide_point_group = ((LinearLayout) hasViews.internalFindViewById(R.id.guide_point_group));
        pager = ((MyViewPager) hasViews.internalFindViewById(R.id.viewpager));
        agreement_tv = ((TextView) hasViews.internalFindViewById(R.id.agreement_tv));
        agreement_ll = hasViews.internalFindViewById(R.id.agreement_ll);
        agreement_cb = ((CheckBox) hasViews.internalFindViewById(R.id.agreement_cb));
        if (guide_over_btn!= null) {
            guide_over_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GuideActivity_.this.onClick(view);
                }
            });
        }
        if (agreement_tv!= null) {
            agreement_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GuideActivity_.this.onClick(view);
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

}
