/*
 * Copies a picture to a destination file, then decodes a size-limited bitmap for a tile from that
 * copy. setTaskData and setOnCompleteListener must both be called before execute. execute reports
 * exactly one of onBitmapReady or onBitmapLoadError. Any exception during the copy or the decode
 * becomes the error description, and the async flag is used only in the error callback.
 */
package com.zentenia.views.collage;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentenia.core.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a picture into a tile: copies it from a file path or a content:/file: Uri to pathTo, then
 * decodes from the copy a work bitmap whose longer side is at most size (0: no limit). Every
 * caller asks for async false: the work is done before execute() returns.
 */
public class ImageLoadTask {

    public interface OnCompleteListener {
        void onBitmapReady(ClassicLayoutTile tile, TileBitmapData bitmaps);

        void onBitmapLoadError(String path, boolean async, String description);
    }

    private ClassicLayoutTile tile;
    private int size;
    private String path;
    private String pathTo;
    private boolean async;
    private ContentResolver resolver;
    private OnCompleteListener listener;

    public void setTaskData(ClassicLayoutTile tile, int size, String path, String pathTo, boolean async, ContentResolver resolver) {
        this.tile = tile;
        this.size = size;
        this.path = path;
        this.pathTo = pathTo;
        this.async = async;
        this.resolver = resolver;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void execute() {
        report(load());
    }

    private void report(Object result) {
        if (result instanceof TileBitmapData) {
            listener.onBitmapReady(tile, (TileBitmapData) result);
        } else {
            // load returns a String for every failure, so this cast holds.
            listener.onBitmapLoadError(path, async, (String) result);
        }
    }

    /** The loaded data, or a description of the failure. */
    private Object load() {
        try {
            InputStream in = Utils.openStream(resolver, path);
            // An existing file at pathTo is truncated and overwritten.
            OutputStream out = new FileOutputStream(pathTo);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass reads the picture size without allocating pixels.
            BitmapFactory.decodeFile(pathTo, options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                throw new IOException("not a picture");
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while the halved result still reaches size, so the decoded
            // longer side stays at least size. For example, 4000 px with size 1000 ends at 4
            // (4000/8 = 500 < 1000) and decodes 1000 px.
            while (size > 0 && Math.max(width, height) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            Bitmap work = BitmapFactory.decodeFile(pathTo, options);
            if (work == null) {
                throw new IOException("not a picture");
            }
            int longer = Math.max(work.getWidth(), work.getHeight());
            // Power-of-two sampling can leave the longer side above size, for example 1500 for a
            // 3000 px picture with size 1000. This step scales it down exactly, keeping the aspect
            // ratio and at least 1 px per side.
            if (size > 0 && longer > size) {
                work = Bitmap.createScaledBitmap(work, Math.max(1, work.getWidth() * size / longer),
                        Math.max(1, work.getHeight() * size / longer), true);
            }
            // preZoom is the work width over the original width: for example, 1000 / 4000 = 0.25.
            return new TileBitmapData(work, pathTo, (float) work.getWidth() / width);
        } catch (Exception e) {
            // Some exceptions have a null message, so the exception's own string is used instead.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }
}
