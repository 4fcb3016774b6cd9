/*
 * Binds RMainActivity to activity_main. onCreate makes this instance's notifier current while
 * init_ registers the activity, and setContentView then fires onViewChanged. That method looks up
 * the views, fills the base class's fields, attaches click and long-click handlers and finally
 * calls setupViews. Each setContentView overload repeats this binding, so the fields follow
 * whatever content is set later. updateStepCount is overridden only to post the base body to the
 * UI thread.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selravan.kids.R;
import com.selravan.kids.mvp.reai.TerminalListView;
import com.selravan.kids.view.CurrentInfoView;
import com.selravan.kids.view.FreshView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets activity_main, binds the main screen's views and click handlers, and posts
 * updateStepCount to the UI thread.
 * Screens are started through this class, since the base class alone leaves its fields unset.
 */
public final class RMainActivity_
    extends RMainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_, which here is just this activity;
     * notifyViewChanged hands them this activity as the HasViews to search.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with this instance's notifier while it is current; the previous one is
        // put back afterwards. The layout is set after super.onCreate, so the view fields are
        // bound from that line on.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration goes to whichever notifier is current, so init_ must run between the two
        // replaceNotifier calls to land on this instance's notifier.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the int overload below, so onViewChanged, and with it setupViews, has
        // run before onCreate returns.
        setContentView(R.layout.activity_main);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    /**
     * No intent extras are read here; registering is the only setup this screen needs before its
     * views exist.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * super is called first so the new views exist before onViewChanged searches them; notifying
     * first would bind nulls.
     */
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
        terminal_name_tv = ((TextView) hasViews.internalFindViewById(R.id.terminal_name_tv));
        header_iv = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.header_iv));
        pedometer_tv = ((TextView) hasViews.internalFindViewById(R.id.pedometer_tv));
        // There is no cast here: T is inferred from the field's declared type, so this line adapts
        // if that type changes.
        all_terminals_btn = hasViews.internalFindViewById(R.id.all_terminals_btn);
        chat_red_point = ((TextView) hasViews.internalFindViewById(R.id.chat_red_point));
        terminal_list = ((TerminalListView) hasViews.internalFindViewById(R.id.terminal_list));
        chat_tv = ((TextView) hasViews.internalFindViewById(R.id.chat_tv));
        dial_tv = ((TextView) hasViews.internalFindViewById(R.id.dial_tv));
        control_tv = ((TextView) hasViews.internalFindViewById(R.id.control_tv));
        chat_btn = hasViews.internalFindViewById(R.id.chat_btn);
        dial_btn = hasViews.internalFindViewById(R.id.dial_btn);
        control_btn = hasViews.internalFindViewById(R.id.control_btn);
        pet_dial_btn = hasViews.internalFindViewById(R.id.pet_dial_btn);
        old_child_mode_ll = hasViews.internalFindViewById(R.id.old_child_mode_ll);
        heart_rate_btn_iv = ((FreshView) hasViews.internalFindViewById(R.id.heart_rate_btn_iv));
        rootView = hasViews.internalFindViewById(R.id.root);
        main_bottom_iv = ((ImageView) hasViews.internalFindViewById(R.id.main_bottom_iv));
        main_circle_iv = ((ImageView) hasViews.internalFindViewById(R.id.main_circle_iv));
        pedometer_ll = hasViews.internalFindViewById(R.id.pedometer_ll);
        pet_mode_ll = hasViews.internalFindViewById(R.id.pet_mode_ll);
        current_info_view = ((CurrentInfoView) hasViews.internalFindViewById(R.id.current_info_view));
        app_setting_btn = hasViews.internalFindViewById(R.id.app_setting_btn);
        // Views needed only for a listener stay local and are not kept as fields of the activity.
        View view_pet_chat_btn = hasViews.internalFindViewById(R.id.pet_chat_btn);
        View view_pet_control_btn = hasViews.internalFindViewById(R.id.pet_control_btn);
        View view_all_manage_btn = hasViews.internalFindViewById(R.id.all_manage_btn);
        View view_pet_manage_btn = hasViews.internalFindViewById(R.id.pet_manage_btn);
        View view_add_iv = hasViews.internalFindViewById(R.id.add_iv);
        View view_terminal_list_mask = hasViews.internalFindViewById(R.id.terminal_list_mask);
        // This view takes both a click, which opens the terminal info screen, and a long click,
        // which deletes the terminal.
        if (terminal_name_tv!= null) {
            terminal_name_tv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startTerminalInfoActivity();
                }
            });
            terminal_name_tv.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    RMainActivity_.this.deleteTerminal();
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire when the finger lifts.
                    return true;
                }
            });
        }
        if (app_setting_btn!= null) {
            app_setting_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startAppSettingActivity();
                }
            });
        }
        if (pedometer_ll!= null) {
            pedometer_ll.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startPedometerActivity();
                }
            });
        }
        if (dial_btn!= null) {
            dial_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.dial();
                }
            });
        }
        // pet_dial_btn shares dial with dial_btn; the chat, control and manage buttons are paired
        // the same way, so a change to one handler affects both buttons of its pair.
        if (pet_dial_btn!= null) {
            pet_dial_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.dial();
                }
            });
        }
        if (chat_btn!= null) {
            chat_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startChatActivity();
                }
            });
        }
        if (view_pet_chat_btn!= null) {
            view_pet_chat_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startChatActivity();
                }
            });
        }
        if (control_btn!= null) {
            control_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startTerminalSettingActivity();
                }
            });
        }
        if (view_pet_control_btn!= null) {
            view_pet_control_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startTerminalSettingActivity();
                }
            });
        }
        // showAllTerminals opens the terminal list from this button, and hideTerminallist, bound
        // to terminal_list_mask below, is the matching way to close it.
        if (all_terminals_btn!= null) {
            all_terminals_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.showAllTerminals();
                }
            });
        }
        if (view_all_manage_btn!= null) {
            view_all_manage_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startFamily();
                }
            });
        }
        if (view_pet_manage_btn!= null) {
            view_pet_manage_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.startFamily();
                }
            });
        }
        // add_iv is looked up only for this listener, so the base class keeps no field for it.
        if (view_add_iv!= null) {
            view_add_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.addTerminal();
                }
            });
        }
        // heart_rate_btn_iv is a FreshView, but only its View click listener is used here.
        if (heart_rate_btn_iv!= null) {
            heart_rate_btn_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.showHeartRate();
                }
            });
        }
        if (view_terminal_list_mask!= null) {
            view_terminal_list_mask.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RMainActivity_.this.hideTerminallist();
                }
            });
        }
        // The @AfterViews method runs last, once every field and listener is in place.
        setupViews();
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them; their values are the
     * ones at the time of the call, not when the task runs.
     */
    @Override
    public void updateStepCount(final int count, final String imei) {
        // Posted to the UI thread with no delay and no id, so it may be called from any thread;
        // the call returns before the super body has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualifying with RMainActivity_.super calls the base implementation directly; a
                // plain updateStepCount call would reach this override again and post another task
                // each time without end.
                RMainActivity_.super.updateStepCount(count, imei);
            }
        }, 0L);
    }

}
