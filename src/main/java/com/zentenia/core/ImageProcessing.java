package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zentenia.views.WarpTool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Runs a preset list, given as JSON, on a picture in the background and saves the result.
 */
public class ImageProcessing {

    private final String presetsJson;
    private final int width;
    private final int height;
    private final ProcessingCallback callback;

    public ImageProcessing(Context context, String presetsJson, int width, int height, ProcessingCallback callback) {
        this.presetsJson = presetsJson;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    /**
     * Starts from the first input picture at width x height, applies every filter of every preset
     * in order and writes the result as JPEG to outputPath. onStart comes first; then
     * onBitmapCreated and onSuccess, or onFail with what went wrong.
     */
    public void processPictureAsync(final List<String> inputFiles, final String outputPath) {
        callback.onStart();
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    Presets presets = Presets.fromJSON(presetsJson);
                    Bitmap first = Utils.getThumbnailFromPath(inputFiles.get(0), width, height);
                    if (first == null) {
                        throw new IOException("Unable to read " + inputFiles.get(0));
                    }
                    Bitmap bitmap = Bitmap.createScaledBitmap(first, width, height, true);
                    for (Preset preset : presets.getPresets()) {
                        for (Filter filter : preset.getFilters()) {
                            bitmap = filter.apply(bitmap);
                        }
                    }
                    writeJpeg(bitmap, outputPath);
                    return bitmap;
                } catch (Throwable throwable) {
                    Log.e("processing", "processPictureAsync", throwable);
                    return throwable;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Throwable) {
                    callback.onFail((Throwable) result);
                } else {
                    callback.onBitmapCreated((Bitmap) result);
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            protected void onCancelled() {
                callback.onCancelled();
            }
        }.execute();
    }

    /**
     * Swaps the two faces of the picture at imgPath, given as ';'-joined x;y landmark lists, and
     * writes the result as JPEG to outputPath. Failures are logged, not thrown.
     */
    public static void swapFace(String imgPath, String outputPath, String points1, String points2) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            if (bitmap == null) {
                throw new IOException("Unable to read " + imgPath);
            }
            WarpTool warpTool = new WarpTool(null);
            warpTool.setBM(bitmap, parsePoints(points1), parsePoints(points2));
            warpTool.recalcAndDraw(bitmap);
            writeJpeg(warpTool.getWarpBitmap(), outputPath);
        } catch (Exception e) {
            Log.e("processing", "swapFace", e);
        }
    }

    private static int[] parsePoints(String text) {
        String[] parts = text.split(";");
        int[] points = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            points[i] = Integer.parseInt(parts[i].trim());
        }
        return points;
    }

    private static void writeJpeg(Bitmap bitmap, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
    }
}
