/*
 * Lets the user drag collage divider lines by touch and resizes and re-pans the tiles bordering
 * them. A down event picks the first line within reach and starts a tracker keyed by pointer id.
 * It also snapshots the bounds, zoom and offsets of the tiles on either side. Move events turn the
 * pointer's travel since the grab into a new line fraction, clamp it, drag attached line ends and
 * resize tiles. Up and cancel drop trackers and release snapshot counts. offsetX, offsetY, w and h
 * from each event map layout fractions to pixels.
 */
package com.zentenia.views.collage;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ClassicLayoutManipulator implements CollageView.TouchEventHandler {
   
    /**
     * In layout fractions: each line stays at least a tenth of the layout away from the border and
     * from related parallel lines.
     */
    private static final float LINES_MIN_DISTANCE = 0.1f;

    private DipticClassicLayout layout = null;

    private View view = null;

    /**
     * Scratch points reused by each down event for the line ends and the touch position.
     */
    private PointF p1 = new PointF();

    private PointF p2 = new PointF();

    private PointF pc = new PointF();
    
    /**
     * Pixel stroke width, used to scale the touch tolerance in pointBelongsToLine.
     */
    private float frameWidthPx = 0;
    
    /**
     * One tracker per pointer id that grabbed a line. Pointers that missed every line have no
     * entry, so their later move and up events are ignored.
     */
    LinkedHashMap<Integer, MotionEventTracker> trackers = new LinkedHashMap<Integer, MotionEventTracker>();

    public ClassicLayoutManipulator(DipticClassicLayout l, float frameWidth, View v) {
        layout = l;
        view = v;
        frameWidthPx = frameWidth;
    }
    
    @Override
    public void onTouchEvent(MotionEvent me, int pointerIndex, float offsetX, float offsetY, float w, float h) {
        ClassicLayoutLine line = null;
        // Which line is being parsed?
        switch(me.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN: // second pointer down
            case MotionEvent.ACTION_DOWN:
            // Define which layout line is being acted upon?
            int nlines = layout.getLines().size();
            // The search stops at the first hit in list order, so where tolerances overlap the
            // earlier line wins. line is reset after each miss so that it is null when nothing
            // matched.
            for(int i=0; i<nlines; ++i) {
                line = layout.getLines().get(i);
                p1.set(offsetX + line.getFirstPoint().x * w, offsetY + line.getFirstPoint().y * h);
                p2.set(offsetX + line.getLastPoint().x * w, offsetY + line.getLastPoint().y * h);
                pc.set(me.getX(pointerIndex), me.getY(pointerIndex));
                if(pointBelongsToLine(p1, p2, pc)) {
                    break;
                }
                line = null;
            }
            
            if(null != line) {
                trackers.put(me.getPointerId(pointerIndex), new MotionEventTracker(me.getX(pointerIndex), me.getY(pointerIndex), line));
                // Snapshots the tiles bordering the grabbed line. The matching release happens on
                // this pointer's up event or on cancel.
                backupTilesTransformations(line); 
            }
            
            break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                MotionEventTracker tracker = trackers.get(me.getPointerId(pointerIndex));
                if(null == tracker) {
                    // No line is tracked for this pointer:
                   break; 
                }
                // The snapshot count is released before the tracker is dropped. Tile transforms
                // already applied during the drag stay as they are.
                releaseTilesTransformationsBackups(tracker.line);
                trackers.remove(me.getPointerId(pointerIndex));
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away: every grabbed line is let go where it is.
                for(MotionEventTracker tracker : trackers.values()) {
                    releaseTilesTransformationsBackups(tracker.line);
                }
                trackers.clear();
            break;
            case MotionEvent.ACTION_MOVE: {
                MotionEventTracker tracker = trackers.get(me.getPointerId(pointerIndex));
                if(null == tracker) {
                    // No line is tracked for this pointer:
                   break; 
                }
                line = tracker.line;
                if(line.getRule() == ClassicLayoutLine.DIRC_HORIZONTAL) {
                    // Travel is measured from the grab point, not from the previous event.
                    // Example: with h 1000 px, a line grabbed at 0.5 and a pointer 100 px lower
                    // gives a target of 0.5 + 100/1000 = 0.6.
                    float deltaY = me.getY(pointerIndex) - tracker.hotY;
                    moveLineTo(line, tracker.origLinePos + deltaY / h, tracker, offsetX, offsetY, w, h);
                }
                else {
                    float deltaX = me.getX(pointerIndex) - tracker.hotX;
                    moveLineTo(line, tracker.origLinePos + deltaX / w, tracker, offsetX, offsetY, w, h);
                }
                // A redraw is requested even when clamping left the line unchanged.
                view.invalidate();
            }
            break;
        }
    }
    
    /**
     * Example: frameWidthPx 2 gives fuzz 7. The touch must lie within 7 px of the line's bounding
     * box on both axes and less than 14 px from the line itself.
     */
    private boolean pointBelongsToLine(PointF p1, PointF p2, PointF pc) {
        // Check the bounding rect of the line
        // widened by the appropriate factor,
        // so a touch doesn't have to be exactly
        // On the line.
        float fuzz = frameWidthPx * 3.5f;
        
        // First, check the bounding box
        if(pc.x < p1.x - fuzz && pc.x < p2.x - fuzz) return false;
        if(pc.x > p1.x + fuzz && pc.x > p2.x + fuzz) return false;
        
        if(pc.y < p1.y - fuzz && pc.y < p2.y - fuzz) return false;
        if(pc.y > p1.y + fuzz && pc.y > p2.y + fuzz) return false;
        
        // Now, find the distance from the line 
        // to the point.
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        float length = (float) Math.sqrt((dx * dx) + (dy * dy));
        
        // Perpendicular distance from pc to the infinite line through p1 and p2, taken from the
        // two-point line equation divided by the segment length.
        float dist_line = Math.abs(((p1.y - p2.y) * pc.x + (p2.x - p1.x) * pc.y + (p1.x * p2.y - p2.x * p1.y)) / length);
        
        return dist_line < fuzz * 2; 
    }
    
    // Function verifies repositioning of the line and moves it:
    private boolean moveLineTo(ClassicLayoutLine line, float pos, MotionEventTracker tracker, 
                               float offsetX, float offsetY, float w, float h) {
        boolean moved = false;
        // Check the motion limits:
        pos = checkLineMotion(line, pos);
        // Now we can move:
        if(line.getRule() == ClassicLayoutLine.DIRC_HORIZONTAL) {
            // Only the first point is compared, because both ends are always set together on the
            // moving axis.
            if(line.getFirstPoint().y != pos) {
                line.getFirstPoint().y = pos;
                line.getLastPoint().y = pos;
                moved = true;
            }
        }
        else {
            if(line.getFirstPoint().x != pos) {
                line.getFirstPoint().x = pos;
                line.getLastPoint().x = pos;
                moved = true;
            }
        }
        // Attached lines and tiles are updated only when the position actually changed.
        if(moved) {
            // Move all connected lines too:
            this.moveBoundLines(line);
            // Resize tiles:
            resizeBoundTiles(line, tracker, offsetX, offsetY, w, h);
        }
        return moved;
    }
    
    private void resizeBoundTiles(ClassicLayoutLine line, MotionEventTracker tracker, 
                                  float offsetX, float offsetY, float w, float h) {
        ArrayList<ClassicLayoutTile> tiles = layout.getTiles();
        for(ClassicLayoutTile tile : tiles) {
            if(ClassicLayoutLine.DIRC_HORIZONTAL == line.getRule()) {
                // Each tile bordering the line gets the edge it shares: top or bottom for a
                // horizontal line, left or right for a vertical one.
                if(tile.getTopLine() == line.getId()) {
                    resizeTileTop(tile, line, tracker, offsetY, w, h); 
                } 
                else if(tile.getBottomLine() == line.getId()) {
                    resizeTileBottom(tile, line, tracker, offsetY, w, h);
                }
            } 
            else {
                if(tile.getLeftLine() == line.getId()) {
                    resizeTileLeft(tile, line, tracker, offsetX, w, h);
                } 
                else if(tile.getRightLine() == line.getId()) {
                    resizeTileRight(tile, line, tracker, offsetX, w, h);
                }
            }
        }
    }
    
    private void resizeTileTop(ClassicLayoutTile tile, ClassicLayoutLine line, MotionEventTracker tracker, 
                               float offsetY, float w, float h) {
        // Adjust position of the 'top' of the tile bounds:
        tile.getBounds().top = line.getFirstPoint().y;
        // Pixel screen bounds are kept beside the fractional bounds, using the same mapping as
        // touch handling.
        tile.getScreenBounds().top = offsetY + line.getFirstPoint().y * h;
        if(null != tile.getPicture().getData()) {
            // Reposition zoom:
            repositionPicture(tile, w, h);
        }
    }

    private void resizeTileBottom(ClassicLayoutTile tile, ClassicLayoutLine line, MotionEventTracker tracker, 
                                  float offsetY, float w, float h) {
        tile.getBounds().bottom = line.getFirstPoint().y;
        tile.getScreenBounds().bottom = offsetY + line.getFirstPoint().y * h;
        if(null != tile.getPicture().getData()) {
            // Reposition zoom:
            repositionPicture(tile, w, h);
        }
    }

    private void resizeTileLeft(ClassicLayoutTile tile, ClassicLayoutLine line, MotionEventTracker tracker, 
                                float offsetX, float w, float h) {
        tile.getBounds().left = line.getFirstPoint().x;
        tile.getScreenBounds().left = offsetX + line.getFirstPoint().x * w;
        if(null != tile.getPicture().getData()) {
            // Reposition zoom:
            repositionPicture(tile, w, h);
        }
    }

    private void resizeTileRight(ClassicLayoutTile tile, ClassicLayoutLine line, MotionEventTracker tracker, 
                                 float offsetX, float w, float h) {
        tile.getBounds().right = line.getFirstPoint().x;
        tile.getScreenBounds().right = offsetX + line.getFirstPoint().x * w;
        if(null != tile.getPicture().getData()) {
            // Reposition zoom:
            repositionPicture(tile, w, h);
        }
    }

    /**
     * Recomputes zoom and pan from the snapshot taken at grab time rather than from current
     * values, so every move event starts from the same base. Zoom only grows from the snapshot:
     * first to fit the tile's height, then, if the tile is still wider than the picture, to fit
     * its width.
     */
    private void repositionPicture(ClassicLayoutTile tile, float parentW, float parentH) {
        // Check minimal height
        float w = (tile.getBounds().right - tile.getBounds().left) * parentW;
        float h = (tile.getBounds().bottom - tile.getBounds().top) * parentH;
        float newZoom = tile.origZoom;
        float startZoom = tile.origZoom;
        float newOffsetH = tile.origOffsetX;
        float newOffsetV = tile.origOffsetY;
        // Zoom to fit height:
        if(h > tile.getWorkPictureHeight() * newZoom) {
            newZoom = h / tile.getWorkPictureHeight();
            // Example: a 400x300 picture at snapshot zoom 1 in a tile now 450 px tall gets zoom
            // 1.5. Its scaled width grows by 200 px, so the horizontal offset shifts 100 px left
            // to keep the picture centered.
            newOffsetH -= (tile.getWorkPictureWidth() * newZoom - tile.getWorkPictureWidth() * startZoom) / 2;
            startZoom = newZoom;
            newOffsetV = 0.0f;
        }
        if(w > tile.getWorkPictureWidth() * newZoom) {
            newZoom = w / tile.getWorkPictureWidth();
            // startZoom holds the zoom after the height fit, so this shift counts only the extra
            // growth added by the width fit.
            newOffsetV = tile.origOffsetY - (tile.getWorkPictureHeight() * newZoom - tile.getWorkPictureHeight() * startZoom) / 2;
            newOffsetH = 0.0f;
        }
        // Now when we know zoom let's adjust offsets:
        newOffsetV = newOffsetV - (tile.getBounds().top - tile.origBounds.top) * parentH;
        // Offsets first shift by how far the tile's edge moved since the snapshot, so
        // the picture holds still while the edge moves. They are then kept within the range from
        // size minus scaled picture size up to 0, so the picture leaves no gap at either edge of
        // the tile.
        if(newOffsetV > 0.0f) {
            newOffsetV = 0.0f;
        }
        if(h - newOffsetV > tile.getWorkPictureHeight() * newZoom) {
            newOffsetV = h - tile.getWorkPictureHeight() * newZoom;
        }
        newOffsetH = newOffsetH - (tile.getBounds().left - tile.origBounds.left) * parentW;
        if(newOffsetH > 0.0f) {
            newOffsetH = 0.0f;
        }
        if(w - newOffsetH > tile.getWorkPictureWidth() * newZoom) {
            newOffsetH = w - tile.getWorkPictureWidth() * newZoom;
        }
        tile.setZoom(newZoom);
        tile.setOffsets(newOffsetH, newOffsetV);
    }
    
    /**
     * First keeps pos within 0.1 to 0.9. Then, for every other line with the same direction that
     * shares conn1 or conn2, it keeps pos at least 0.1 away on the side the line already occupies.
     */
    private float checkLineMotion(ClassicLayoutLine line, float pos) {
        if(pos < LINES_MIN_DISTANCE) {
            pos = LINES_MIN_DISTANCE;
        }
        if(pos > 1.0f - LINES_MIN_DISTANCE) {
            pos = 1.0f - LINES_MIN_DISTANCE;
        }
        
        // Now check if connected lines are near:
        ArrayList<ClassicLayoutLine> lines = layout.getLines();
        for(ClassicLayoutLine l : lines) {
            // Skip the line itself:
            if(line.getId() == l.getId()) {
                continue;
            }
            // Lines with different rules don't bother:
            if(line.getRule() != l.getRule()) {
                continue;
            }
            // Do they relate to the same tile?
            if(!(line.getConn1() == l.getConn1() || line.getConn2() == l.getConn2())) {
                continue;
            }
            // Check:
            if(ClassicLayoutLine.DIRC_HORIZONTAL == line.getRule()) {
                // To the upper direction:
                if(line.getFirstPoint().y < l.getFirstPoint().y) {
                    if(pos < l.getFirstPoint().y - LINES_MIN_DISTANCE) {
                        continue;
                    }
                    // Overlap!
                    pos = l.getFirstPoint().y - LINES_MIN_DISTANCE; // tolerance
                }
                else {
                    // Move down!
                    if(pos > l.getFirstPoint().y + LINES_MIN_DISTANCE) {
                        continue;
                    }
                    // Overlap!
                    pos = l.getFirstPoint().y + LINES_MIN_DISTANCE; // tolerance
                }
            }
            else { // Vertical
                // To the left:
                if(line.getFirstPoint().x < l.getFirstPoint().x) {
                    if(pos < l.getFirstPoint().x - LINES_MIN_DISTANCE) {
                        continue;
                    }
                    // Overlap!
                    pos = l.getFirstPoint().x - LINES_MIN_DISTANCE; // tolerance
                }
                else {
                    // To the right:
                    if(pos > l.getFirstPoint().x + LINES_MIN_DISTANCE) {
                        continue;
                    }
                    // Overlap!
                    pos = l.getFirstPoint().x + LINES_MIN_DISTANCE; // tolerance
                }
            }
        }
        return pos;
    }
    
    /**
     * For each attached line, the end whose connection id equals this line's id is snapped to this
     * line's coordinate on the moving axis. The other axis is left as it was.
     */
    private void moveBoundLines(ClassicLayoutLine line) {
        ArrayList<ClassicLayoutLine> boundLines = line.getBoundLines();
        for(ClassicLayoutLine l : boundLines) {
            PointF p;
            if(l.getConn1() == line.getId()) {
                p = l.getFirstPoint();
            } 
            else if(l.getConn2() == line.getId()) {
                p = l.getLastPoint();
            } 
            else {
                // A bound line matching neither connection ends the whole loop, so later bound
                // lines are not moved on this call.
                Log.e("LAYOUT", "Internal error: Bound line does not have proper connection");
                return;
            }
            if(ClassicLayoutLine.DIRC_HORIZONTAL == line.getRule()) { // we are at the horizontal line
                p.y = line.getFirstPoint().y;
            } 
            else {
                p.x = line.getFirstPoint().x;
            }
        }
    }
    
    
    /**
     * Reference-counted snapshot: only the first grab touching a tile records its bounds, offsets
     * and zoom. Later grabs by other pointers only raise the count, so every finger shares one
     * base.
     */
    private void backupTilesTransformations(ClassicLayoutLine line) {
        // Copy panning parameters to prevent whole transformation errors:
        ArrayList<ClassicLayoutTile> tiles = layout.getTiles();
        for(ClassicLayoutTile t : tiles) {
            boolean applicable = false;
            if(ClassicLayoutLine.DIRC_HORIZONTAL == line.getRule()) {
                if(t.getTopLine() == line.getId() || t.getBottomLine() == line.getId())
                    applicable = true;
            } 
            else { // Vertical
                if(t.getLeftLine() == line.getId() || t.getRightLine() == line.getId()) {
                    applicable = true;
                }
            }
            if(applicable) {
                if(t.origDataUsage == 0) {
                    t.origBounds.set(t.getBounds());
                    t.origOffsetX = t.getXOffset();
                    t.origOffsetY = t.getYOffset();
                    t.origZoom = t.getZoom();
                }
                t.origDataUsage += 1;
            }
        }
    }
    
    /**
     * Lowers the count for the same tiles the backup chose. Once a tile's count returns to zero,
     * its next grab takes a fresh snapshot.
     */
    private void releaseTilesTransformationsBackups(ClassicLayoutLine line) {
        // Release the backed-up panning parameters:
        ArrayList<ClassicLayoutTile> tiles = layout.getTiles();
        for(ClassicLayoutTile t : tiles) {
            boolean applicable = false;
            if(ClassicLayoutLine.DIRC_HORIZONTAL == line.getRule()) {
                if(t.getTopLine() == line.getId() || t.getBottomLine() == line.getId()) {
                    applicable = true;
                }
            } 
            else { // Vertical
                if(t.getLeftLine() == line.getId() || t.getRightLine() == line.getId()) {
                    applicable = true;
                }
            }
            if(applicable) {
                t.origDataUsage -= 1;
                if(t.origDataUsage < 0) {
                    Log.e("FATAL", "Negative tile transformation backup reference count");
                }
            }
        }
    }

    /**
     * Per-pointer drag state, created on a down event that hit a line.
     */
    private class MotionEventTracker {
       
        float x;

        float y;

        ClassicLayoutLine line;
        
        /**
         * The line's coordinate across its direction at grab time: y for a horizontal line, x for
         * a vertical one.
         */
        float origLinePos;
        
        /**
         * Fixed grab point; hotX and hotY are never updated, so movement is always measured from
         * here.
         */
        float hotX;
        
        float hotY;
       
        public MotionEventTracker(float x, float y, ClassicLayoutLine l) {
            super();
            this.x = x;
            this.y = y;
            line = l;
            origLinePos = 0.0f;
            
            if(ClassicLayoutLine.DIRC_HORIZONTAL == l.getRule()) {
                origLinePos = l.getFirstPoint().y;
            }
            else {
                origLinePos = l.getFirstPoint().x;
            }
            hotX = x;
            hotY = y;
        }
        
        public void setPosition(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
