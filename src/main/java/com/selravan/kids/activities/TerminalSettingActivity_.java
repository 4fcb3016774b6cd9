/*
 * Subclass of TerminalSettingActivity that binds the inherited view fields from the
 * activity_terminal_setting layout, attaches click handlers that call the parent's action methods,
 * and offers intent builders for starting the screen. During onCreate it makes its own
 * OnViewChangedNotifier the current one so init_ can register the activity as a listener, then
 * restores the previous notifier. The later setContentView call fires that notifier, which runs
 * onViewChanged to look up views, wire listeners and finally call setupViews. updateTitle is
 * handed to UiThreadExecutor, and IntentBuilder_ picks a launch path based on whether it was built
 * from a Context, a framework Fragment or a support Fragment.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TerminalSettingActivity_
    extends TerminalSettingActivity
    implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while it was the current notifier; each setContentView
     * overload fires it so onViewChanged runs only once views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current static one and returns the
        // one it replaced, so the registration in init_ lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Any listener registration made during super.onCreate also goes to this activity's
        // notifier, because it is still current at this point.
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations by other components out of
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after init_ has registered the listener; the setContentView override then
        // fires notifyViewChanged, which binds the views through onViewChanged.
        setContentView(R.layout.activity_terminal_setting);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The notifier calls back through this lookup, so onViewChanged finds views in whatever
        // content view the activity currently has.
        return this.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView overloads notify only after the super call, so the new hierarchy is
     * in place before onViewChanged looks views up.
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

    /**
     * Three static entry points choose the IntentBuilder_ constructor by caller type, so that a
     * result can later be delivered to the calling fragment instead of its activity.
     */
    public static TerminalSettingActivity_.IntentBuilder_ intent(Context context) {
        return new TerminalSettingActivity_.IntentBuilder_(context);
    }

    public static TerminalSettingActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new TerminalSettingActivity_.IntentBuilder_(fragment);
    }

    public static TerminalSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new TerminalSettingActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields assigned here are inherited from the parent and are reassigned on every
        // content-view change; a lookup yields null when the id is absent, and the casts throw
        // ClassCastException if the layout holds a different widget type under that id.
        location_mode_btn = ((Button) hasViews.internalFindViewById(R.id.location_mode_btn));
        set_watch_time_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.set_watch_time_rl));
        volume_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.volume_rl));
        alarm_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.alarm_rl));
        search_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.search_rl));
        fencing_btn = ((Button) hasViews.internalFindViewById(R.id.fencing_btn));
        location_mode_rl = hasViews.internalFindViewById(R.id.location_mode_rl);
        icon_iv = ((ImageView) hasViews.internalFindViewById(R.id.icon_iv));
        name_tv = ((TextView) hasViews.internalFindViewById(R.id.name_tv));
        number_tv = ((TextView) hasViews.internalFindViewById(R.id.number_tv));
        title_terminal_icon_iv = ((ImageView) hasViews.internalFindViewById(R.id.title_bar_terminal_icon_iv));
        title_terminal_name_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_terminal_name_tv));
        alarm_name_tv = ((TextView) hasViews.internalFindViewById(R.id.alarm_name_tv));
        title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
        dot_line_2 = hasViews.internalFindViewById(R.id.dot_line_2);
        dot_line_3 = hasViews.internalFindViewById(R.id.dot_line_3);
        bottom_line = hasViews.internalFindViewById(R.id.bottom_line);
        power_reset_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.power_reset_rl));
        silence_btn = ((Button) hasViews.internalFindViewById(R.id.silence_btn));
        detach_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.detach_rl));
        fencing_rl = hasViews.internalFindViewById(R.id.fencing_rl);
        funtion_btns_ll = hasViews.internalFindViewById(R.id.funtion_btns_ll);
        function_divide_line_1 = hasViews.internalFindViewById(R.id.function_divide_line_1);
        find_watch_tv = ((TextView) hasViews.internalFindViewById(R.id.find_watch_tv));
        volume_tv = ((TextView) hasViews.internalFindViewById(R.id.volume_tv));
        set_time_tv = ((TextView) hasViews.internalFindViewById(R.id.set_time_tv));
        title_bar_right_iv = ((ImageView) hasViews.internalFindViewById(R.id.set_title_bar_right_iv));
        // Views needed only to attach click listeners are kept as locals rather than fields.
        View view_pop_endcall_rl = hasViews.internalFindViewById(R.id.pop_endcall_rl);
        View view_pop_reset_rl = hasViews.internalFindViewById(R.id.pop_reset_rl);
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        View view_terminal_info_rl = hasViews.internalFindViewById(R.id.terminal_info_rl);
        View view_family_btn = hasViews.internalFindViewById(R.id.family_btn);
        View view_shutdown_rl = hasViews.internalFindViewById(R.id.shutdown_rl);
        // Each listener is attached only when its view was found, so a layout without one of these
        // ids skips that handler instead of throwing NullPointerException.
        if (title_bar_right_iv!= null) {
            title_bar_right_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.showSetPopWindow();
                }
            });
        }
        if (view_pop_endcall_rl!= null) {
            view_pop_endcall_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.dismissWindowAndEndCall();
                }
            });
        }
        if (view_pop_reset_rl!= null) {
            view_pop_reset_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.dismissWindowAndReset();
                }
            });
        }
        if (view_title_bar_left_iv!= null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.finishActivity();
                }
            });
        }
        if (view_terminal_info_rl!= null) {
            view_terminal_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.setTerminalInfo();
                }
            });
        }
        if (view_family_btn!= null) {
            view_family_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.family();
                }
            });
        }
        // Fencing is reachable from both the button and the row below it; both call the same
        // parent method.
        if (fencing_btn!= null) {
            fencing_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.fencing();
                }
            });
        }
        if (fencing_rl!= null) {
            fencing_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.fencing();
                }
            });
        }
        if (detach_rl!= null) {
            detach_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.detachAlarm();
                }
            });
        }
        if (silence_btn!= null) {
            silence_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.silence();
                }
            });
        }
        if (power_reset_rl!= null) {
            power_reset_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.resetWatch();
                }
            });
        }
        if (view_shutdown_rl!= null) {
            view_shutdown_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.shutdown();
                }
            });
        }
        if (search_rl!= null) {
            search_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.search();
                }
            });
        }
        // Location mode is likewise wired to both the button and its row.
        if (location_mode_btn!= null) {
            location_mode_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.locationMode();
                }
            });
        }
        if (location_mode_rl!= null) {
            location_mode_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.locationMode();
                }
            });
        }
        if (alarm_rl!= null) {
            alarm_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.watchAlarm();
                }
            });
        }
        if (volume_rl!= null) {
            volume_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.watchVolume();
                }
            });
        }
        if (set_watch_time_rl!= null) {
            set_watch_time_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalSettingActivity_.this.setWatchTime();
                }
            });
        }
        // setupViews runs last, after every field is bound and every listener attached, so the
        // parent's setup code can rely on those fields.
        setupViews();
    }

    @Override
    void updateTitle() {
        // The parent's updateTitle is passed to UiThreadExecutor with an empty id and zero delay,
        // so callers on any thread get the title work done on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call invokes the parent's implementation, not this override,
                // which would otherwise post itself again without end.
                TerminalSettingActivity_.super.updateTitle();
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TerminalSettingActivity_.IntentBuilder_> {

        /**
         * At most one of these two is set, depending on the constructor used; both stay null when
         * the builder came from a Context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TerminalSettingActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity is passed on as the context for building the intent.
            super(fragment.getActivity(), TerminalSettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), TerminalSettingActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * Launch precedence is support fragment first, then framework fragment, then the plain
         * context, so results go to the most specific caller.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no lastOptions, so options set on the builder are not applied
                // here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload taking a Bundle of options exists only from Jelly Bean (API
                    // 16); older devices launch without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat takes the options Bundle and handles the platform-version
                        // differences itself.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so this
                        // branch is a plain start and requestCode is not used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returns a PostActivityStarter bound to the builder's context for any follow-up calls
            // after the launch.
            return new PostActivityStarter(context);
        }

    }

}
