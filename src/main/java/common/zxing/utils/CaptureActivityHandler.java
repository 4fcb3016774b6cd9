/*
 * CaptureActivityHandler runs on the main looper and owns the scan state, while DecodeThread runs
 * its own looper and only decodes. Each round trip has three steps: requestPreviewFrame routes one
 * frame to the decode handler as MSG_DECODE, the decode thread replies with MSG_DECODE_SUCCEEDED
 * or MSG_DECODE_FAILED, and handleMessage decides when to ask again. Construct this handler only
 * after the camera is open; otherwise startPreview and requestPreviewFrame do nothing and no frame
 * ever arrives.
 */
package common.zxing.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import common.zxing.ICaptureActivity;
import common.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan loop of a capture screen on the main thread: it starts the preview, asks the
 * camera for one frame at a time, has a decode thread read it, and hands every code read to the
 * screen's handleDecode. After a frame without a code the next one is asked for at once; after a
 * code, decoding resumes RESUME_DELAY_MS later (the screen rejected the code if it is still
 * scanning), unless the screen called quitSynchronously meanwhile.
 */
public class CaptureActivityHandler extends Handler {
    /**
     * decodeMode flags: one-dimensional barcodes, QR codes, or both (768).
     */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;
    public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

    /**
     * MSG_DECODE and MSG_QUIT go to the decode thread's handler. The other three come back to this
     * handler.
     */
    static final int MSG_DECODE = 1;
    static final int MSG_QUIT = 2;
    static final int MSG_DECODE_SUCCEEDED = 3;
    static final int MSG_DECODE_FAILED = 4;
    static final int MSG_RESTART_PREVIEW = 5;

    /**
     * With a code kept in view, the screen gets it at most once every 1500 ms.
     */
    static final long RESUME_DELAY_MS = 1500;

    /**
     * PREVIEW means a frame request or decode is outstanding. SUCCESS means idle until the next
     * request. DONE means quit, and every later result is dropped.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ICaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(ICaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // getHandler blocks until run has created the decode handler, so the thread must be
        // started before the first frame request.
        decodeThread = new DecodeThread(activity, cameraManager, decodeMode, this);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and request the first
        // frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case MSG_DECODE_SUCCEEDED:
                if (state == State.DONE) {
                    break;
                }
                state = State.SUCCESS;
                // handleDecode may call quitSynchronously, which sets DONE. The check below then
                // skips the delayed restart.
                activity.handleDecode((Result) message.obj, message.getData());
                if (state != State.DONE) {
                    sendEmptyMessageDelayed(MSG_RESTART_PREVIEW, RESUME_DELAY_MS);
                }
                break;
            case MSG_DECODE_FAILED:
                if (state == State.DONE) {
                    break;
                }
                // A frame without a code is followed by the next request at once, with no delay.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread and waits briefly for the thread to end; no
     * further code reaches the screen afterwards.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // The decode looper handles anything queued before MSG_QUIT first, so one more result may
        // still be sent back.
        Message quit = Message.obtain(decodeThread.getHandler(), MSG_QUIT);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms. A result that arrives later is ignored because state is
            // already DONE.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Clears results and any delayed restart already queued here, so none of them runs after
        // quitting.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        // The guard keeps at most one frame request outstanding. A restart arriving in PREVIEW or
        // DONE does nothing.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), MSG_DECODE);
        }
    }

    /**
     * Thread with its own looper where frames are decoded.
     */
    static final class DecodeThread extends Thread {
        private final ICaptureActivity activity;
        private final CameraManager cameraManager;
        private final Handler resultHandler;
        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        /**
         * Counted down in run once handler is assigned. Awaiting it also makes that assignment
         * visible to the thread calling getHandler.
         */
        private final CountDownLatch handlerReady = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(ICaptureActivity activity, CameraManager cameraManager, int decodeMode, Handler resultHandler) {
            super("zxing-decode");
            this.activity = activity;
            this.cameraManager = cameraManager;
            this.resultHandler = resultHandler;
            List<BarcodeFormat> formats = new ArrayList<>();
            if ((decodeMode & BARCODE_MODE) != 0) {
                formats.add(BarcodeFormat.CODE_128);
                formats.add(BarcodeFormat.CODE_39);
                formats.add(BarcodeFormat.EAN_13);
                formats.add(BarcodeFormat.EAN_8);
                formats.add(BarcodeFormat.UPC_A);
                formats.add(BarcodeFormat.UPC_E);
                formats.add(BarcodeFormat.ITF);
            }
            // With neither flag set, QR_CODE is used, so the format list is never empty.
            if ((decodeMode & QRCODE_MODE) != 0 || formats.isEmpty()) {
                formats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        }

        Handler getHandler() {
            try {
                // Blocks the caller until run reaches countDown. If the caller is interrupted,
                // this returns null while the handler is not yet ready.
                handlerReady.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        @Override
        public void run() {
            Looper.prepare();
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == MSG_DECODE) {
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == MSG_QUIT) {
                        // Ends Looper.loop in run, so the thread finishes and join can return.
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerReady.countDown();
            Looper.loop();
        }

        /**
         * data is a landscape NV21 frame; its luminance plane is turned upright (the screen is
         * portrait) and cut down to the screen's crop rect, scaled from window to frame pixels.
         */
        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            Result result = null;
            // A missing or too-short buffer counts as a failed frame, so the loop still asks for
            // the next one.
            if (data != null && width > 0 && height > 0 && data.length >= width * height) {
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Rotates the luminance plane 90° clockwise into an image height pixels
                        // wide. For width 4 and height 3, pixel (0,0) lands at index 0*3+3-0-1 =
                        // 2, the top row's right end.
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                int rotatedWidth = height;
                int rotatedHeight = width;
                Rect crop = frameCrop(rotatedWidth, rotatedHeight);
                // Only the first width*height bytes, the Y plane, are used. false means no
                // horizontal mirroring.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                        crop.left, crop.top, crop.width(), crop.height(), false);
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    result = null;
                } finally {
                    // Runs after every attempt, success or failure, so the readers start clean on
                    // the next frame.
                    reader.reset();
                }
            }
            if (result != null) {
                Message message = Message.obtain(resultHandler, MSG_DECODE_SUCCEEDED, result);
                message.setData(new Bundle());
                message.sendToTarget();
            } else {
                Message.obtain(resultHandler, MSG_DECODE_FAILED).sendToTarget();
            }
        }

        private Rect frameCrop(int frameWidth, int frameHeight) {
            Rect full = new Rect(0, 0, frameWidth, frameHeight);
            Rect crop = activity.getCropRect();
            Point screen = cameraManager.getScreenResolution();
            if (crop == null || screen == null || screen.x <= 0 || screen.y <= 0) {
                return full;
            }
            // Scales each edge from screen to frame pixels. For a 1080x1920 screen and a 720x1280
            // rotated frame, crop left 240 becomes 240*720/1080 = 160, and top 480 becomes
            // 480*1280/1920 = 320.
            Rect scaled = new Rect(crop.left * frameWidth / screen.x, crop.top * frameHeight / screen.y,
                    crop.right * frameWidth / screen.x, crop.bottom * frameHeight / screen.y);
            // intersect clips the rect to the frame. A crop lying wholly outside the frame, or
            // shrunk to zero size, falls back to the full frame.
            if (!scaled.intersect(full) || scaled.width() <= 0 || scaled.height() <= 0) {
                return full;
            }
            return scaled;
        }
    }
}
