package com.zentenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test pictures: JPEG files whose left and right halves have their own colours. */
public final class Pictures {

    public static File jpeg(File file, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** True when the colours' channels differ by at most 40 (JPEG is lossy). */
    public static boolean near(int a, int b) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)) > 40) {
                return false;
            }
        }
        return true;
    }
}
