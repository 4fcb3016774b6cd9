// Replacement for SimpleCropView's CropCallback: part of a small working CropImageView written for this
// project (not the library's code).
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
