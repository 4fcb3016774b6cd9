/*
 * Extends TerminalInfoActivity so that its view fields and click handlers are bound once a layout
 * is set, and offers a builder for intents that start it. During onCreate a private notifier is
 * made the current one, so init_ registers this activity as its listener. When a layout is set,
 * each setContentView override fires that notifier, which calls onViewChanged to look up views,
 * attach listeners and finally call setupViews. The nested IntentBuilder_ remembers whether it
 * came from a context, a framework fragment or a support fragment, and launches through the
 * matching call.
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
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Views are bound through the AndroidAnnotations HasViews and OnViewChangedListener contracts:
 * this activity both supplies view lookups and receives the change notification.
 */
public final class TerminalInfoActivity_
    extends TerminalInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; it holds the listeners registered while onCreate runs and is fired
     * by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the process-wide current notifier and returns the old one.
        // Registration in init_ goes to whichever notifier is current, so it must happen between
        // this swap and the restore two lines below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations elsewhere from landing on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate has returned, so the fields filled by
        // onViewChanged are usable from this call onward.
        setContentView(R.layout.activity_terminal_info);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked and T is inferred from the assignment target. A view of the wrong
        // type fails with ClassCastException where the result is assigned, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier swapped in by onCreate, which ties onViewChanged to this
        // instance's own setContentView calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notifier fires after super so that lookups see the new hierarchy. Setting a layout
        // again rebinds every field and attaches fresh listeners.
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
     * Typical use is intent(context) followed by a start call on the returned builder.
     */
    public static TerminalInfoActivity_.IntentBuilder_ intent(Context context) {
        return new TerminalInfoActivity_.IntentBuilder_(context);
    }

    public static TerminalInfoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TerminalInfoActivity_.IntentBuilder_(fragment);
    }

    public static TerminalInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new TerminalInfoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields belong to the superclass. An id absent from the layout leaves its field
        // null, because findViewById returns null.
        phone_number_tv = hasViews.internalFindViewById(R.id.phone_number_tv);
        terminal_relation_tv = hasViews.internalFindViewById(R.id.terminal_relation_tv);
        setting_center_name_tv = hasViews.internalFindViewById(R.id.setting_center_name_tv);
        relation_tv = hasViews.internalFindViewById(R.id.relation_tv);
        birthday_tv = hasViews.internalFindViewById(R.id.birthday_tv);
        gender_tv = hasViews.internalFindViewById(R.id.gender_tv);
        height_tv = hasViews.internalFindViewById(R.id.height_tv);
        weight_tv = hasViews.internalFindViewById(R.id.weight_tv);
        setting_center_head_iv = hasViews.internalFindViewById(R.id.setting_center_head_iv);
        title_bar_title_tv = hasViews.internalFindViewById(R.id.title_bar_title_tv);
        number_describe_tv = hasViews.internalFindViewById(R.id.number_describe_tv);
        gender_iamge = hasViews.internalFindViewById(R.id.gender_iamge);
        gender_desc_tv = hasViews.internalFindViewById(R.id.gender_desc_tv);
        // Views that only need a click handler are held in locals rather than fields.
        View view_icon_edit_btn = hasViews.internalFindViewById(R.id.icon_edit_btn);
        View view_setting_center_name_edit_btn = hasViews.internalFindViewById(R.id.setting_center_name_edit_btn);
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        View view_phone_info_rl = hasViews.internalFindViewById(R.id.phone_info_rl);
        View view_qrcode_info_rl = hasViews.internalFindViewById(R.id.qrcode_info_rl);
        View view_relation_info_rl = hasViews.internalFindViewById(R.id.relation_info_rl);
        View view_birthday_info_rl = hasViews.internalFindViewById(R.id.birthday_info_rl);
        View view_gender_info_rl = hasViews.internalFindViewById(R.id.gender_info_rl);
        View view_height_info_rl = hasViews.internalFindViewById(R.id.height_info_rl);
        View view_weight_info_rl = hasViews.internalFindViewById(R.id.weight_info_rl);
        // Each listener is attached only when its view exists, so a layout without that id skips
        // the handler instead of throwing.
        if (setting_center_head_iv!= null) {
            // The head image and icon_edit_btn both route to setTerminalHead, which gives two tap
            // targets for one action.
            setting_center_head_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setTerminalHead();
                }
            });
        }
        if (view_icon_edit_btn!= null) {
            view_icon_edit_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setTerminalHead();
                }
            });
        }
        if (view_setting_center_name_edit_btn!= null) {
            view_setting_center_name_edit_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setTerminalName();
                }
            });
        }
        if (view_title_bar_left_iv!= null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.back();
                }
            });
        }
        if (view_phone_info_rl!= null) {
            view_phone_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setPhoneNumber();
                }
            });
        }
        if (view_qrcode_info_rl!= null) {
            view_qrcode_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.showQRCode();
                }
            });
        }
        if (view_relation_info_rl!= null) {
            view_relation_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setRelation();
                }
            });
        }
        if (view_birthday_info_rl!= null) {
            view_birthday_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setBirthday();
                }
            });
        }
        if (view_gender_info_rl!= null) {
            view_gender_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setGender();
                }
            });
        }
        if (view_height_info_rl!= null) {
            view_height_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setHeight();
                }
            });
        }
        if (view_weight_info_rl!= null) {
            view_weight_info_rl.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TerminalInfoActivity_.this.setWeight();
                }
            });
        }
        // Runs last, after every field and listener is in place, so setupViews can rely on the
        // bound views.
        setupViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TerminalInfoActivity_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these two fields. Both stay null when the
         * builder is built from a Context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TerminalInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), TerminalInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TerminalInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch targets are tried in a fixed order: support fragment, then framework
            // fragment, then an Activity context, then any other context. With a fragment, the
            // result is delivered to that fragment rather than to its activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options Bundle overload is used only on API 16 and above. On older
                    // devices lastOptions is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // An Activity context can receive a result, so the request code is passed on.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat picks the platform call that can carry the options
                        // Bundle.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot receive a result, so requestCode is ignored here
                        // and the activity is simply started.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The builder's context is wrapped in the returned starter for follow-up calls,
            // whichever branch ran.
            return new PostActivityStarter(context);
        }

    }

}
