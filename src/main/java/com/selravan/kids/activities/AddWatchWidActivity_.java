package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selravan.kids.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_add_watch_cid (shared with AddWatchCidActivity), binds the scanner views and
 * wires back, help and manual entry.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class AddWatchWidActivity_
    extends AddWatchWidActivity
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
        setContentView(R.layout.activity_add_watch_cid);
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
        add_by_cid_btn = ((Button) hasViews.internalFindViewById(R.id.add_by_cid_btn));
        scanLine = ((ImageView) hasViews.internalFindViewById(R.id.capture_scan_line));
        scanPreview = ((SurfaceView) hasViews.internalFindViewById(R.id.capture_preview));
        scanCropView = hasViews.internalFindViewById(R.id.capture_crop_view);
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        View view_title_back_iv = hasViews.internalFindViewById(R.id.title_back_iv);
        View view_question_iv = hasViews.internalFindViewById(R.id.question_iv);
        if (view_title_bar_left_iv!= null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddWatchWidActivity_.this.finishActivity();
                }
            });
        }
        if (view_title_back_iv!= null) {
            view_title_back_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddWatchWidActivity_.this.finishActivity();
                }
            });
        }
        if (view_question_iv!= null) {
            view_question_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddWatchWidActivity_.this.showQrcodeDialog();
                }
            });
        }
        if (add_by_cid_btn!= null) {
            add_by_cid_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddWatchWidActivity_.this.addByWid();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

}
