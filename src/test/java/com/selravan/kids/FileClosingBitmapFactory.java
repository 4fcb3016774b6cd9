package com.selravan.kids;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapFactory in the native graphics mode, with decodeFile as the phone runs it (decode the file's
 * stream, then close it): the framework's own decodeFile closes its stream through a Robolectric
 * interceptor that Java 17 refuses without --add-opens java.base/java.io. For tests whose screens show
 * pictures from files and write real PNGs.
 */
@Implements(value = BitmapFactory.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class FileClosingBitmapFactory extends ShadowNativeBitmapFactory {
    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        try (InputStream in = new FileInputStream(pathName)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
