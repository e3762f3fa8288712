package com.zentenia.views.collage;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tile of a layout, bounded by lines (-1: the layout border). Its picture is drawn at zoom
 * (screen pixels per work-bitmap pixel), its top-left corner at the offsets from the tile's
 * top-left corner on screen.
 */
public class ClassicLayoutTile {

    private final int id;
    private final int topLine;
    private final int bottomLine;
    private final int leftLine;
    private final int rightLine;

    private final RectF bounds = new RectF();
    private final RectF screenBounds = new RectF();
    private final TilePicture picture = new TilePicture();

    private float zoom = 1.0f;
    private float xOffset;
    private float yOffset;
    private float angle;
    private boolean mirrorH;
    private boolean mirrorV;
    private boolean active;

    /** The snapshot that ClassicLayoutManipulator resizes from while a line is dragged. */
    RectF origBounds = new RectF();
    float origZoom;
    float origOffsetX;
    float origOffsetY;
    int origDataUsage;

    public final TileManipulator manipulator = new TileManipulator();

    public ClassicLayoutTile(JSONObject json) throws JSONException {
        id = json.getInt("id");
        topLine = json.optInt("top", -1);
        bottomLine = json.optInt("bottom", -1);
        leftLine = json.optInt("left", -1);
        rightLine = json.optInt("right", -1);
    }

    public int getId() {
        return id;
    }

    public int getTopLine() {
        return topLine;
    }

    public int getBottomLine() {
        return bottomLine;
    }

    public int getLeftLine() {
        return leftLine;
    }

    public int getRightLine() {
        return rightLine;
    }

    /** Fractions of the layout size. */
    public RectF getBounds() {
        return bounds;
    }

    /** View pixels. */
    public RectF getScreenBounds() {
        return screenBounds;
    }

    public TilePicture getPicture() {
        return picture;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setOffsets(float x, float y) {
        xOffset = x;
        yOffset = y;
    }

    public float getAngle() {
        return angle;
    }

    public boolean mirroredHorizontally() {
        return mirrorH;
    }

    public boolean mirroredVertically() {
        return mirrorV;
    }

    public void mirrorHorizontally() {
        mirrorH = !mirrorH;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getWorkPictureWidth() {
        return picture.data == null ? 0 : picture.data.getWidth();
    }

    public int getWorkPictureHeight() {
        return picture.data == null ? 0 : picture.data.getHeight();
    }

    /**
     * Shows the loaded picture in this tile. With fit, once the view is laid out (size > 0), the
     * picture is zoomed to cover the tile and centred in it.
     */
    public void assignBitmap(TileBitmapData data, boolean fit, int size) {
        picture.data = data.bitmap;
        picture.picturePath = data.path;
        picture.preZoom = data.preZoom;
        zoom = 1.0f;
        xOffset = 0;
        yOffset = 0;
        if (fit && size > 0) {
            fitPicture();
        }
    }

    /** Zooms the picture to cover the tile's screen bounds and centres it. */
    public void fitPicture() {
        float w = screenBounds.width();
        float h = screenBounds.height();
        if (picture.data == null || w <= 0 || h <= 0) {
            return;
        }
        zoom = Math.max(w / getWorkPictureWidth(), h / getWorkPictureHeight());
        xOffset = (w - getWorkPictureWidth() * zoom) / 2;
        yOffset = (h - getWorkPictureHeight() * zoom) / 2;
    }

    public static class TilePicture {
        public float preZoom = 1.0f;
        public String picturePath;
        private Bitmap data;

        /** The work bitmap, or null while the tile has no picture. */
        public Bitmap getData() {
            return data;
        }
    }

    /** The tile's colour effects. Nothing in the app changes them, so they stay neutral. */
    public static class TileManipulator {
        private final EffectsParams effects = new EffectsParams();

        public EffectsParams getEffectsParams() {
            return effects;
        }
    }

    public static class EffectsParams {
        public float getContrast() {
            return 1.0f;
        }

        public float getLightness() {
            return 0.0f;
        }

        public float getSaturation() {
            return 1.0f;
        }
    }
}
