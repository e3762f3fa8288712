/*
 * Checks Polygon.contains on a concave U shape built through the vertex builder.
 */
package com.zentenia.polygon;

import static org.junit.Assert.*;

import org.junit.Test;

public class PolygonTest {

    @Test
    public void containsFollowsTheEvenOddRuleOnAConcaveShape() {
        // A "U": two arms 0..10 and 20..30 wide, joined along the bottom 20..30.
        Polygon u = Polygon.Builder().addVertex(new Point(0, 0)).addVertex(new Point(10, 0))
                .addVertex(new Point(10, 20)).addVertex(new Point(20, 20)).addVertex(new Point(20, 0))
                .addVertex(new Point(30, 0)).addVertex(new Point(30, 30)).addVertex(new Point(0, 30)).build();
        assertTrue(u.contains(new Point(5, 5)));
        assertTrue(u.contains(new Point(25, 5)));
        assertTrue(u.contains(new Point(15, 25)));
        // (15, 5) lies in the notch between the arms, inside the bounding box but outside the
        // shape; (35, 5) and (-1, 25) lie beyond its sides.
        assertFalse(u.contains(new Point(15, 5)));
        assertFalse(u.contains(new Point(35, 5)));
        assertFalse(u.contains(new Point(-1, 25)));
    }
}
