package com.selravan.kids.activities;

import android.view.View;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.view.gesturelock.GestureLockView;

import common.utils.PromptUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Creates or changes the unlock pattern (from GestureLockControlActivity). The pattern is drawn
 * twice; when both match it becomes the user's gesture key, which GestureLockLoginActivity checks,
 * and the gesture lock is switched on. The screen then closes.
 */
@EActivity(R.layout.activity_gesture_lock)
public class GestureLockActivity extends BaseActivity {
    @ViewById(R.id.gesture_glv)
    GestureLockView gesture_glv;
    @ViewById(R.id.gesture_hint_tv)
    TextView gesture_hint_tv;
    @ViewById(R.id.reset_gesture_tv)
    TextView reset_gesture_tv;
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;

    private UserDefault userDefault;
    /**
     * The first drawing, or null while the first drawing is awaited.
     */
    private String firstKey;

    @AfterViews
    void setupView() {
        userDefault = new UserDefault(new AppDefault().getUserid());
        title_bar_title_tv.setText(R.string.gesture_set_title);
        gesture_glv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                // A touch that met no dot is ignored.
                if (!key.isEmpty()) {
                    onGesture(success, key);
                }
            }
        });
        startOver();
    }

    private void onGesture(boolean success, String key) {
        if (firstKey == null) {
            if (!success) {
                gesture_glv.setResult(false);
                gesture_hint_tv.setText(R.string.gesture_too_short);
                return;
            }
            firstKey = key;
            gesture_glv.setResult(true);
            gesture_hint_tv.setText(R.string.gesture_draw_again);
            reset_gesture_tv.setVisibility(View.VISIBLE);
        } else if (firstKey.equals(key)) {
            gesture_glv.setResult(true);
            userDefault.setGestureKey(key);
            userDefault.setStartOpenGestureLock(true);
            PromptUtil.toast(getApplicationContext(), R.string.gesture_saved);
            finish();
        } else {
            // The first drawing is kept, so the user tries the confirmation again; "start over"
            // drops it.
            gesture_glv.setResult(false);
            gesture_hint_tv.setText(R.string.gesture_not_match);
        }
    }

    @Click(R.id.reset_gesture_tv)
    void startOver() {
        firstKey = null;
        gesture_hint_tv.setText(R.string.gesture_draw_new);
        reset_gesture_tv.setVisibility(View.INVISIBLE);
    }

    @Click(R.id.title_bar_left_iv)
    void goBack() {
        finish();
    }
}
