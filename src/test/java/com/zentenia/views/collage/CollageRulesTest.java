/*
 * Tests the classic collage layout rules: ClassicLayoutLine must reject malformed JSON and fill
 * defaults, DipticClassicLayout must join lines and tiles as its JSON says,
 * ClassicLayoutManipulator must move a line on a drag while keeping neighbours and pictures in
 * place, and ClassicLayoutIcon must draw a layout as a bitmap. The drag helper feeds the
 * manipulator a down, move and up sequence in a 100 by 100 area.
 */
package com.zentenia.views.collage;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollageRulesTest {

    @Test
    public void badLineJsonIsRejected() throws Exception {
        // Each string breaks one rule in turn: a negative id, an unknown rule, a missing offset
        // and a missing id; every one must throw JSONException.
        String[] bad = {"{id:-1, rule:'v', offset:0.5}", "{id:0, rule:'x', offset:0.5}", "{id:0, rule:'v'}",
                "{rule:'v', offset:0.5}"};
        for (String json : bad) {
            try {
                new ClassicLayoutLine(new JSONObject(json));
                fail(json);
            } catch (JSONException expected) {
            }
        }
        // The rule ' Horizontal', with its leading space and capital, is still read as the
        // horizontal rule, and conn1 and conn2 default to -1 when absent.
        ClassicLayoutLine line = new ClassicLayoutLine(new JSONObject("{id:2, rule:' Horizontal', offset:0.25}"));
        assertEquals(ClassicLayoutLine.DIRC_HORIZONTAL, line.getRule());
        assertEquals(-1, line.getConn1());
        assertEquals(-1, line.getConn2());
    }

    /**
     * Down is sent at fromX, then move and up both at toX, all at the same y and time; offsetX is
     * passed to the manipulator with each event.
     */
    private static void drag(ClassicLayoutManipulator manipulator, float offsetX, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions) {
            float x = action == MotionEvent.ACTION_DOWN ? fromX : toX;
            manipulator.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0), 0, offsetX, 0, 100, 100);
        }
    }

    @Test
    public void linesStopShortOfParallelNeighboursAndCarryBoundLines() throws Exception {
        DipticClassicLayout layout = new DipticClassicLayout(new JSONObject("{lines:["
                + "{id:0, rule:'v', offset:0.3}, {id:1, rule:'v', offset:0.6},"
                + "{id:2, rule:'h', offset:0.5, conn1:0, conn2:1}],"
                + "tiles:[{id:0, right:0}, {id:1, left:0, right:1, bottom:2}, {id:2, left:0, right:1, top:2}, {id:3, left:1}]}"));
        ClassicLayoutLine first = layout.getLines().get(0);
        ClassicLayoutLine bound = layout.getLines().get(2);
        assertEquals(0.3f, bound.getFirstPoint().x, 1e-6);
        assertEquals(0.6f, bound.getLastPoint().x, 1e-6);
        assertEquals(0.6f, layout.getTiles().get(1).getBounds().right, 1e-6);

        ClassicLayoutManipulator manipulator = new ClassicLayoutManipulator(layout, 4, new View(RuntimeEnvironment.getApplication()));
        drag(manipulator, 0, 30, 80, 20);
        assertEquals(0.5f, first.getFirstPoint().x, 1e-6);
        assertEquals(0.5f, bound.getFirstPoint().x, 1e-6);
        assertEquals(0.5f, layout.getTiles().get(0).getBounds().right, 1e-6);
        assertEquals(0.5f, layout.getTiles().get(2).getBounds().left, 1e-6);
    }

    @Test
    public void aMovedEdgeLeavesThePictureStillWhenTheLayoutIsOffsetInTheView() throws Exception {
        DipticClassicLayout layout = new DipticClassicLayout(new JSONObject(
                "{lines:[{id:0, rule:'v', offset:0.5}], tiles:[{id:0, right:0}, {id:1, left:0}]}"));
        ClassicLayoutTile tile = layout.getTiles().get(1);
        tile.assignBitmap(new TileBitmapData(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), null, 1), false, 0);
        tile.getScreenBounds().set(100, 0, 150, 100);
        // Tile 1 starts at screen x 100 with an x offset of -50, so its picture starts at 50;
        // after the drag from 100 to 90 its left edge is 90 and the offset must become -40,
        // leaving the picture at 50.
        tile.setOffsets(-50, 0);
        drag(new ClassicLayoutManipulator(layout, 4, new View(RuntimeEnvironment.getApplication())), 50, 100, 90, 50);
        assertEquals(90, tile.getScreenBounds().left, 1e-4);
        assertEquals(50, tile.getScreenBounds().left + tile.getXOffset(), 1e-4);
    }

    @Test
    public void layoutIconDrawsTheContourAndLines() throws Exception {
        DipticClassicLayout layout = new DipticClassicLayout(2, RuntimeEnvironment.getApplication().getAssets());
        // Although 100 by 60 is asked for, the icon must be 100 by 100, with the frame colour at
        // its centre, a transparent corner and an opaque fill of another colour at (30, 50).
        Bitmap icon = new ClassicLayoutIcon(RuntimeEnvironment.getApplication(), layout).drawBitmap(100, 60);
        assertEquals(100, icon.getWidth());
        assertEquals(100, icon.getHeight());
        int frame = RuntimeEnvironment.getApplication().getColor(com.smsbackupandroid.lib.R.color.diptic_frame);
        assertEquals(frame, icon.getPixel(50, 50));
        assertEquals(0, icon.getPixel(2, 2) >>> 24);
        assertEquals(0xFF, icon.getPixel(30, 50) >>> 24);
        assertTrue(icon.getPixel(30, 50) != frame);
    }
}
