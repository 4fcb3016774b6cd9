/*
 * Unlock screen that asks for the user's gesture pattern. GestureLockView reports each finished
 * pattern as a key string, and a non-empty key is compared with the stored key. A match opens
 * RMainActivity_. A mismatch shakes the hint text and counts down from five tries. After the fifth
 * failure, or when the user taps the password option, the lock flag is cleared, the screen closes
 * and a StringMessage "2" is posted on EventBus. Back exits only on a second press within two
 * seconds.
 */
package com.selravan.kids.activities;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.view.gesturelock.GestureLockView;

import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gesture_lock_login)
public class GestureLockLoginActivity extends BaseActivity {
    @ViewById(R.id.gesture_glv)
    GestureLockView gesture_glv;
    @ViewById(R.id.input_error_gesture_lock_ll)
    LinearLayout input_error_gesture_lock_ll;
    @ViewById(R.id.try_times_tv)
    TextView try_times_tv;
    /**
     * Failed attempts for this activity instance only; it is not persisted, so a recreated screen
     * starts counting again from zero.
     */
    private int tryTimes = 0;

    private AppDefault appDefault;
    private UserDefault userDefault;

    /**
     * Time of the last back press that showed the toast, in elapsedRealtime milliseconds; starting
     * at 0 makes a first press show the toast.
     */
    private long exitTime = 0;

    @AfterViews
    void setupView(){
        appDefault = new AppDefault();
        userDefault = new UserDefault(appDefault.getUserid());
        gesture_glv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

            @Override
            public void OnGestureFinish(boolean success, String key) {
                // An empty key is ignored and does not use up a try.
                if (!key.isEmpty()) {
                    checkGestureKey(key);
                }
            }
        });
    }

    /**
     * 检查手势钥匙，验证成功则进入主页；否则提示剩余次数，错误5次后重新登陆
     */
    private void checkGestureKey(String key) {
        if (key.equals(userDefault.getGestureKey())) {
            gesture_glv.setResult(true);
            startActivity(RMainActivity_.class);
            finish();
        } else {
            input_error_gesture_lock_ll.setVisibility(View.VISIBLE);
            gesture_glv.setResult(false);
            // A 5-pixel horizontal jolt: 10 ms per pass, repeated five times in reverse mode,
            // started on the hint text below.
            TranslateAnimation shakeAnimation = new TranslateAnimation(0.0F, -5.0F, 0.0F, 0.0F);
            shakeAnimation.setInterpolator(new OvershootInterpolator());
            shakeAnimation.setDuration(10L);
            shakeAnimation.setRepeatCount(5);
            shakeAnimation.setRepeatMode(Animation.REVERSE);

            tryTimes++;
            // Worked example: on the third failure tryTimes is 3, so 2 is shown. On the fifth
            // failure the text shows 0 and reLogin runs.
            int triesLeft = 5 - tryTimes;
            try_times_tv.setText("密码错误，还可以再试" + triesLeft + "次");
            try_times_tv.startAnimation(shakeAnimation);
            if (triesLeft == 0) {
                reLogin();
            }
        }
    }
    @Click(R.id.reLogin_by_password_tv)
    void reLoginByPassword(){
        reLogin();
    }
    private void reLogin(){
        // The lock flag is cleared before finishing; the event goes out after finish() so a
        // subscriber elsewhere reacts to message "2".
        userDefault.setStartOpenGestureLock(false);
        finish();
        EventBus.getDefault().post(new StringMessage("2"));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // elapsedRealtime is unaffected by wall-clock changes, so the two-second window cannot
            // be skewed by a clock adjustment.
            long now = SystemClock.elapsedRealtime();
            // Worked example: a press at 10000 ms shows the toast and sets exitTime to 10000. A
            // press at 11500 (gap 1500, not over 2000) finishes. A press at 12500 instead would
            // toast again.
            if (now - exitTime > 2 * 1000) {
                PromptUtil.toast(getApplicationContext(),R.string.press_to_exit);
                exitTime = now;
            } else {
                this.finish();
            }
            // The back key is consumed in both branches, so the default back handling never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
