package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.heartrate.HeartRateBar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the "terminal" extra, sets activity_heart_rate_setting and binds the period views.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class HeartRateSettingActivity_
    extends HeartRateSettingActivity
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
        setContentView(R.layout.activity_heart_rate_setting);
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
        time_period_tv = ((TextView) hasViews.internalFindViewById(R.id.time_period_tv));
        heart_rate_bar = ((HeartRateBar) hasViews.internalFindViewById(R.id.heart_rate_bar));
        begin_time_tv = ((TextView) hasViews.internalFindViewById(R.id.begin_time_tv));
        end_time_tv = ((TextView) hasViews.internalFindViewById(R.id.end_time_tv));
        auto_rate_switch_iv = ((ImageView) hasViews.internalFindViewById(R.id.auto_rate_switch_iv));
        title_bar_right_iv = ((Button) hasViews.internalFindViewById(R.id.title_bar_right_iv));
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        View view_begin_time_layout = hasViews.internalFindViewById(R.id.begin_time_layout);
        View view_end_time_layout = hasViews.internalFindViewById(R.id.end_time_layout);
        View view_open_layout = hasViews.internalFindViewById(R.id.open_layout);
        if (title_bar_right_iv!= null) {
            title_bar_right_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateSettingActivity_.this.saveSettings();
                }
            });
        }
        if (view_title_bar_left_iv!= null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateSettingActivity_.this.goFinish();
                }
            });
        }
        if (view_begin_time_layout!= null) {
            view_begin_time_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateSettingActivity_.this.setBeginTime();
                }
            });
        }
        if (view_end_time_layout!= null) {
            view_end_time_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateSettingActivity_.this.setEndTime();
                }
            });
        }
        if (view_open_layout!= null) {
            view_open_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HeartRateSettingActivity_.this.openSwitch();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

}
