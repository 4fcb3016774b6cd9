/*
 * Settings screen for the gesture lock. It reads two per-user flags: whether a pattern has been
 * created and whether the lock is switched on. From these it shows either the on/off switch or a
 * row for creating a pattern. Toggling the switch stores the new state with
 * setStartOpenGestureLock and shows the change-pattern row only while the lock is on. Both the
 * change row and the create row open GestureLockActivity_ and close this screen.
 */
package com.selravan.kids.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;

import common.utils.BufferedSharedPreferences;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gesture_control)
public class GestureLockControlActivity extends BaseActivity{
    @ViewById(R.id.create_gesture_lock_rl)
    RelativeLayout create_gesture_lock_rl;
    @ViewById(R.id.alarm_checkbox_switch)
    CheckBox alarm_checkbox_switch;
    @ViewById(R.id.gesture_control_rl)
    RelativeLayout gesture_control_rl;
    @ViewById(R.id.change_gesture_ll)
    LinearLayout change_gesture_ll;


    private UserDefault userDefault;
    private boolean isSetGestureLock ;
    private boolean isOpenGestureLock;
    private BufferedSharedPreferences sp;


    @AfterViews
    void setupView() {
        // UserDefault is keyed by the current user id from AppDefault, so the flags read below
        // belong to that user.
        AppDefault appDefault = new AppDefault();
        userDefault = new UserDefault(appDefault.getUserid());
        isSetGestureLock = userDefault.isSetGestureLock();
        isOpenGestureLock = userDefault.isOpenGestureLock();
        // The listener is attached before the setChecked(true) below, so restoring an "on" state
        // also runs it: the change row is shown, the container is selected and true is written
        // again.
        initGestureSwitch();
        if(!isSetGestureLock){
            // With no pattern yet, the switch is hidden and the create row shown, so the lock
            // cannot be turned on until a pattern exists.
            alarm_checkbox_switch.setVisibility(View.GONE);
            create_gesture_lock_rl.setVisibility(View.VISIBLE);

        }
        if(isOpenGestureLock){
            alarm_checkbox_switch.setChecked(true);
        }

    }
    private void initGestureSwitch(){
        alarm_checkbox_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the same value again does not recurse, because CompoundButton only
                // notifies listeners on an actual change.
                alarm_checkbox_switch.setChecked(isChecked);
                gesture_control_rl.setSelected(isChecked);
                if(isChecked){
                    change_gesture_ll.setVisibility(View.VISIBLE);
                    userDefault.setStartOpenGestureLock(true);
                }else{
                    change_gesture_ll.setVisibility(View.GONE);
                    userDefault.setStartOpenGestureLock(false);
                }
            }
        });
    }
    @Click(R.id.change_gesture_ll)
    void changeGestureLock() {
        // finish() runs right after the launch, so leaving the pattern screen does not come back
        // here.
        startActivity(GestureLockActivity_.class);
        finish();
    }
    @Click(R.id.create_gesture_lock_rl)
    void createGestureLock(){
        startActivity(GestureLockActivity_.class);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
