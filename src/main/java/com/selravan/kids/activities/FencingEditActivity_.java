package com.selravan.kids.activities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.view.fencing.FencingPanelView;
import com.selravan.kids.view.fencing.FencingTypeView;
import com.selravan.kids.view.fencing.FencingView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the fence extras, gets the LocationManager, sets activity_fencing_edit, binds the
 * fence views and posts initView to the UI thread.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class FencingEditActivity_
    extends FencingEditActivity
    implements HasViews, OnViewChangedListener
{

    public static final String TERMINALID_EXTRA = "terminalid";
    public static final String USERTERMINALID_EXTRA = "userterminalid";
    public static final String FINISH_INTENT_EXTRA = "finishIntent";
    public static final String FENCING_EXTRA = "fencing";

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
        setContentView(R.layout.activity_fencing_edit);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.locationManager = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));
        injectExtras_();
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

    private void injectExtras_() {
        // Only keys present in the intent are copied; an absent extra leaves its field as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TERMINALID_EXTRA)) {
                this.terminalid = extras_.getString(TERMINALID_EXTRA);
            }
            if (extras_.containsKey(USERTERMINALID_EXTRA)) {
                this.userterminalid = extras_.getString(USERTERMINALID_EXTRA);
            }
            if (extras_.containsKey(FINISH_INTENT_EXTRA)) {
                this.finishIntent = extras_.getString(FINISH_INTENT_EXTRA);
            }
            if (extras_.containsKey(FENCING_EXTRA)) {
                this.fencing = ((FencingListResult.Data) extras_.getSerializable(FENCING_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent re-reads the extras.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and its listener is skipped.
        rootView = hasViews.internalFindViewById(R.id.root);
        fencingView = ((FencingView) hasViews.internalFindViewById(R.id.fencing));
        fencingTypeView = ((FencingTypeView) hasViews.internalFindViewById(R.id.fencing_type));
        fencing_panel_view = ((FencingPanelView) hasViews.internalFindViewById(R.id.fencing_panel_view));
        View view_title_bar_right_iv = hasViews.internalFindViewById(R.id.title_bar_right_iv);
        View view_title_back_iv = hasViews.internalFindViewById(R.id.title_back_iv);
        View view_map_nettype_rl = hasViews.internalFindViewById(R.id.map_nettype_rl);
        if (view_title_bar_right_iv!= null) {
            view_title_bar_right_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FencingEditActivity_.this.clickRightBtn();
                }
            });
        }
        if (view_title_back_iv!= null) {
            view_title_back_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FencingEditActivity_.this.clickLeftBtn();
                }
            });
        }
        if (view_map_nettype_rl!= null) {
            view_map_nettype_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FencingEditActivity_.this.changeMapType();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

    @Override
    void initView() {
        // Posted to the UI thread with no delay and no id, so it may be called from any thread;
        // the call returns before the super body has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FencingEditActivity_.super.initView();
            }
        }, 0L);
    }

}
