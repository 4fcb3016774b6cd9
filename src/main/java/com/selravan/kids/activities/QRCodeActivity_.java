package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets pager_qrcode and binds the watch's QR code views.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class QRCodeActivity_
    extends QRCodeActivity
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
        setContentView(R.layout.pager_qrcode);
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
        center_head_iv = ((CircleImageView) hasViews.internalFindViewById(R.id.center_head_iv));
        title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
        big_terminal_name_tv = ((TextView) hasViews.internalFindViewById(R.id.big_terminal_name_tv));
        small_terminal_name_tv = ((TextView) hasViews.internalFindViewById(R.id.small_terminal_name_tv));
        qrcode_iv = ((ImageView) hasViews.internalFindViewById(R.id.qrcode_iv));
        qrcode_tv = ((TextView) hasViews.internalFindViewById(R.id.qrcode_tv));
        desc_tv = ((TextView) hasViews.internalFindViewById(R.id.desc_tv));
        View view_goback_iv = hasViews.internalFindViewById(R.id.goback_iv);
        if (view_goback_iv!= null) {
            view_goback_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    QRCodeActivity_.this.goback();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupView();
    }

}
