/*
 * Draws a collage layout in a square view and lets touches move its lines or pick a tile. Layout
 * positions are fractions. sizeChanged scales them into each tile's screen bounds using the layout
 * rect, which is the view size times the ratio pair chosen by setRatioIdx. onDraw and the
 * manipulator both work from that rect. setCallbacksHandler must be called before setLayout,
 * because setLayout calls loadTilesContent at once. Pictures are placed by each tile's zoom and
 * offsets, and fitPicture resets these whenever the size or the ratio changes.
 */
package com.zentenia.views.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.best.photo.app.swapface.R;

/**
 * Shows a collage layout: each tile's picture clipped to the tile, the frame lines and a mark on
 * the active tile. The view is square, as large as the space allows; the layout fills it at the
 * chosen aspect ratio from the view's top-left corner.
 * In mode 0 touches drag the lines, and a tap that grabs no line selects the tile under it.
 */
public class CollageView extends View {

    /**
     * Hooks to the hosting screen, called when a layout is set and when a tile is tapped.
     */
    public interface DipticCallbacks {
        void loadTilesContent();

        void notifyTileActivity();

        void onTileTap(ClassicLayoutTile tile);
    }

    /**
     * Receives one pointer of an event together with the layout rect's left, top, width and
     * height.
     */
    public interface TouchEventHandler {
        void onTouchEvent(MotionEvent me, int pointerIndex, float offsetX, float offsetY, float w, float h);
    }

    /** Width and height ratios of the layout to the view; index 3 is 4:3. */
    private static final float[][] RATIOS = {{1.0f, 1.0f}, {0.75f, 1.0f}, {1.0f, 0.5625f}, {1.0f, 0.75f}};

    /**
     * Opaque ARGB colour of the mark drawn inside the active tile.
     */
    private static final int ACTIVE_COLOR = 0xFFFFA000;

    private DipticClassicLayout layout;
    private ClassicLayoutManipulator manipulator;
    private DipticCallbacks callbacks;
    /**
     * Index into RATIOS; valid values are 0 to 3, and it stays 0 (1:1) until setRatioIdx is
     * called.
     */
    private int ratioIdx;
    /**
     * Touches are handled only while this is 0.
     */
    private int mode;
    private final BorderEffects borderEffects = new BorderEffects();
    private final float frameWidth;
    private final RectF layoutRect = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Set by a down that grabbed no line. Cleared once the pointer moves past touch slop, a second
     * finger lands or the gesture is cancelled.
     */
    private boolean tapCandidate;
    private float downX;
    private float downY;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, for example 8 px at density 2.0. Used for both strokes and the active
        // mark's inset, and passed to the manipulator.
        frameWidth = 4 * getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(frameWidth);
        linePaint.setColor(getBorderColor());
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeWidth(frameWidth);
        activePaint.setColor(ACTIVE_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the width and takes the smaller of it and the height unless the height is
        // unbounded. For example, at most 1080 x 1500 gives 1080 x 1080; with an unspecified
        // height the view stays as wide as it is tall.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout, width and height are 0, so fitPicture skips every tile until a
        // real size arrives.
        sizeChanged();
    }

    public void setRatioIdx(int idx) {
        ratioIdx = idx;
        // A new index changes the layout rect, so screen bounds and fitted pictures are
        // recomputed; an index outside 0 to 3 throws in getHRatio.
        sizeChanged();
    }

    public float getHRatio() {
        return RATIOS[ratioIdx][0];
    }

    public float getVRatio() {
        return RATIOS[ratioIdx][1];
    }

    public void setCallbacksHandler(DipticCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setLayout(DipticClassicLayout layout) {
        this.layout = layout;
        // A new manipulator is built for each layout because it is constructed around that layout.
        manipulator = new ClassicLayoutManipulator(layout, frameWidth, this);
        // The callbacks must already be set, or this call throws.
        callbacks.loadTilesContent();
        invalidate();
    }

    public DipticClassicLayout getLayout() {
        return layout;
    }

    public void setCurrentMode(int mode) {
        this.mode = mode;
    }

    /** Recomputes the layout rect and every tile's screen bounds, and re-fits loaded pictures. */
    public void sizeChanged() {
        // For example, a 1000 px view with ratio index 2 gives a 1000 x 562.5 layout rect at the
        // top-left corner; the rest of the view shows the background.
        float w = getWidth() * getHRatio();
        float h = getHeight() * getVRatio();
        layoutRect.set(0, 0, w, h);
        if (layout != null) {
            for (ClassicLayoutTile tile : layout.getTiles()) {
                RectF b = tile.getBounds();
                // Converts fractions to pixels: a tile spanning 0.5 to 1.0 across gets left 500
                // and right 1000 in a 1000 px wide rect.
                tile.getScreenBounds().set(layoutRect.left + b.left * w, layoutRect.top + b.top * h,
                        layoutRect.left + b.right * w, layoutRect.top + b.bottom * h);
                // Replaces any earlier zoom and offsets, because the old offsets were in pixels of
                // the old bounds.
                tile.fitPicture();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getBackgroundColor());
        if (layout == null) {
            return;
        }
        for (ClassicLayoutTile tile : layout.getTiles()) {
            // Tiles without a picture show only the background colour.
            if (tile.getPicture().getData() == null) {
                continue;
            }
            RectF bounds = tile.getScreenBounds();
            float cx = tile.getWorkPictureWidth() / 2f;
            float cy = tile.getWorkPictureHeight() / 2f;
            Matrix matrix = new Matrix();
            // Post-multiplied steps apply in order. The bitmap is first mirrored and rotated about
            // its own centre in bitmap pixels, then scaled by zoom about the origin, then moved to
            // the tile's corner plus the offsets.
            matrix.postScale(tile.mirroredHorizontally() ? -1 : 1, tile.mirroredVertically() ? -1 : 1, cx, cy);
            matrix.postRotate(tile.getAngle(), cx, cy);
            matrix.postScale(tile.getZoom(), tile.getZoom());
            matrix.postTranslate(bounds.left + tile.getXOffset(), bounds.top + tile.getYOffset());
            canvas.save();
            // The clip stops a zoomed or shifted picture from spilling into neighbouring tiles;
            // restore drops the clip before the next tile.
            canvas.clipRect(bounds);
            canvas.drawBitmap(tile.getPicture().getData(), matrix, bitmapPaint);
            canvas.restore();
        }
        float w = layoutRect.width();
        float h = layoutRect.height();
        // Lines are drawn after all pictures so they cover the tile edges.
        for (ClassicLayoutLine line : layout.getLines()) {
            canvas.drawLine(layoutRect.left + line.getFirstPoint().x * w, layoutRect.top + line.getFirstPoint().y * h,
                    layoutRect.left + line.getLastPoint().x * w, layoutRect.top + line.getLastPoint().y * h, linePaint);
        }
        // Outline of the whole layout rect.
        canvas.drawRect(layoutRect, linePaint);
        for (ClassicLayoutTile tile : layout.getTiles()) {
            if (tile.isActive()) {
                RectF mark = new RectF(tile.getScreenBounds());
                // Inset by the stroke width so the mark sits inside the tile and is not hidden
                // under the frame line.
                mark.inset(frameWidth, frameWidth);
                canvas.drawRect(mark, activePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down means this view gets no further events of that gesture.
        if (mode != 0 || layout == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // A move event carries every pointer, so each one is passed on; other actions concern
            // only the pointer at the action index.
            for (int i = 0; i < event.getPointerCount(); i++) {
                manipulator.onTouchEvent(event, i, layoutRect.left, layoutRect.top, layoutRect.width(), layoutRect.height());
            }
        } else {
            manipulator.onTouchEvent(event, event.getActionIndex(), layoutRect.left, layoutRect.top, layoutRect.width(), layoutRect.height());
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // A down counts toward a tap only if the manipulator's trackers are still empty after
            // handling it.
            tapCandidate = manipulator.trackers.isEmpty();
            downX = event.getX();
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_MOVE && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
            // For example, with a slop of 24 px, a 30 px drag from the down point is no longer a
            // tap.
            tapCandidate = false;
        } else if (action == MotionEvent.ACTION_UP && tapCandidate) {
            tapCandidate = false;
            // The first tile whose bounds contain the up point is chosen. A point outside every
            // tile, such as below a non-square layout, selects nothing.
            for (ClassicLayoutTile tile : layout.getTiles()) {
                if (tile.getScreenBounds().contains(event.getX(), event.getY())) {
                    callbacks.onTileTap(tile);
                    callbacks.notifyTileActivity();
                    break;
                }
            }
        }
        // Consuming every event in mode 0 keeps the rest of the gesture coming to this view.
        return true;
    }

    public BorderEffects getBorderEffects() {
        return borderEffects;
    }

    public int getBorderColor() {
        return getResources().getColor(R.color.diptic_frame);
    }

    public int getBackgroundColor() {
        // Opaque ARGB fill, painted first and visible outside the layout rect and in tiles without
        // a picture.
        return 0xFF263238;
    }

    /** Rounding of the collage's corners; the app draws square ones. */
    public static class BorderEffects {
        public boolean isRoundedOutside() {
            return false;
        }

        public boolean isRoundedInside() {
            return false;
        }

        public float getRoundingDegree() {
            return 0.0f;
        }
    }
}
