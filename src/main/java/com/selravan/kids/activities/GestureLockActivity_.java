package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.gesturelock.GestureLockView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_gesture_lock, binds the pattern view, the hint and the title, and routes the back
 * and start-over clicks. Screens are started through this class, since the base class alone leaves
 * its fields unset.
 */
public final class GestureLockActivity_
    extends GestureLockActivity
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
        setContentView(R.layout.activity_gesture_lock);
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
        gesture_glv = ((GestureLockView) hasViews.internalFindViewById(R.id.gesture_glv));
        gesture_hint_tv = ((TextView) hasViews.internalFindViewById(R.id.gesture_hint_tv));
        reset_gesture_tv = ((TextView) hasViews.internalFindViewById(R.id.reset_gesture_tv));
        title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        if (reset_gesture_tv!= null) {
            reset_gesture_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GestureLockActivity_.this.startOver();
                }
            });
        }
        if (view_title_bar_left_iv!= null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GestureLockActivity_.this.goBack();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupView();
    }

}
