/*
 * Extends SBMainActivity to bind its views and click handlers through the AndroidAnnotations view
 * notifier, and adds an intent builder for starting it. During onCreate this activity's own
 * notifier is made current so that init_ can register the activity as a listener, and the previous
 * notifier is then put back. Every setContentView call fires notifyViewChanged, which leads to
 * onViewChanged looking up views, attaching listeners and calling setupViews. updateStepCount is
 * moved onto the main thread. IntentBuilder_ chooses whether a support fragment, a platform
 * fragment or a plain context starts the activity.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.HeaderViewPager;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SBMainActivity_
    extends SBMainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. Listeners registered while it is current are the ones its
     * notifyViewChanged calls.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaced, which is put back after
        // super.onCreate. Anything registered in between goes to this activity's notifier and to
        // no other.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fields bound in onViewChanged are assigned when a content view is set, which here
        // happens after super.onCreate returns.
        setContentView(R.layout.activity_sb_main);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Runs while onViewChangedNotifier_ is current, so this activity receives its own
        // view-changed events.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies only after the new layout is installed, so lookups in
        // onViewChanged find the new views.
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

    /**
     * The source passed here decides which branch startForResult takes to launch the activity.
     */
    public static SBMainActivity_.IntentBuilder_ intent(Context context) {
        return new SBMainActivity_.IntentBuilder_(context);
    }

    public static SBMainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SBMainActivity_.IntentBuilder_(fragment);
    }

    public static SBMainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new SBMainActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields belong to SBMainActivity. A lookup yields null when the layout has no such
        // id, which is why the listeners below are attached only to views that are not null.
        pedometer_tv = ((TextView) hasViews.internalFindViewById(R.id.pedometer_tv));
        chat_red_point = ((TextView) hasViews.internalFindViewById(R.id.chat_red_point));
        terminal_name_tv = ((TextView) hasViews.internalFindViewById(R.id.terminal_name_tv));
        old_child_mode_ll = hasViews.internalFindViewById(R.id.old_child_mode_ll);
        pet_mode_ll = hasViews.internalFindViewById(R.id.pet_mode_ll);
        rootView = hasViews.internalFindViewById(R.id.root);
        app_setting_btn = hasViews.internalFindViewById(R.id.app_setting_btn);
        dial_btn = hasViews.internalFindViewById(R.id.dial_btn);
        pet_call_btn_rl = hasViews.internalFindViewById(R.id.pet_call_btn_rl);
        dial_tv = ((TextView) hasViews.internalFindViewById(R.id.dial_tv));
        chat_btn = hasViews.internalFindViewById(R.id.chat_btn);
        chat_tv = ((TextView) hasViews.internalFindViewById(R.id.chat_tv));
        control_btn = hasViews.internalFindViewById(R.id.control_btn);
        control_tv = ((TextView) hasViews.internalFindViewById(R.id.control_tv));
        heart_rate_btn_iv = ((ImageView) hasViews.internalFindViewById(R.id.heart_rate_btn_iv));
        pedometer_ll = hasViews.internalFindViewById(R.id.pedometer_ll);
        viewPager = ((HeaderViewPager) hasViews.internalFindViewById(R.id.viewPager));
        address_tv = ((TextView) hasViews.internalFindViewById(R.id.address_tv));
        watch_time_tv = ((TextView) hasViews.internalFindViewById(R.id.watch_time_tv));
        battery_tv = ((TextView) hasViews.internalFindViewById(R.id.battery_tv));
        battery_iv = ((ImageView) hasViews.internalFindViewById(R.id.battery_iv));
        manual_tv = ((TextView) hasViews.internalFindViewById(R.id.manual_tv));
        power_off_ll = ((LinearLayout) hasViews.internalFindViewById(R.id.power_off_ll));
        loc_mode_tv = ((TextView) hasViews.internalFindViewById(R.id.loc_mode_tv));
        // Views that are needed only to attach listeners are kept in locals rather than in fields.
        View view_header_iv = hasViews.internalFindViewById(R.id.header_iv);
        View view_pet_dial_btn = hasViews.internalFindViewById(R.id.pet_dial_btn);
        View view_pet_chat_btn = hasViews.internalFindViewById(R.id.pet_chat_btn);
        View view_pet_control_btn = hasViews.internalFindViewById(R.id.pet_control_btn);
        View view_time_btn = hasViews.internalFindViewById(R.id.time_btn);
        View view_pet_time_btn = hasViews.internalFindViewById(R.id.pet_time_btn);
        View view_add_watch_btn = hasViews.internalFindViewById(R.id.add_watch_btn);
        View view_map_notice_iv = hasViews.internalFindViewById(R.id.map_notice_iv);
        // The null checks let the same binding work with layouts that lack some of these ids.
        if (view_header_iv!= null) {
            view_header_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startTerminalInfoActivity();
                }

            }
            );
            view_header_iv.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no click follows it.
                    deleteTerminal();
                    return true;
                }

            }
            );
        }
        if (app_setting_btn!= null) {
            app_setting_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startAppSettingActivity();
                }

            }
            );
        }
        if (pedometer_ll!= null) {
            pedometer_ll.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startPedometerActivity();
                }

            }
            );
        }
        if (dial_btn!= null) {
            dial_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    dial();
                }

            }
            );
        }
        // The pet-mode buttons trigger the same actions as their standard counterparts: dial,
        // chat, terminal settings and family.
        if (view_pet_dial_btn!= null) {
            view_pet_dial_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    dial();
                }

            }
            );
        }
        if (chat_btn!= null) {
            chat_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startChatActivity();
                }

            }
            );
        }
        if (view_pet_chat_btn!= null) {
            view_pet_chat_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startChatActivity();
                }

            }
            );
        }
        if (control_btn!= null) {
            control_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startTerminalSettingActivity();
                }
            }
            );
        }
        if (view_pet_control_btn!= null) {
            view_pet_control_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startTerminalSettingActivity();
                }
            }
            );
        }
        if (view_time_btn!= null) {
            view_time_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startFamily();
                }
            }
            );
        }
        if (view_pet_time_btn!= null) {
            view_pet_time_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    startFamily();
                }
            }
            );
        }
        if (view_add_watch_btn!= null) {
            view_add_watch_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addTerminal();
                }

            }
            );
        }
        if (heart_rate_btn_iv!= null) {
            heart_rate_btn_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showHeartRate();
                }

            }
            );
        }
        if (view_map_notice_iv!= null) {
            view_map_notice_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goMap();
                }

            }
            );
        }
        // Called last, so setupViews sees every field assigned and every listener attached.
        setupViews();
    }

    @Override
    public void updateStepCount(final int count, final String terminalid) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SBMainActivity_.super.updateStepCount(count, terminalid);
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SBMainActivity_.IntentBuilder_>
    {

        /**
         * The fragment constructor used sets at most one of these two fields. Both stay null when
         * the builder is made from a context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SBMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached,
            // since getActivity returns null otherwise.
            super(fragment.getActivity(), SBMainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SBMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then the context. This
            // way the result goes back to the fragment that started the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The platform fragment's overload that takes an options bundle needs Jelly
                    // Bean or later. Older versions drop lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it starts
                        // the activity normally and requestCode is not used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
