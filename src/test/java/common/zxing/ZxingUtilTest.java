package common.zxing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The watch QR code that QRCodeActivity shows reads back as the watch id that the scan screens expect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZxingUtilTest {
    @Test
    public void watchIdEncodedAsQrBitmapDecodesBackToTheSameId() throws Exception {
        String cid = "A1B2C3D4E5F6G7H8";
        Bitmap bitmap = ZxingUtil.create2DCode(cid);
        assertEquals(cid, ZxingUtil.decode(bitmap));
    }
}
