/*
 * Launch screen that decides where the app goes first: the guide, the login screen or the main
 * screen. For a returning user it starts a one-second timer and a background init service, and it
 * asks the server for a newer app when external storage is mounted. Three flags gate the move to
 * the main screen: the timer, the init result and an open update dialog. Each event that clears a
 * flag calls jumpToMainAct, so whichever finishes last performs the jump, while the login screen
 * waits only for the update dialog to close.
 */
package com.selravan.kids.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.base.MyResultReceiver;
import com.selravan.kids.component.DownloadAppIntentService;
import com.selravan.kids.component.InitContextIntentService;
import com.selravan.kids.component.MyApplication;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.GetNewAppParams;
import com.selravan.kids.network.socket.response.GetNewAppResult;
import com.selravan.kids.view.dialog.MyUpdateCommitDialog;

import common.utils.AnimationUtil;
import common.utils.BufferedSharedPreferences;
import common.utils.MyLogger;
import common.utils.PlatformUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    /**
     * Message codes for the handler. STAY_TIME_MILLIS is the minimum time the loading image is
     * shown.
     */
    private static final int JUMP_TO_LOGIN = 1;
    private static final int TIME_LOCK = 2;
    private static final int GESTURE_LOCK = 3;
    private static final int STAY_TIME_MILLIS = 1000;
    /**
     * The gates checked by jumpToMainAct: an update dialog is open, the one-second minimum has not
     * passed, the init service has not answered.
     */
    private boolean hasNewApp;
    private boolean timeLocked;
    private boolean dataLocked;
    /**
     * Marks login as the destination, so dismissing the update dialog goes there instead of to the
     * main screen.
     */
    private boolean jumpToLogin;
    private NetworkModel networkModel;

    @ViewById(R.id.loading_iv)
    ImageView loading_iv;

    @AfterViews
    void show() {
        // A missing "showguide" key counts as true, so a fresh install takes newUser. oldUser
        // removes the key, so every later launch takes newUser as well.
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean showguide = sp.getBoolean("showguide", true);
        if (showguide) {
            newUser();
        } else {
            oldUser(sp);
        }
    }

    private void oldUser(SharedPreferences sp) {
        // Converts the older stored settings. The flag is dropped, the guide version is set so no
        // guide shows, and the stored credentials are copied into AppDefault.
        sp.edit().remove("showguide").apply();
        sp.edit().putBoolean("old", true).apply();
        AppDefault appDef = new AppDefault();
        appDef.setGuidePicVersion(1);
        networkModel = new NetworkModel();
        checkForUpdate();
        loading_iv.setImageResource(R.drawable.loading);
        AnimationUtil.fadeIn(loading_iv);
        MyHandler handler = new MyHandler(this);
        String username = sp.getString("username", null);
        String password = sp.getString("password", null);
        // Both credentials must be present for automatic sign-in; otherwise only the login jump is
        // scheduled.
        if (username != null && password != null) {
            appDef.setUsername(username);
            appDef.setPassword(password);
            timeLocked = true;
            dataLocked = true;
            // The timer and the init service run together, and the main screen opens after
            // whichever of them finishes second.
            handler.sendEmptyMessageDelayed(TIME_LOCK, STAY_TIME_MILLIS);
            loading(handler);
        } else {
            jumpToLogin = true;
            handler.sendEmptyMessageDelayed(JUMP_TO_LOGIN, STAY_TIME_MILLIS);
        }
    }

    private void newUser() {
        AppDefault appDef = new AppDefault();
        // A version below 1 shows the guide once; the version is raised first so the next launch
        // skips it. This path never creates networkModel.
        if (appDef.getGuidePicVersion() < 1) {
            appDef.setGuidePicVersion(1);
            startActivity(GuideActivity_.class);
            finish();
        } else {
            networkModel = new NetworkModel();
            checkForUpdate();
            loading_iv.setImageResource(R.drawable.loading);
            AnimationUtil.fadeIn(loading_iv);
            MyHandler handler = new MyHandler(this);
            MyLogger.kLog().i("getUserid=========================");
            if (appDef.getUserid() != null) {
                timeLocked = true;
                dataLocked = true;
                handler.sendEmptyMessageDelayed(TIME_LOCK, STAY_TIME_MILLIS);
                loading(handler);
            } else {
                jumpToLogin = true;
                handler.sendEmptyMessageDelayed(JUMP_TO_LOGIN, STAY_TIME_MILLIS);
            }
        }
    }

    private void checkForUpdate() {
        String sdStatus = Environment.getExternalStorageState();
        // The update check runs only when external storage is mounted. A network error is ignored,
        // and the launch goes on with its timers.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            networkModel.loadDataFromServer(new SocketRequest(
                    new GetNewAppParams(1, String.valueOf(BuildConfig.VERSION_CODE), ""), new NetworkListener<GetNewAppResult>() {
                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onSuccess(GetNewAppResult response) {
                    // A download url in a successful reply marks a newer app and holds both jumps
                    // until the dialog is closed.
                    if (response.code == 0 && response.result.url != null) {
                        hasNewApp = true;
                        showCommitDialog(response);
                    }
                }
            }));
        }
    }

    private void showCommitDialog(final GetNewAppResult appInfo) {
        MyUpdateCommitDialog dialog = new MyUpdateCommitDialog(this, appInfo, new MyUpdateCommitDialog.UpdateCommitDialogCallBack() {

            @Override
            public void onCommit() {
                // Accepting starts the download service with the url. Closing the dialog, by
                // either button, then continues the launch in onDismiss.
                Intent downloadApp = new Intent(getApplicationContext(), DownloadAppIntentService.class);
                downloadApp.putExtra("url", appInfo.result.url);
                startService(downloadApp);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears this gate before routing. The main screen still waits on the timer and
                // init flags, and their own events will call the jump again.
                hasNewApp = false;
                if (jumpToLogin) {
                    jumpToLoginAct();
                } else {
                    jumpToMainAct();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case JUMP_TO_LOGIN:
                jumpToLoginAct();
                break;

            case TIME_LOCK:
                timeLocked = false;
                jumpToMainAct();
                break;
        }
    }

    public static final String GESTURELOCK = "gesturelock";

    /**
     * Opens the gesture unlock screen when "isOpenGestureLock" is set in the gesture config
     * (default false). Otherwise it takes the same gated main-screen jump.
     */
    private void showGestureLock() {
        BufferedSharedPreferences sharedPreferences = MyApplication.getInstance().getSp(GESTURE_CONFIG);
        MyLogger.kLog().i("isOpenGestureLock:" + sharedPreferences.getBoolean("isOpenGestureLock", false));
        if (sharedPreferences.getBoolean("isOpenGestureLock", false)) {
            startActivity(GestureLockLoginActivity_.class);
            finish();
        } else {
            jumpToMainAct();
        }
    }

    private static final String GESTURE_CONFIG = "gesture_config";

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Success releases the data gate. Any other result (an account that the server refuses,
        // or no connection) keeps the main screen shut and goes to the login screen once the
        // update dialog, if open, is closed.
        if (resultCode == 200) {
            // If the one-second timer has not fired yet, this call does nothing, and TIME_LOCK
            // performs the jump later.
            dataLocked = false;
            jumpToMainAct();
        } else {
            jumpToLogin = true;
            jumpToLoginAct();
        }
    }

    private void loading(Handler handler) {
        // Starts the initialisation that dataLocked waits for.
        Intent intent = new Intent(this, InitContextIntentService.class);
        intent.putExtra("RECEIVER", new MyResultReceiver(handler, this));
        startService(intent);
    }

    private void jumpToMainAct() {
        // All three gates must be clear. A caller that arrives early returns with no effect and
        // relies on a later event to call again.
        if (!timeLocked && !dataLocked && !hasNewApp) {
            int width = PlatformUtil.windowWidth(this);
            int height = PlatformUtil.windowHeight(this);
            AppDefault appDef = new AppDefault();
            appDef.setWindowWidth(width);
            appDef.setWindowHeight(height);
            startActivity(SBMainActivity_.class);
            finish();
        }
    }

    private void jumpToLoginAct() {
        if (!hasNewApp) {
            startActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // networkModel is null when newUser sent the user to the guide, because that path never
        // creates it.
        if (networkModel != null) {
            networkModel.onStop();
        }
    }
}
