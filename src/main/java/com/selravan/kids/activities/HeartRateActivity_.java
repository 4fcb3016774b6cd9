package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.chatline.MyLineChartView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the "terminal" extra, sets activity_heart_rate and binds the chart, list and date bar.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class HeartRateActivity_
    extends HeartRateActivity
    implements HasViews, OnViewChangedListener
{

    public static final String TERMINAL_EXTRA = "terminal";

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
        setContentView(R.layout.activity_heart_rate);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
            if (extras_.containsKey(TERMINAL_EXTRA)) {
                this.terminal = extras_.getParcelable(TERMINAL_EXTRA);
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
        rate_title_setting = ((ImageView) hasViews.internalFindViewById(R.id.rate_title_setting));
        chart = ((MyLineChartView) hasViews.internalFindViewById(R.id.chart));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        locus_date_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.locus_date_rl));
        locus_today_btn = ((TextView) hasViews.internalFindViewById(R.id.locus_today_btn));
        View view_rate_title_remote = hasViews.internalFindViewById(R.id.rate_title_remote);
        View view_title_bar_right_iv = hasViews.internalFindViewById(R.id.title_bar_right_iv);
        View view_locus_search_btn = hasViews.internalFindViewById(R.id.locus_search_btn);
        if (view_rate_title_remote!= null) {
            view_rate_title_remote.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateActivity_.this.remoteQueryHeartRate();
                }
            });
        }
        if (view_title_bar_right_iv!= null) {
            view_title_bar_right_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateActivity_.this.goFinish();
                }
            });
        }
        if (rate_title_setting!= null) {
            rate_title_setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateActivity_.this.goSettings();
                }
            });
        }
        if (view_locus_search_btn!= null) {
            view_locus_search_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateActivity_.this.queryHeartRate();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

}
