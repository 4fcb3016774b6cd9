package com.selravan.kids.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.AppDefault;

import common.utils.PlatformUtil;

import common.zxing.ICaptureActivity;
import common.zxing.ZxingUtil;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Plays the phone's camera for a scan screen: the system creates the preview surface, and the
 * camera delivers a preview frame (NV21, landscape) in which a QR code made from a text is held
 * under the screen's viewfinder (capture_crop_view).
 */
final class WatchCamera {
    private WatchCamera() {
    }

    /**
     * The scan screen as the home screen opens it: every start that reaches the home screen has stored
     * the window's width, which the screen's viewfinder is centred by.
     */
    static Activity openScanScreen(AppHost host, Class<? extends Activity> screen) {
        new AppDefault().setWindowWidth(PlatformUtil.windowWidth(host.app));
        return host.start(new Intent(host.app, screen));
    }

    /** The system creates the screen's preview surface: the scan screen opens the camera. */
    static void createSurface(Activity screen) {
        SurfaceView preview = (SurfaceView) screen.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }

    /** The camera sees a QR code of text held under the viewfinder and hands the frame to the screen. */
    static void showCode(Activity screen, String text) throws Exception {
        ICaptureActivity capture = (ICaptureActivity) screen;
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        Point frame = capture.getCameraManager().getCameraResolution();
        shadowOf(camera).invokePreviewCallback(frame(screen, text, frame.x, frame.y));
    }

    private static byte[] frame(Activity screen, String text, int width, int height) throws Exception {
        View preview = screen.findViewById(R.id.capture_preview);
        View finder = screen.findViewById(R.id.capture_crop_view);
        int[] surface = new int[2], at = new int[2];
        preview.getLocationInWindow(surface);
        finder.getLocationInWindow(at);
        // The camera's picture fills the preview surface. The sensor is landscape, the surface portrait: a
        // surface pixel (sx, sy) is frame pixel (x, y) = (sy * width / surfaceHeight, height - 1 - sx * height / surfaceWidth).
        int left = (at[0] - surface[0]) * height / preview.getWidth(), top = (at[1] - surface[1]) * width / preview.getHeight();
        int side = Math.min(finder.getWidth() * height / preview.getWidth(), finder.getHeight() * width / preview.getHeight());
        Bitmap code = Bitmap.createScaledBitmap(ZxingUtil.create2DCode(text), side, side, false);
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 0xEB); // a light background
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80); // no colour
        for (int row = 0; row < side; row++) {
            for (int col = 0; col < side; col++) {
                int x = top + row, y = height - 1 - (left + col);
                if (x >= 0 && x < width && y >= 0 && y < height) {
                    nv21[y * width + x] = (byte) ((code.getPixel(col, row) & 0xFF) < 128 ? 0x10 : 0xEB);
                }
            }
        }
        return nv21;
    }
}
