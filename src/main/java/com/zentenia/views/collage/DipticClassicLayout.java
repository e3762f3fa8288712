/*
 * Builds a collage layout from JSON. It reads the lines, places each line between the two lines it
 * connects to, registers it with those lines, then sets each tile's bounds from its four bounding
 * lines. Lines are looked up by id, with -1 standing for the layout border, and an unknown id
 * raises a JSONException that aborts construction.
 */
package com.zentenia.views.collage;

import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A collage layout read from the asset layouts/layout<index>.json: its dividing lines and the
 * tiles between them. Positions are fractions of the layout size.
 */
public class DipticClassicLayout {

    private final ArrayList<ClassicLayoutLine> lines = new ArrayList<ClassicLayoutLine>();

    private final ArrayList<ClassicLayoutTile> tiles = new ArrayList<ClassicLayoutTile>();

    public DipticClassicLayout(int index, AssetManager assets) throws IOException, JSONException {
        // The asset is read whole as UTF-8 text before parsing.
        this(new JSONObject(readAsset(assets, "layouts/layout" + index + ".json")));
    }

    public DipticClassicLayout(JSONObject json) throws JSONException {
        JSONArray jsonLines = json.getJSONArray("lines");
        for (int i = 0; i < jsonLines.length(); i++) {
            lines.add(new ClassicLayoutLine(jsonLines.getJSONObject(i)));
        }
        // A line runs between the lines named by conn1 and conn2, or the layout border for -1.
        for (ClassicLayoutLine line : lines) {
            // For example, a vertical line with offset 0.5, conn1 -1 and conn2 naming a horizontal
            // line at 0.6 runs from (0.5, 0) to (0.5, 0.6).
            float start = line.getConn1() < 0 ? 0.0f : position(line.getConn1());
            float end = line.getConn2() < 0 ? 1.0f : position(line.getConn2());
            if (line.getRule() == ClassicLayoutLine.DIRC_VERTICAL) {
                line.setFirstPos(line.getOffset(), start);
                line.setLastPos(line.getOffset(), end);
            } else {
                line.setFirstPos(start, line.getOffset());
                line.setLastPos(end, line.getOffset());
            }
            // Registers this line with each line it ends on.
            if (line.getConn1() >= 0) {
                getLine(line.getConn1()).addBoundLine(line);
            }
            // When both ends name the same line, the second registration is skipped so the line is
            // added only once.
            if (line.getConn2() >= 0 && line.getConn2() != line.getConn1()) {
                getLine(line.getConn2()).addBoundLine(line);
            }
        }
        JSONArray jsonTiles = json.getJSONArray("tiles");
        for (int i = 0; i < jsonTiles.length(); i++) {
            ClassicLayoutTile tile = new ClassicLayoutTile(jsonTiles.getJSONObject(i));
            // Bounds are left, top, right, bottom; a -1 side takes the layout edge, 0 or 1.
            tile.getBounds().set(
                    tile.getLeftLine() < 0 ? 0.0f : position(tile.getLeftLine()),
                    tile.getTopLine() < 0 ? 0.0f : position(tile.getTopLine()),
                    tile.getRightLine() < 0 ? 1.0f : position(tile.getRightLine()),
                    tile.getBottomLine() < 0 ? 1.0f : position(tile.getBottomLine()));
            tiles.add(tile);
        }
    }

    public ArrayList<ClassicLayoutLine> getLines() {
        return lines;
    }

    public ArrayList<ClassicLayoutTile> getTiles() {
        return tiles;
    }

    /**
     * Linear search by id; if ids repeat, the first match is returned.
     */
    private ClassicLayoutLine getLine(int id) throws JSONException {
        for (ClassicLayoutLine line : lines) {
            if (line.getId() == id) {
                return line;
            }
        }
        throw new JSONException("Diptic layout error: no line " + id);
    }

    /** The line's position across its direction: x of a vertical line, y of a horizontal one. */
    private float position(int id) throws JSONException {
        return getLine(id).getOffset();
    }

    private static String readAsset(AssetManager assets, String name) throws IOException {
        InputStream in = assets.open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and each pass copies only the n bytes actually
            // read.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closed in finally so the asset stream is released even when reading fails.
            in.close();
        }
    }
}
