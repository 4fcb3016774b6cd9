package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_pedometer, binds the step count and date, routes the back click and posts
 * updateStepCount to the UI thread. Screens are started through this class, since the base class
 * alone leaves its fields unset.
 */
public final class RPedometerActivity_
    extends RPedometerActivity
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
        setContentView(R.layout.activity_pedometer);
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
        steps_tv = ((TextView) hasViews.internalFindViewById(R.id.steps_tv));
        date_tv = ((TextView) hasViews.internalFindViewById(R.id.date_tv));
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        if (view_title_bar_left_iv!= null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RPedometerActivity_.this.goBack();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupView();
    }

    @Override
    public void updateStepCount(final int stepCount, final String terminalId) {
        // Posted to the UI thread with no delay and no id, so it may be called from any thread;
        // the call returns before the super body has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RPedometerActivity_.super.updateStepCount(stepCount, terminalId);
            }
        }, 0L);
    }

}
