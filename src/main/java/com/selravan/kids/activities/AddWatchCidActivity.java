/*
 * Reads a device code from a QR code with the camera, or lets the user type it in a dialog, and
 * opens FillWatchInfoActivity_ with it under the "imei" extra. onResume calls startScan and
 * onPause calls stopScan, and the started flag stops either from running twice. The camera opens
 * at once if the preview surface exists, or later from surfaceCreated. initCamera builds the
 * CaptureActivityHandler and the crop rectangle that the ICaptureActivity getters return, and
 * decoded results arrive in handleDecode.
 */
package com.selravan.kids.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.view.dialog.AddDeviceDialog;
import com.selravan.kids.view.dialog.AddDeviceDialogCallBack;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyPromptDialog;
import com.selravan.kids.view.dialog.QRcodeDescDialog;
import com.google.zxing.Result;

import common.utils.DensityUtil;
import common.utils.PlatformUtil;
import common.utils.PromptUtil;
import common.zxing.ICaptureActivity;
import common.zxing.camera.CameraManager;
import common.zxing.utils.BeepManager;
import common.zxing.utils.CaptureActivityHandler;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 添加设备-扫描二维码CID界面
 */
@EActivity(R.layout.activity_add_watch_cid)
public class AddWatchCidActivity extends BaseActivity implements ICaptureActivity,
                                                                 SurfaceHolder.Callback {
    /**
     * True between startScan and stopScan. It makes the camera, beeper and animator set up and
     * torn down once per cycle, and keeps stopScan from touching them before the first start.
     */
    boolean started;
    @ViewById(R.id.add_by_cid_btn)
    Button add_by_cid_btn;
    @ViewById(R.id.capture_scan_line)
    ImageView scanLine;
    @ViewById(R.id.capture_preview)
    SurfaceView scanPreview;
    @ViewById(R.id.capture_crop_view)
    View scanCropView;
    private ObjectAnimator animator;
    private CaptureActivityHandler handler;
    private CameraManager cameraManager;
    /**
     * Whether the preview surface exists: set in surfaceCreated, cleared in surfaceDestroyed.
     */
    private boolean isHasSurface;
    /**
     * Scan area in window pixels, offset up by the status bar height; null until initCrop runs
     * after the camera opens.
     */
    private Rect mCropRect;
    private BeepManager beepManager;
    private int dp25;

    /**设置各种组件 */
    @AfterViews
    void setupViews() {

        TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
        title_bar_name.setText(getString(R.string.scan_qrcode_title));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        beepManager = new BeepManager(this);
        dp25 = DensityUtil.dip2px(this, 25.0F);

        add_by_cid_btn.setText(getString(R.string.scan_input_cid));
    }

    /**返回
     *  
     */
    @Click({
            R.id.title_bar_left_iv
    }) void onBackClick() {
        finish();
    }

    /**说明二维码格式
     *  
     */
    @Click(R.id.question_iv) void showQrcodeDialog() {
        new QRcodeDescDialog(this).show();
    }

    /**通过CID绑定
     *  
     */
    @Click(R.id.add_by_cid_btn) void addByCid() {
        // Scanning stops while the dialog is open and cancelling restarts it. Confirming opens the
        // next screen without finishing this one, so onResume starts a new scan on return.
        stopScan();
        new AddDeviceDialog(this, false, new AddDeviceDialogCallBack() {
            @Override
            public void ok(String cid) {
                Intent intent = new Intent(getApplicationContext(), FillWatchInfoActivity_.class);
                intent.putExtra("imei", cid);
                startActivity(intent);
            }

            @Override
            public void cancel() {
                startScan();
            }
        }).show();
    }

    public void stopScan() {
        if (started) {
            started = false;
            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }
            beepManager.close();
            cameraManager.closeDriver();
            // If the surface was never created, the callback added in startScan is removed so that
            // a late surfaceCreated cannot open the camera after stopping.
            if (!isHasSurface) {
                scanPreview.getHolder().removeCallback(this);
            }
            animator.cancel();
        }
    }

    public void startScan() {
        if (!started) {
            started = true;
            // A new CameraManager is made on each start because stopScan closed the old driver;
            // clearing handler makes initCamera build a fresh one.
            cameraManager = new CameraManager(getApplication());
            handler = null;
            if (isHasSurface) {
                initCamera(scanPreview.getHolder());
            } else {
                scanPreview.getHolder().addCallback(this);
            }
            // The scan line moves from 25 dp to 175 dp and back every 4 seconds, repeating until
            // stopScan cancels it; at density 2 that is 50 to 350 px.
            animator = ObjectAnimator.ofFloat(scanLine, "translationY", dp25, dp25 * 7, dp25);
            animator.setDuration(4000);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Rect getCropRect() {
        return mCropRect;
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        // The beep plays for every decode before the format check, so rejected codes beep too.
        beepManager.playBeepSoundAndVibrate();
        String cid = rawResult.getText();
        // Accepts exactly 16 word characters (letters, digits or underscore), such as
        // ABCDEF0123456789; any other length or symbol only toasts cid_format_error.
        if (cid.matches("\\w{16}")) {
            stopScan();
            Intent intent = new Intent(getApplicationContext(), FillWatchInfoActivity_.class);
            intent.putExtra("imei", cid);
            startActivity(intent);
        } else {
            PromptUtil.toast(this, R.string.cid_format_error);
        }
    }

    /**相机初始化
     *  
     */
    @Override public void surfaceCreated(SurfaceHolder holder) {
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    //相机注销销毁
    @Override public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when the driver is already open, so the camera opens once even if both
        // startScan and surfaceCreated call this.
        if (cameraManager.isOpen()) {
            return;
        }
        // An IOException or RuntimeException while opening shows the camera error prompt instead
        // of propagating.
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, cameraManager, CaptureActivityHandler.ALL_MODE);
            }
            initCrop();
        } catch (IOException e) {
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            displayFrameworkBugMessageAndExit();
        }
    }
    /**打开相机出错
     *  
     */
    private void displayFrameworkBugMessageAndExit() {
        // Stops the scan line and shows a prompt whose text puts the app name between two strings.
        // Both callbacks are empty, so the screen stays as it is.
        if (animator != null) {
            animator.cancel();
        }
        new MyPromptDialog(this,
                getString(R.string.cid_open_camera_error_title),
                getString(R.string.cid_open_camera_error_content_1)
                        + getString(R.string.app_name)
                        + getString(R.string.cid_open_camera_error_content_2),
                new CommitDialogCallBack() {
                    @Override
                    public void onCommit() {
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private void initCrop() {
        int cropWidth = DensityUtil.dip2px(this, 200.0F);
        int cropHeight = cropWidth;
        int[] loc = new int[2];
        scanCropView.getLocationInWindow(loc);
        // The crop view's y in the window minus the status bar height gives the top, and the left
        // edge centers a 200 dp square on the stored window width. For example, a 1080 px window
        // with a 600 px square gives left 240 and a rect from 240 to 840.
        int top = loc[1] - PlatformUtil.statusBarHeight(this);
        int left = (new AppDefault().getWindowWidth() - cropWidth) / 2;
        mCropRect = new Rect(left, top, left + cropWidth, top + cropHeight);
    }

}
