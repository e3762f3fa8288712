/*
 * doInBackground reads the whole picture into memory, decodes it and turns it upright with
 * uprightMatrix. It then writes the picture as a new JPEG in the folder. On the main thread,
 * onPostExecute passes the file path to onBitmapReady. On failure it passes the Uri, how far the
 * work got and the error text to onBitmapLoadError. The fields exifProcessed and error carry that
 * outcome across.
 */
package com.zentenia.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.zentenia.core.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picture from a Uri into a folder as a new JPEG, turned upright by its EXIF
 * orientation, in the background.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, String> {

    public interface OnCompleteListener {
        void onStartLoad();

        void onBitmapReady(String filePath);

        void onBitmapLoadError(String filePath, boolean isExifProcessed, String description);
    }

    private final ContentResolver resolver;
    private final Uri uri;
    private final String folder;
    private final OnCompleteListener listener;
    /**
     * Set only after the picture decoded and its orientation was applied. On failure it tells
     * whether opening, decoding or orientation failed (false), or whether writing the file did
     * (true).
     */
    private boolean exifProcessed;
    private String error;

    public ImageLoadTask(ContentResolver resolver, Uri uri, String folder, OnCompleteListener listener) {
        this.resolver = resolver;
        this.uri = uri;
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Buffered so that the same bytes feed both the decoder and ExifInterface, because the
            // opened stream is read only once.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = Utils.openStream(resolver, uri.toString());
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            byte[] data = bytes.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new IOException("Not a picture: " + uri);
            }
            // A picture with no orientation tag reads as ORIENTATION_NORMAL, which gives the
            // identity matrix.
            int orientation = new ExifInterface(new ByteArrayInputStream(data))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = uprightMatrix(orientation);
            // Only a non-identity matrix costs a second bitmap; a 4000x3000 picture tagged
            // ROTATE_90 comes out as 3000x4000.
            if (!matrix.isIdentity()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            exifProcessed = true;

            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            // Names collide only within the same millisecond; the loop then tries the suffixes _1,
            // _2 and so on until it finds a free name.
            for (int i = 1; file.exists(); i++) {
                file = new File(folder, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
            }
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (Exception e) {
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        if (filePath != null) {
            listener.onBitmapReady(filePath);
        } else {
            listener.onBitmapLoadError(uri.toString(), exifProcessed, error);
        }
    }

    /** The turn and flip that make a picture with this EXIF orientation upright. */
    static Matrix uprightMatrix(int orientation) {
        // createBitmap moves the transformed picture back to the origin, so these matrices need no
        // translation. Values outside the listed cases, such as NORMAL or UNDEFINED, keep the
        // identity matrix.
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // TRANSPOSE is a 90 degree turn followed by a horizontal mirror; TRANSVERSE below
                // is the same with a -90 degree turn.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
        }
        return matrix;
    }
}
