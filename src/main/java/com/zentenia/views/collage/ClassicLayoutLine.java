/*
 * Holds one divider of a collage layout, parsed from a JSON object: its id, 'h' or 'v' direction,
 * the connection ids at each end, and an offset. It also keeps mutable endpoints expressed as
 * fractions of the layout size, plus a saved copy of them. The endpoints are returned as live
 * PointF objects that callers move in place. boundLines lists other lines whose ends are attached
 * to this one.
 */
package com.zentenia.views.collage;

import android.graphics.PointF;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicLayoutLine {
    // Direction constants:
    public static final char DIRC_VERTICAL = 'v';
    public static final char DIRC_HORIZONTAL = 'h';
    
    private static final String TAG_ID = "id";
    private static final String TAG_RULE = "rule";
    private static final String TAG_CONN1 = "conn1";
    private static final String TAG_CONN2 = "conn2";
    private static final String TAG_OFFSET = "offset";
    
    private int id = 0;
    
    private char rule = 0;
    
    private int conn1 = 0;
    
    private int conn2 = 0;
    
    private float offset = 0.0f;
    
    /**
     * Stays at (-1, -1) until setFirstPos or setLastPos assigns real coordinates.
     */
    private PointF p1 = new PointF(-1.0f, -1.0f);
    
    private PointF p2 = new PointF(-1.0f, -1.0f);
    
    private PointF saveP1 = new PointF(-1.0f, -1.0f);
    
    private PointF saveP2 = new PointF(-1.0f, -1.0f);
    
    private float saveOffset = 0.0f;

    /**
     * Filled by addBoundLine. When this line moves, the matching endpoint of each listed line is
     * dragged along with it.
     */
    private ArrayList<ClassicLayoutLine> boundLines = new ArrayList<ClassicLayoutLine>();

    public ClassicLayoutLine(JSONObject line) throws JSONException {
        id = line.getInt(TAG_ID);
        // Zero is accepted; only negative ids are rejected.
        if(id < 0) {
            throw new JSONException("Diptic layout error: bad line identifier value" + id);
        }
        // Only the first character of the trimmed, lower-cased value counts, so "Horizontal" and "
        // h" both yield 'h'.
        rule = line.getString(TAG_RULE).trim().toLowerCase().charAt(0);
        if(!(DIRC_HORIZONTAL == rule || DIRC_VERTICAL == rule)) {
            throw new JSONException("Diptic layout error: bad line " + id + " direction");
        }
        // A missing connection is stored as -1.
        if(line.has(TAG_CONN1)) {
            conn1 = line.getInt(TAG_CONN1);
        } 
        else {
            conn1 = -1;
        }
        if(line.has(TAG_CONN2)) {
            conn2 = line.getInt(TAG_CONN2);
        }
        else {
            conn2 = -1;
        }
        // The offset is required: getDouble throws JSONException when the key is absent.
        offset = (float)line.getDouble(TAG_OFFSET);
    }
    
    public void addBoundLine(ClassicLayoutLine line) {
        boundLines.add(line);
    }

    public int getId() {
        return id;
    }

    public char getRule() {
        return rule;
    }


    public int getConn1() {
        return conn1;
    }

    public int getConn2() {
        return conn2;
    }

    public float getOffset() {
        return offset;
    }

    public PointF getFirstPoint() {
        return p1;
    }

    public PointF getLastPoint() {
        return p2;
    }

    public PointF getFirstPointSave() {
        return saveP1;
    }

    public PointF getLastPointSave() {
        return saveP2;
    }
    
    public ArrayList<ClassicLayoutLine> getBoundLines() {
        return boundLines;
    }

    public void setFirstPos(float x, float y) {
        p1.x = x;
        p1.y = y;
    }
    
    public void setLastPos(float x, float y) {
        p2.x = x;
        p2.y = y;
    }

    /**
     * Copies values rather than references, so later changes to p1 and p2 leave the snapshot
     * intact.
     */
    public void savePosition() {
        saveOffset = offset;
        saveP1.set(p1);
        saveP2.set(p2);
    }

    /**
     * Copies the saved values back into the existing p1 and p2 objects, so callers already holding
     * those points see the restored position.
     */
    public void restorePosition() {
        saveOffset = offset;
        p1.set(saveP1);
        p2.set(saveP2);
    }
}
