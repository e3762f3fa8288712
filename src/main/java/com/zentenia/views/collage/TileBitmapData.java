package com.zentenia.views.collage;

import android.graphics.Bitmap;

/**
 * A tile's loaded picture: the work bitmap shown on screen, the path of the full-size copy, and
 * preZoom = work size / full size.
 */
public class TileBitmapData {
    public final Bitmap bitmap;
    public final String path;
    public final float preZoom;

    public TileBitmapData(Bitmap bitmap, String path, float preZoom) {
        this.bitmap = bitmap;
        this.path = path;
        this.preZoom = preZoom;
    }
}
