/*
 * Checks CollageFilter two ways: its fields and tiles must come back unchanged after a JSON round
 * trip inside a Preset, and apply(null) must paint a tile's picture scaled, offset, clipped to the
 * tile and optionally mirrored, over a transparent or coloured background.
 */
package com.zentenia.core;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zentenia.Pictures;
import com.zentenia.core.filters.CollageFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollageFilterTest {

    @Test
    public void collageFilterSurvivesTheJsonRoundTrip() throws Exception {
        CollageFilter filter = new CollageFilter();
        filter.exportWidth = 1200;
        filter.exportHeight = 900;
        filter.backgroundColorG = 7;
        filter.backgroundTransparency = true;
        filter.addTile(0.5f, 1, 600.25f, 900, 1.5f, -3.3f, 4, 90, true, false, 1, 0.1f, 0.9f, "/a.jpg");
        Preset preset = new Preset();
        preset.setFilters(new Filter[]{filter});

        // The Preset is wrapped in a Presets, turned into JSON text and parsed back, so both
        // convertToJSON and fromJSON are exercised.
        Presets back = Presets.fromJSON(new Presets(null, new Preset[]{preset}, null).convertToJSON());
        CollageFilter read = (CollageFilter) back.getPresets()[0].getFilters()[0];
        assertEquals(1200, read.exportWidth);
        assertTrue(read.backgroundTransparency);
        CollageFilter.Tile tile = read.getTiles().get(0);
        // A delta of 0 demands exact equality, so the float values must survive the text form
        // without rounding.
        assertEquals(600.25f, tile.right, 0);
        assertEquals(-3.3f, tile.xOffset, 0);
        assertTrue(tile.mirrorH);
        assertEquals("/a.jpg", tile.path);
    }

    @Test
    public void tilePictureIsPlacedByZoomAndOffsetsAndClipped() throws Exception {
        File picture = Pictures.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"),
                20, 20, Color.RED, Color.BLUE);
        CollageFilter filter = new CollageFilter();
        filter.exportWidth = 100;
        filter.exportHeight = 100;
        filter.backgroundTransparency = true;
        // The assertions fit a 20 by 20 picture zoomed by 2 to 40 pixels and starting 10 left of
        // the tile edge at x = 50: x = 45 is clipped by the tile, 55 is in the red half, 72 in the
        // blue half, and 90 lies past the picture's end at 80.
        filter.addTile(50, 0, 100, 100, 2, -10, 10, 0, false, false, 1, 0, 1, picture.getPath());

        Bitmap out = filter.apply(null);
        // Shifting right by 24 leaves the alpha byte; 0 means nothing was drawn there.
        assertEquals(0, out.getPixel(45, 30) >>> 24);
        assertTrue(Pictures.near(Color.RED, out.getPixel(55, 30)));
        assertTrue(Pictures.near(Color.BLUE, out.getPixel(72, 30)));
        assertEquals(0, out.getPixel(90, 30) >>> 24);
        assertEquals(0, out.getPixel(70, 60) >>> 24);

        // Mirroring swaps the halves, so x = 55 turns blue, and with transparency off the area
        // outside the tile takes the green background.
        filter.getTiles().get(0).mirrorH = true;
        filter.backgroundTransparency = false;
        filter.backgroundColorG = 255;
        out = filter.apply(null);
        assertTrue(Pictures.near(Color.BLUE, out.getPixel(55, 30)));
        assertTrue(Pictures.near(Color.GREEN, out.getPixel(20, 30)));
    }
}
