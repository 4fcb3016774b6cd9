// Replacement for SimpleCropView's SaveCallback: part of a small working CropImageView written for this
// project (not the library's code).
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
