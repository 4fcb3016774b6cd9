package common.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the scan screen: opens it onto the preview surface in portrait, starts and
 * stops the preview and hands single preview frames (NV21, in the camera's landscape resolution)
 * to the decoder on request.
 */
public class CameraManager {
    /**
     * Preview sizes above this many pixels only slow decoding down.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private Point screenResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and shows its preview on holder's surface. Throws IOException when there
     * is no camera or the surface cannot take the preview; the camera is released again then.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No back camera");
            }
            camera = theCamera;
        }
        try {
            configure(theCamera);
            theCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            theCamera.release();
            camera = null;
            throw e;
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; it arrives at handler as message, with arg1/arg2 the
     * frame's width and height and obj its bytes. Nothing comes while the preview is stopped.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera theCamera) {
                Point resolution = cameraResolution;
                if (handler != null && resolution != null && data != null) {
                    handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
                }
            }
        });
    }

    /**
     * Preview frame size, landscape (x is the longer side), once the camera is open.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Screen size in pixels, portrait, once the camera is open.
     */
    public Point getScreenResolution() {
        return screenResolution;
    }

    private void configure(Camera theCamera) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = choosePreviewSize(parameters, Math.max(dm.widthPixels, dm.heightPixels),
                Math.min(dm.widthPixels, dm.heightPixels));
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        theCamera.setParameters(parameters);
        // The scan screens are portrait, the sensor landscape.
        theCamera.setDisplayOrientation(90);
        Camera.Size previewSize = theCamera.getParameters().getPreviewSize();
        cameraResolution = previewSize != null ? new Point(previewSize.width, previewSize.height)
                : new Point(screenResolution.y, screenResolution.x);
    }

    /**
     * The supported size closest in shape to the (landscape) screen, the largest of those within
     * MAX_PREVIEW_PIXELS; null keeps the camera's own.
     */
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters, int screenLong, int screenShort) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || screenShort <= 0) {
            return null;
        }
        double screenRatio = (double) screenLong / screenShort;
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            int shortSide = Math.min(size.width, size.height);
            if (shortSide <= 0 || (long) longSide * shortSide > MAX_PREVIEW_PIXELS) {
                continue;
            }
            double diff = Math.abs((double) longSide / shortSide - screenRatio);
            if (best == null || diff < bestRatioDiff - 0.01
                    || (Math.abs(diff - bestRatioDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestRatioDiff = diff;
            }
        }
        return best;
    }
}
