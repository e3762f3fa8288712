package com.zentenia.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** The named folder under the public Pictures directory, created when missing. */
    public static String getFolderPath(String folderName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        dir.mkdirs();
        return dir.getPath();
    }

    /** A new file name in that folder, with the given extension ("jpg"), that no file uses yet. */
    public static String getFullFileName(String folderName, String ext) {
        String base = getFolderPath(folderName) + "/IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(base + "." + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(base + "_" + i + "." + ext);
        }
        return file.getPath();
    }

    /** The picture at path, decoded and scaled down to fit width x height; null if unreadable. */
    public static Bitmap getThumbnailFromPath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Opens a picture given as a file path or as a content: or file: Uri. */
    public static InputStream openStream(ContentResolver resolver, String pathOrUri) throws IOException {
        Uri uri = Uri.parse(pathOrUri);
        if (uri.getScheme() == null) {
            return new FileInputStream(pathOrUri);
        }
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Unable to open " + pathOrUri);
        }
        return in;
    }

    public static void reportFlurryEvent(String event, String value) {
        FlurryAgent.logEvent(event, Collections.singletonMap("value", value));
    }
}
