// Replacement for SimpleCropView's CropImageView: a small working implementation written for this project
// (not the library's code). startLoad decodes the image from a Uri and shows it; startCrop cuts the centre
// square whose side is initialFrameScale x the image's shorter side, scales it to the output size, hands
// it to the CropCallback, writes it to the save Uri in the compress format and calls the SaveCallback.
// The work runs on the calling thread; every callback is posted to the main looper. The frame is fixed
// (no touch handling): it is drawn as a dimmed border around the centre square.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    /** Images are decoded at most this many pixels on their longer side. */
    private static final int MAX_DECODE_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile Bitmap source;
    private int outputWidth;
    private int outputHeight;
    private float initialFrameScale = 1f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Output width in pixels; 0 keeps the cropped size. */
    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    /** Output height in pixels; 0 keeps the cropped size. */
    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    /** Side of the crop square as a fraction (0..1] of the image's shorter side. */
    public void setInitialFrameScale(float scale) {
        this.initialFrameScale = Math.max(0.01f, Math.min(1f, scale));
        invalidate();
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        this.compressFormat = format;
    }

    public void setCompressQuality(int quality) {
        this.compressQuality = quality;
    }

    public void startLoad(Uri sourceUri, final LoadCallback callback) {
        Bitmap decoded = null;
        try {
            decoded = sourceUri == null ? null : decode(sourceUri);
        } catch (IOException e) {
            decoded = null;
        } catch (RuntimeException e) {
            decoded = null;
        } catch (OutOfMemoryError e) {
            decoded = null;
        }
        final Bitmap bitmap = decoded;
        if (bitmap != null) {
            source = bitmap;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (callback != null) callback.onSuccess();
                } else if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap cropped;
        try {
            cropped = crop();
        } catch (RuntimeException e) {
            postError(cropCallback, saveCallback);
            return;
        } catch (OutOfMemoryError e) {
            postError(cropCallback, saveCallback);
            return;
        }
        if (cropped == null) {
            postError(cropCallback, saveCallback);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cropCallback != null) cropCallback.onSuccess(cropped);
            }
        });
        final boolean saved = saveUri != null && save(cropped, saveUri);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (saveCallback == null) {
                    return;
                }
                if (saved) {
                    saveCallback.onSuccess(saveUri);
                } else {
                    saveCallback.onError();
                }
            }
        });
    }

    /** The centre square at the frame scale, scaled to the output size; null when nothing is loaded. */
    private Bitmap crop() {
        // Cuts from the bitmap that startLoad kept, and decode has already cut that bitmap down to
        // at most 2048 pixels on its longer side. A 4000-pixel photo is therefore cropped from a
        // 2000-pixel copy. SimpleCropView instead cuts the region from the full-size image behind
        // the source Uri.
        Bitmap src = source;
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int side = Math.max(1, Math.round(Math.min(w, h) * initialFrameScale));
        Bitmap square = Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2, side, side);
        int outW = outputWidth > 0 ? outputWidth : (outputHeight > 0 ? outputHeight : side);
        int outH = outputHeight > 0 ? outputHeight : (outputWidth > 0 ? outputWidth : side);
        if (outW != side || outH != side) {
            square = Bitmap.createScaledBitmap(square, outW, outH, true);
        }
        return square;
    }

    private boolean save(Bitmap bitmap, Uri uri) {
        OutputStream out = null;
        try {
            if ("file".equals(uri.getScheme())) {
                out = new FileOutputStream(new File(uri.getPath()));
            } else {
                out = getContext().getContentResolver().openOutputStream(uri);
            }
            return out != null && bitmap.compress(compressFormat, compressQuality, out);
        } catch (IOException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = open(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private void postError(final CropCallback cropCallback, final SaveCallback saveCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cropCallback != null) cropCallback.onError();
                if (saveCallback != null) saveCallback.onError();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        float side = Math.min(image.width(), image.height()) * initialFrameScale;
        float left = image.centerX() - side / 2;
        float top = image.centerY() - side / 2;
        RectF frame = new RectF(left, top, left + side, top + side);
        canvas.drawRect(image.left, image.top, image.right, frame.top, overlayPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, overlayPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, overlayPaint);
        canvas.drawRect(frame, framePaint);
    }
}
