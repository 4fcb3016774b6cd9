/*
 * Binds the settings screen's views into fields of AppSettingActivity and routes each row's click
 * to one of its handler methods. onCreate makes this instance's notifier current, lets init_
 * register the activity with it, runs the base onCreate, restores the previous notifier, and only
 * then sets the layout. Each setContentView override then fires the notifier, which calls back
 * onViewChanged to look up the views, attach the listeners and finally call setupViews. Nothing is
 * read from the intent here, so this screen needs no extras.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selravan.kids.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_app_setting and wires each settings row to its handler.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class AppSettingActivity_
    extends AppSettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance, holding the listener that init_ registers; the three
     * setContentView overrides fire it, so each layout change reaches onViewChanged.
     */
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
        setContentView(R.layout.activity_app_setting);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    /**
     * The saved state goes unused; the only step is registering with whichever notifier is
     * current, which onCreate has just made onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fired after the layout is in place, so lookups in onViewChanged find the new views;
        // setting a layout again rebinds every field, re-attaches the listeners and runs
        // setupViews once more.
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
        show_app_language_tv = ((TextView) hasViews.internalFindViewById(R.id.show_app_language_tv));
        username_tv = ((TextView) hasViews.internalFindViewById(R.id.username_tv));
        // help_divide_line and about_rl are assigned without a cast, so the layout may give them
        // any View type.
        help_divide_line = hasViews.internalFindViewById(R.id.help_divide_line);
        exit_account = ((Button) hasViews.internalFindViewById(R.id.exit_account));
        help_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.help_rl));
        about_rl = hasViews.internalFindViewById(R.id.about_rl);
        user_header_iv = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.user_header_iv));
        user_nickname_tv = ((TextView) hasViews.internalFindViewById(R.id.user_nickname_tv));
        // These six views are kept only as locals: they are needed for their click listeners, not
        // by the base class.
        View view_user_view = hasViews.internalFindViewById(R.id.user_view);
        View view_notifycation_setting = hasViews.internalFindViewById(R.id.notifycation_setting);
        View view_gesture_lock = hasViews.internalFindViewById(R.id.gesture_lock);
        View view_about = hasViews.internalFindViewById(R.id.about);
        View view_help = hasViews.internalFindViewById(R.id.help);
        View view_multi_language = hasViews.internalFindViewById(R.id.multi_language);
        if (view_user_view!= null) {
            // Each listener only forwards to a base-class method through AppSettingActivity_.this,
            // so what every row does is decided there.
            view_user_view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.userInfo();
                }
            });
        }
        if (view_notifycation_setting!= null) {
            view_notifycation_setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.notifycationSetting();
                }
            });
        }
        if (view_gesture_lock!= null) {
            view_gesture_lock.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.setGestureLock();
                }
            });
        }
        if (view_about!= null) {
            view_about.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.about();
                }
            });
        }
        // exit_account is the one click target also stored in a field, so its check reads the
        // field just bound above.
        if (exit_account!= null) {
            exit_account.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.exit();
                }
            });
        }
        if (view_help!= null) {
            view_help.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.help();
                }
            });
        }
        if (view_multi_language!= null) {
            view_multi_language.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.setLanguage();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

}
