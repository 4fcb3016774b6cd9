package com.selravan.kids.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the "imei" extra, sets activity_fill_watch_info and binds the watch info form.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class FillWatchInfoActivity_
    extends FillWatchInfoActivity
    implements HasViews, OnViewChangedListener
{

    public static final String IMEI_EXTRA = "imei";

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
        setContentView(R.layout.activity_fill_watch_info);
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
            if (extras_.containsKey(IMEI_EXTRA)) {
                this.imei = extras_.getString(IMEI_EXTRA);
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
        title_back_iv = ((ImageView) hasViews.internalFindViewById(R.id.title_back_iv));
        persion_rg = hasViews.internalFindViewById(R.id.persion_rg);
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        set_name_ll = ((LinearLayout) hasViews.internalFindViewById(R.id.set_name_ll));
        set_relation_ll = ((LinearLayout) hasViews.internalFindViewById(R.id.set_relation_ll));
        watch_name_et = ((EditText) hasViews.internalFindViewById(R.id.watch_name_et));
        watch_phone_num_et = ((EditText) hasViews.internalFindViewById(R.id.watch_phone_num_et));
        set_relation_desc_tv = ((TextView) hasViews.internalFindViewById(R.id.set_relation_desc_tv));
        setgender_girl_radio_btn = ((RadioButton) hasViews.internalFindViewById(R.id.setgender_girl_radio_btn));
        setgender_boy_radio_btn = ((RadioButton) hasViews.internalFindViewById(R.id.setgender_boy_radio_btn));
        title_bar_name = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
        set_relation_gv = ((GridView) hasViews.internalFindViewById(R.id.set_relation_gv));
        View view_title_bar_right_iv = hasViews.internalFindViewById(R.id.title_bar_right_iv);
        if (title_back_iv!= null) {
            title_back_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FillWatchInfoActivity_.this.clickLeftBtn();
                }
            });
        }
        if (view_title_bar_right_iv!= null) {
            view_title_bar_right_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FillWatchInfoActivity_.this.clickRightBtn();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

}
