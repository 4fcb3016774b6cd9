package common.zxing;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;

import common.zxing.camera.CameraManager;

/**
 * A scan screen as the decoder sees it: its camera, its decode handler, the part of the screen
 * that frames the code, and where a decoded code goes.
 */
public interface ICaptureActivity {
    CameraManager getCameraManager();

    Handler getHandler();

    /**
     * The frame in window pixels, or null to decode the whole preview.
     */
    Rect getCropRect();

    /**
     * Called on the main thread for each code read. Decoding resumes on its own shortly after,
     * unless the screen quits its CaptureActivityHandler here.
     */
    void handleDecode(Result rawResult, Bundle bundle);
}
