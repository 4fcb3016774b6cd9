package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selravan.kids.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_gesture_control and binds the gesture lock switch and rows.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class GestureLockControlActivity_
    extends GestureLockControlActivity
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
        setContentView(R.layout.activity_gesture_control);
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
        create_gesture_lock_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.create_gesture_lock_rl));
        alarm_checkbox_switch = ((CheckBox) hasViews.internalFindViewById(R.id.alarm_checkbox_switch));
        gesture_control_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.gesture_control_rl));
        change_gesture_ll = ((LinearLayout) hasViews.internalFindViewById(R.id.change_gesture_ll));
        if (change_gesture_ll!= null) {
            change_gesture_ll.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GestureLockControlActivity_.this.changeGestureLock();
                }
            });
        }
        if (create_gesture_lock_rl!= null) {
            create_gesture_lock_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GestureLockControlActivity_.this.createGestureLock();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupView();
    }

}
