package com.zentenia.polygon;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon. contains() follows the even-odd rule: a point is inside when a ray from it
 * crosses the edges an odd number of times.
 */
public class Polygon {

    private final List<Point> vertices;

    private Polygon(List<Point> vertices) {
        this.vertices = vertices;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public boolean contains(Point p) {
        boolean inside = false;
        int n = vertices.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            Point a = vertices.get(i);
            Point b = vertices.get(j);
            if ((a.y > p.y) != (b.y > p.y)
                    && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static class Builder {
        private final List<Point> vertices = new ArrayList<Point>();

        public Builder addVertex(Point point) {
            vertices.add(point);
            return this;
        }

        public Polygon build() {
            return new Polygon(new ArrayList<Point>(vertices));
        }
    }
}
