/*
 * Lets the user crop the image whose URI arrives as the intent data. A progress indicator stays up
 * until the load succeeds or fails. The crop button crops to a 160 by 160 PNG. A successful crop
 * returns the bitmap to the caller in the "data" extra with RESULT_OK and finishes, while the
 * cancel button returns RESULT_CANCELED.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import common.utils.PromptUtil;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_crop_image)
public class CropImageActivity extends BaseActivity {
    @ViewById(R.id.cropImageView)
    CropImageView cropImageView;

    @AfterViews
    void setupView() {
        Intent intent = getIntent();
        Uri sourceUri = intent.getData();
        initView();
        showProgress();
        // A load failure only hides the progress and shows a long toast; the activity stays open.
        cropImageView.startLoad(sourceUri, new LoadCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
            }

            @Override
            public void onError() {
                hideProgress();
                PromptUtil.longToast(CropImageActivity.this, "剪切图片加载失败");
            }
        });
    }

    /**
     * Configure the crop view's output size, initial frame scale and format.
     */
    private void initView() {
        cropImageView.setOutputWidth(160);
        cropImageView.setOutputHeight(160);
        // 0.5 makes the first crop frame cover half of the image.
        cropImageView.setInitialFrameScale(0.5f);
        cropImageView.setCompressFormat(Bitmap.CompressFormat.PNG);
    }


    /**
     * Crop the loaded image and save it to the cache directory.
     */
    @Click(R.id.cropButton)
    void startCropImage() {
        cropImageView.startCrop(createSaveUri(), mCropCallback, mSaveCallback);
    }

    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            // Returns the cropped bitmap in the result intent; the small output size set in
            // initView keeps this extra modest.
            Intent intent = new Intent();
            intent.putExtra("data", cropped);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError() {
            PromptUtil.longToast(CropImageActivity.this, "剪切图片失败");
        }
    };

    /**
     * A save failure shows the same toast as a crop failure.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {

        }

        @Override
        public void onError() {
            PromptUtil.longToast(CropImageActivity.this, "剪切图片失败");
        }
    };

    /**
     * Returns the same cache file each time, so each crop overwrites the previous one.
     */
    public Uri createSaveUri() {
        return Uri.fromFile(new File(getCacheDir(), "cropped"));
    }

    @Click(R.id.cancelButton)
    void finishActivity() {
        // The caller receives RESULT_CANCELED with an empty intent and no "data" extra.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
