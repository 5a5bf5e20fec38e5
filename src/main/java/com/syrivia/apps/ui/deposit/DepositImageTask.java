/*
 * Turns a picked image into an upload-ready JPEG off the main thread. doInBackground opens the Uri
 * twice: once to read only the image size, and once to decode a subsampled bitmap. It then scales
 * that bitmap so its longer side is at most MAX_SIZE and compresses it into the task's own stream.
 * onPostExecute runs on the main thread and hands the bitmap and the stream to the callback, or
 * null for both when reading or decoding failed.
 */
package com.syrivia.apps.ui.deposit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.syrivia.apps.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the deposit picture behind the Uri, scales it down and compresses it to JPEG
 */
public class DepositImageTask extends AsyncTask<Void, Void, Bitmap> {

    private static final int MAX_SIZE = 1024;
    private static final int JPEG_QUALITY = 80;

    final Context context;
    final Uri uri;
    final IDepositImageCallback callback;
    /**
     * Filled once, in doInBackground, and read only after it returns; onPostExecute passes it on
     * only when a bitmap was produced.
     */
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    public interface IDepositImageCallback {
        void onImageProcessed(Bitmap bitmap, ByteArrayOutputStream stream);
    }

    public DepositImageTask(Context context, Uri uri, IDepositImageCallback callback) {
        // The application context is kept so that a task outliving its screen does not hold on to
        // that activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // The second stream exists because the bounds pass reads through the first one, and the
        // real decode must start at the beginning of the data.
        try (InputStream bounds = context.getContentResolver().openInputStream(uri);
             InputStream input = context.getContentResolver().openInputStream(uri)) {
            // Reads the size first, then decodes sampled down by a power of two, its longer side still at least MAX_SIZE
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bounds, null, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Worked example for a 4000x3000 image: 4000/2 = 2000 ≥ 1024, so the sample size
            // becomes 2; then 4000/4 = 1000 < 1024, so it stops there and the decode gives about
            // 2000x1500.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            if (bitmap == null) {
                return null;
            }
            // The min with 1 keeps small images at their size. For the 2000x1500 bitmap above, the
            // scale is 1024/2000 = 0.512, giving 1024x768; an 800x600 image gets scale 1 and is
            // recreated at 800x600.
            float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            return bitmap;
        } catch (IOException | SecurityException e) {
            Logger.error(DepositImageTask.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (callback != null) {
            callback.onImageProcessed(bitmap, bitmap == null ? null : stream);
        }
    }
}
