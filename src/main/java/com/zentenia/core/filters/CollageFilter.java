/*
 * apply builds a new exportWidth x exportHeight bitmap and paints the background. Then, for each
 * tile in list order, it decodes the tile's own file and draws it through a placement matrix and a
 * colour matrix inside the tile's clip, then strokes the tile's border. Later tiles cover earlier
 * ones, and the bitmap passed in is not drawn. The scalar settings travel through Filter's field
 * reflection, while the private tile list travels as a separate "tiles" array.
 */
package com.zentenia.core.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.zentenia.core.Filter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a collage of exportWidth x exportHeight: each tile shows its picture, clipped to the
 * tile, scaled by zoom, placed by the offsets from the tile's top-left corner, rotated and
 * mirrored about the picture's centre, with contrast, lightness and saturation applied.
 * roundedOutside rounds the collage's corners and roundedInside each tile's, by rounding.
 */
public class CollageFilter extends Filter {

    public static final String TYPE = "collage";

    /**
     * When set, the background is never painted, and uncovered pixels stay fully transparent
     * because a new ARGB_8888 bitmap starts cleared.
     */
    public boolean backgroundTransparency;
    public boolean roundedOutside;
    public boolean roundedInside;
    public float rounding;
    public int borderWidth;
    public int borderColorR;
    public int borderColorG;
    public int borderColorB;
    public int backgroundColorR;
    public int backgroundColorG;
    public int backgroundColorB;
    /**
     * exportWidth and exportHeight must be positive, since Bitmap.createBitmap rejects zero, which
     * is what they hold when the JSON leaves them out.
     */
    public int exportWidth;
    public int exportHeight;

    /**
     * Private, so fieldsToJSON never sees it; toJSON and fromJSON move it as the "tiles" array.
     */
    private final List<Tile> tiles = new ArrayList<Tile>();

    /** One tile: bounds and offsets in export pixels, zoom in export pixels per picture pixel. */
    public static class Tile {
        public float left, top, right, bottom, zoom, xOffset, yOffset, angle;
        public boolean mirrorH, mirrorV;
        public float contrast, lightness, saturation;
        public String path;
    }

    public void addTile(float left, float top, float right, float bottom, float zoom, float xOffset,
                        float yOffset, float angle, boolean mirrorH, boolean mirrorV, float contrast,
                        float lightness, float saturation, String path) {
        Tile tile = new Tile();
        tile.left = left;
        tile.top = top;
        tile.right = right;
        tile.bottom = bottom;
        tile.zoom = zoom;
        tile.xOffset = xOffset;
        tile.yOffset = yOffset;
        tile.angle = angle;
        tile.mirrorH = mirrorH;
        tile.mirrorV = mirrorV;
        tile.contrast = contrast;
        tile.lightness = lightness;
        tile.saturation = saturation;
        tile.path = path;
        tiles.add(tile);
    }

    public List<Tile> getTiles() {
        return tiles;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (Tile tile : tiles) {
            array.put(fieldsToJSON(tile));
        }
        return super.toJSON().put("tiles", array);
    }

    public static CollageFilter fromJSON(JSONObject json) throws JSONException {
        CollageFilter filter = fieldsFromJSON(json, new CollageFilter());
        JSONArray array = json.getJSONArray("tiles");
        for (int i = 0; i < array.length(); i++) {
            filter.tiles.add(fieldsFromJSON(array.getJSONObject(i), new Tile()));
        }
        return filter;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (roundedOutside) {
            Path outline = new Path();
            // Clipped before the background fill and outside any save, so the rounded outline also
            // limits the fill, every tile and every border.
            outline.addRoundRect(new RectF(0, 0, exportWidth, exportHeight), rounding, rounding, Path.Direction.CW);
            canvas.clipPath(outline);
        }
        if (!backgroundTransparency) {
            canvas.drawColor(Color.rgb(backgroundColorR, backgroundColorG, backgroundColorB));
        }
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidth);
        border.setColor(Color.rgb(borderColorR, borderColorG, borderColorB));
        for (Tile tile : tiles) {
            RectF bounds = new RectF(tile.left, tile.top, tile.right, tile.bottom);
            // A tile with no path, or with a file that fails to decode, still gets its border but
            // no picture.
            Bitmap picture = tile.path == null || tile.path.length() == 0 ? null : BitmapFactory.decodeFile(tile.path);
            if (picture != null) {
                float cx = picture.getWidth() / 2f;
                float cy = picture.getHeight() / 2f;
                Matrix matrix = new Matrix();
                // The steps run in this order: mirror and rotate about the picture's centre, scale
                // by zoom from the origin, then move to the tile's corner plus the offsets. For
                // example, a 200x100 picture at zoom 0.5 and angle 0, in a tile at (10,20) with
                // zero offsets, covers 100x50 pixels starting at (10,20).
                matrix.postScale(tile.mirrorH ? -1 : 1, tile.mirrorV ? -1 : 1, cx, cy);
                matrix.postRotate(tile.angle, cx, cy);
                matrix.postScale(tile.zoom, tile.zoom);
                matrix.postTranslate(tile.left + tile.xOffset, tile.top + tile.yOffset);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setColorFilter(new ColorMatrixColorFilter(effects(tile)));
                // save and restore confine the tile clip to this one drawing; without them each
                // clip would intersect the next one and hide later tiles.
                canvas.save();
                if (roundedInside) {
                    Path corners = new Path();
                    corners.addRoundRect(bounds, rounding, rounding, Path.Direction.CW);
                    canvas.clipPath(corners);
                } else {
                    canvas.clipRect(bounds);
                }
                canvas.drawBitmap(picture, matrix, paint);
                canvas.restore();
                picture.recycle();
            }
            // Drawn after restore, so the stroke is cut only by the outer outline, not by the tile
            // clip; the stroke is centred on the tile edge.
            if (borderWidth > 0) {
                canvas.drawRect(bounds, border);
            }
        }
        return result;
    }

    /** Saturation, then contrast about mid grey, then lightness as a shift of 255 * lightness. */
    private static ColorMatrix effects(Tile tile) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(tile.saturation);
        float c = tile.contrast;
        // Each channel becomes c * value + (1 - c) * 127.5 + 255 * lightness, so contrast alone
        // leaves mid grey in place. For example, c = 1.2 with lightness 0 turns 200 into 240 -
        // 25.5 = 214.5, and lightness 0.1 adds another 25.5. Alpha passes through unchanged.
        float shift = (1 - c) * 127.5f + tile.lightness * 255;
        matrix.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, shift,
                0, c, 0, 0, shift,
                0, 0, c, 0, shift,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
