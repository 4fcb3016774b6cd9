/*
 * Subclass of GMapActivity that binds the map screen's views to the parent's fields, wires their
 * clicks to parent methods, and moves four parent display methods onto the UI thread. Binding
 * works like this: onCreate makes this instance's OnViewChangedNotifier the current one, and init_
 * registers the activity on it. Once super.onCreate has run, onCreate restores the previous
 * notifier and sets the activity_gmap layout. That setContentView call fires the notifier, which
 * calls onViewChanged to look up the views, attach listeners and then call setupViews.
 * IntentBuilder_ builds an Intent for this class and can launch it from a Context, a framework
 * Fragment or a support Fragment.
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
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.LocationResult;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GMapActivity_
    extends GMapActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance and fired directly by every setContentView override, so onViewChanged
     * runs after any layout is set, not only during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back at the next step; only registrations
        // made while ours is current land on ours.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so the bound view fields are still
        // null during the parent's onCreate.
        setContentView(R.layout.activity_gmap);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; the real type check happens where the caller assigns the result,
        // so a wrong view type fails there with ClassCastException.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Because the parent inflates first and then the notifier fires, calling any
        // setContentView variant again rebinds every field and reattaches listeners to the new
        // views.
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
     * Static factories that return a builder aimed at this class; the fragment variants keep the
     * fragment so a result can be routed back to it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the current layout come back null; each listener below is guarded by a
        // null check, so a layout without a view skips it instead of crashing.
        location_btn = ((Button) hasViews.internalFindViewById(R.id.location_btn));
        locus_btn = ((Button) hasViews.internalFindViewById(R.id.locus_btn));
        phone_location_btn = ((RadioButton) hasViews.internalFindViewById(R.id.phone_location_btn));
        locus_play_control_ll = hasViews.internalFindViewById(R.id.locus_play_control_ll);
        locus_play_contol_play_iv = ((ImageView) hasViews.internalFindViewById(R.id.locus_play_contol_play_iv));
        locus_play_contol_seekbar = ((SeekBar) hasViews.internalFindViewById(R.id.locus_play_contol_seekbar));
        locus_date_rl = hasViews.internalFindViewById(R.id.locus_date_rl);
        locus_today_btn = ((TextView) hasViews.internalFindViewById(R.id.locus_today_btn));
        locus_next_btn = hasViews.internalFindViewById(R.id.locus_next_btn);
        map_uisettings_btn = hasViews.internalFindViewById(R.id.map_uisettings_btn);
        // These four views only need click handlers, so they stay local and are not stored on the
        // parent.
        View view_locus_pre_btn = hasViews.internalFindViewById(R.id.locus_pre_btn);
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        View view_locus_play_contol_playPre_iv = hasViews.internalFindViewById(R.id.locus_play_contol_playPre_iv);
        View view_locus_play_contol_playNext_iv = hasViews.internalFindViewById(R.id.locus_play_contol_playNext_iv);
        if (location_btn!= null) {
            location_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.location();
                }

            });
        }
        if (locus_btn!= null) {
            locus_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.locus();
                }

            });
        }
        if (view_locus_pre_btn!= null) {
            view_locus_pre_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.previousDay();
                }

            });
        }
        if (locus_next_btn!= null) {
            locus_next_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.nextDay();
                }

            });
        }
        if (locus_today_btn!= null) {
            locus_today_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.showCalendarView();
                }

            });
        }
        if (map_uisettings_btn!= null) {
            map_uisettings_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.changeMapType();
                }

            });
        }
        if (phone_location_btn!= null) {
            phone_location_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.showPhoneLocation();
                }

            });
        }
        if (view_title_bar_left_iv!= null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.finishActivity();
                }

            });
        }
        if (view_locus_play_contol_playPre_iv!= null) {
            view_locus_play_contol_playPre_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.playPre();
                }

            });
        }
        if (view_locus_play_contol_playNext_iv!= null) {
            view_locus_play_contol_playNext_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.playNext();
                }

            });
        }
        if (locus_play_contol_play_iv!= null) {
            locus_play_contol_play_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GMapActivity_.this.play();
                }

            });
        }
        // Runs last, so the parent's setup sees every field bound and every listener attached.
        setupViews();
    }

    @Override
    public void setLocationEnable(final boolean enable) {
        // The parent's method is handed to the UI thread executor with no delay, so callers on
        // other threads may use it; the parameters are final so the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GMapActivity_.super.setLocationEnable(enable);
            }

        }, 0L);
    }

    @Override
    public void showLocation(final LocationResult.Data locationResult) {
        // Same UI-thread hand-off as above, carrying the location data through to the parent
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GMapActivity_.super.showLocation(locationResult);
            }

        }, 0L);
    }

    @Override
    public void showToast(final int stringId) {
        // The string resource id is passed through to the parent's toast on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GMapActivity_.super.showToast(stringId);
            }

        }, 0L);
    }

    @Override
    public void updateLastLocation(final String dateTime, final boolean enabled) {
        // Both values are captured and applied by the parent on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GMapActivity_.super.updateLastLocation(dateTime, enabled);
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Which of these two is set depends on the constructor used; with the Context constructor
         * both stay null.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GMapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the Context for the Intent.
            super(fragment.getActivity(), GMapActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GMapActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload that takes an options bundle exists only from JELLY_BEAN (API
                    // 16) on, so on older devices lastOptions is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter wraps the same context for any step that follows the launch.
            return new PostActivityStarter(context);
        }

    }

}
