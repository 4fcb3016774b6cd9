package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selravan.kids.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_user_info, binds the user fields and wires each to its edit dialog.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class UserInfoActivity_
    extends UserInfoActivity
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
        setContentView(R.layout.activity_user_info);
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
        user_header_iv = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.user_header_iv));
        user_name_tv = ((TextView) hasViews.internalFindViewById(R.id.user_name_tv));
        user_account_tv = ((TextView) hasViews.internalFindViewById(R.id.user_account_tv));
        user_gender_tv = ((TextView) hasViews.internalFindViewById(R.id.user_gender_tv));
        user_age_tv = ((TextView) hasViews.internalFindViewById(R.id.user_age_tv));
        if (user_header_iv!= null) {
            user_header_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changeUserHeader();
                }
            });
        }
        if (user_name_tv!= null) {
            user_name_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changeUserName();
                }
            });
        }
        if (user_age_tv!= null) {
            user_age_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changeUserAge();
                }
            });
        }
        if (user_gender_tv!= null) {
            user_gender_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfoActivity_.this.changerUserGender();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

}
