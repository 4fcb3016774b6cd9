// Replacement for SimpleCropView's LoadCallback: part of a small working CropImageView written for this
// project (not the library's code).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
