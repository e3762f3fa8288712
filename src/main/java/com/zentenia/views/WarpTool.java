/*
 * Swaps two faces within one bitmap, given landmark coordinates for each face. setBM keeps an
 * untouched copy of the picture and turns each int array of x,y pairs into landmarks. It takes the
 * first 16 landmarks as a face outline in that face's own bounding-box frame and adds two outline
 * points. It then cuts each face into its own bitmap, turned by the difference of the two faces'
 * tilt, with a cleared outside and an alpha fade toward the edge, and records the scale and offset
 * that place each cut-out over the other face's box. recalcAndDraw comes after setBM: it replaces
 * bitmap and bitmapSave with copies of its argument, then draw pastes both cut-outs onto a fresh
 * copy of the untouched picture and paints the result into bitmapSave, which getWarpBitmap
 * returns.
 */
package com.zentenia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import com.zentenia.polygon.Point;
import com.zentenia.polygon.Polygon;

public class WarpTool {

	/**
	 * Size of every landmark array; searchBoundsPhoto scans only indices below N_POINTS / 2, that
	 * is 0 to 37.
	 */
	static final int N_POINTS = 77;
	
	public PointF[] maskPoints1 = new PointF[N_POINTS];
	public PointF[] maskPoints2 = new PointF[N_POINTS];
	
	private static final int WIDTH = 100;
	private static final int HEIGHT = 100;
	private static final int GRID = 100;
	
	/**
	 * Vertex count of a (WIDTH+1) by (HEIGHT+1) grid: 101 * 101 = 10201.
	 */
	private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);

	/**
	 * Grid vertices as interleaved x,y floats (20402 values), filled by init through setXY.
	 */
	private final float[] mOrig = new float[COUNT * 2];
	
	private Paint pointPaint, paint, redPaint, greenPaint;
	private Paint clearPaint, blackPaint;
	
	// global vars
	private Bitmap bitmap, unchangedBitmap;
	
	private Bitmap bitmapSave;
	
	RectF rectBlack = new RectF();
	
	/**
	 * Placement of the first cut-out in draw; the defaults 1 and 0 leave it unscaled at the origin
	 * until setBM sets them from the second face's bounds.
	 */
	private float maskSX1 = 1.0f, maskSY1 = 1.0f, maskDX1 = 0, maskDY1 = 0;
	
	private float maskSX2 = 1.0f, maskSY2 = 1.0f, maskDX2 = 0, maskDY2 = 0;
	
	/**
	 * Cut-outs built by setBM, each the size of its own face bounds; draw does nothing while
	 * either is null.
	 */
	private Bitmap maskFaceBmp1;
	private Bitmap maskFaceBmp2;

	private RectF faceBounds1 = new RectF();
	private RectF faceBounds2 = new RectF();

	/**
	 * Outline points in each face's local frame: 16 from createBoundaries, 18 after
	 * improveBoundaries.
	 */
	private Point[] pointsBoundaries1;
	private Point[] pointsBoundaries2;
	
	public WarpTool(Context context) {
		basicInit();
	}
	
	public Bitmap getWarpBitmap() {
		return bitmapSave;
	}
	
	/**
	 * Runs from the constructor, so the landmark placeholders and clearPaint exist before setBM;
	 * CLEAR mode makes clearPaint erase a 10px round stroke instead of painting a color.
	 */
	private void basicInit() {
		for (int i = 0; i < N_POINTS; i++) {
			maskPoints1[i] = new PointF(0, 0);
			maskPoints2[i] = new PointF(0, 0);
		}
		
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStyle(Paint.Style.STROKE);
		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setTextSize(12);
		
		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setDither(true);
		clearPaint.setFilterBitmap(true);
		clearPaint.setStyle(Paint.Style.STROKE);
		clearPaint.setStrokeJoin(Paint.Join.ROUND);
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setStrokeWidth(10);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));	
	}
	
	/**
	 * Reads bitmap, so setBM assigns it first; paint is created only here, which is why draw
	 * treats a null paint as not yet set up.
	 */
	private void init() {
		pointPaint = new Paint();
		pointPaint.setStrokeWidth(1);
		pointPaint.setColor(0xFF000000);
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setStrokeJoin(Paint.Join.ROUND);
		
		paint = new Paint();
		paint.setColor(0x00000000);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		blackPaint = new Paint();
		blackPaint.setColor(0xFF000000);
		blackPaint.setStyle(Paint.Style.FILL);

		final float targetBitmapWidth = bitmap.getWidth();
        final float targetBitmapHeight = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = targetBitmapHeight * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                // Example: for a 400px wide bitmap, x = 25 gives fx = 400 * 25 / 100 = 100, and x
                // = WIDTH lands on the right edge.
                float fx = targetBitmapWidth * x / WIDTH;
                setXY(mOrig, index, fx, fy);
                index += 1;
            }
        }
	}
	
	/**
	 * Element index occupies slots 2*index and 2*index+1; index 3 writes array[6] and array[7].
	 */
	private static void setXY(float[] array, int index, float x, float y) {
		array[index*2 + 0] = x;
		array[index*2 + 1] = y;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void recalcAndDraw(Bitmap bm) {	
		
		// Recycles the previous outputs before both fields are replaced; unchangedBitmap and the
		// cut-outs are kept, so the swap can be redrawn.
		disposeBitmaps();
		
		bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.setHasAlpha(true);
		
		bitmapSave = bm.copy(Bitmap.Config.ARGB_8888, true);
		bitmapSave.setHasAlpha(true);
		
		// draw ignores the canvas argument and writes into bitmapSave; if setBM has not run, draw
		// returns early and bitmapSave stays a plain copy of bm.
		draw(new Canvas());
	}
	
	public void disposeBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	
		if (bitmapSave != null && !bitmapSave.isRecycled()) {
			bitmapSave.recycle();
		}
	}
	
	public void draw(Canvas canvas) {

		if (bitmap == null || maskFaceBmp1 == null || maskFaceBmp2 == null
				|| bitmap.isRecycled() || paint == null) {
			return;
		}
				
		Canvas canvasSave = new Canvas(bitmapSave);
		
		// Translating by d/s before scaling by s puts the cut-out's origin exactly at d: with
		// maskSX1 = 2 and maskDX1 = 100, pixel x 0 moves to 50, then to 100.
		Matrix matrix1 = new Matrix();
		matrix1.postTranslate(maskDX1 * (1/maskSX1), maskDY1 * (1/maskSY1));
	    matrix1.postScale(maskSX1, maskSY1);
	    
		Matrix matrix2 = new Matrix();
		matrix2.postTranslate(maskDX2 * (1/maskSX2), maskDY2 * (1/maskSY2));
	    matrix2.postScale(maskSX2, maskSY2);

		// Starting from unchangedBitmap each time keeps faces pasted by an earlier call from
		// stacking up.
		bitmap = unchangedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.setHasAlpha(true);
		Canvas tmpCanvas = new Canvas(bitmap);
		tmpCanvas.drawBitmap(maskFaceBmp1, matrix1, null);
		tmpCanvas = new Canvas(bitmap);
		// Face two is drawn second, so where the two boxes overlap it covers face one.
		tmpCanvas.drawBitmap(maskFaceBmp2, matrix2, null);
		
		canvasSave.drawBitmap(bitmap, 0, 0, null);
	}
	
	public void clearBitmap() {
		disposeBitmaps();
	}
	
	/**
	 * m1 and m2 hold the x,y landmark pairs of face one and face two.
	 */
	public void setBM(Bitmap bm, int[] m1, int[] m2) {
		bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		bm.setHasAlpha(true);
		
		unchangedBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		unchangedBitmap.setHasAlpha(true);
		
		init();
		
		maskPoints1 = generatePoints(m1);
		maskPoints2 = generatePoints(m2);
		
		// Bounds come from landmarks 0 to 37; createBoundaries then shifts points 0 to 15 so each
		// box's top-left becomes 0,0.
		faceBounds1 = searchBoundsPhoto(maskPoints1);
		faceBounds2 = searchBoundsPhoto(maskPoints2);
		
		pointsBoundaries1 = createBoundaries(maskPoints1, faceBounds1.left, faceBounds1.top);
		pointsBoundaries2 = createBoundaries(maskPoints2, faceBounds2.left, faceBounds2.top);
		
		// Measured before improveBoundaries, because the insertions move point 15 to a new index.
		double angle = calcAngle(pointsBoundaries1, pointsBoundaries2);
		
		pointsBoundaries1 = improveBoundaries(pointsBoundaries1);
		pointsBoundaries2 = improveBoundaries(pointsBoundaries2);
		
		/**
		 * Cut out the first face, moved to its bounds and rotated toward the second
		 */
		Matrix matrix1 = new Matrix();
		// Rotation center is the middle of the box in the cut-out's own frame, applied after the
		// translation that moves the box corner to 0,0.
		float rotateX = faceBounds1.width() / 2.0f;
	    float rotateY = faceBounds1.height() / 2.0f;
		matrix1.postTranslate(-faceBounds1.left, -faceBounds1.top);
	    // Face one turns by -angle and face two by +angle: tilts of 30 and 20 degrees give angle
	    // 10.
	    matrix1.postRotate((float) -angle, rotateX, rotateY);
		
	    // Width and height are truncated to ints, so a 120.6px box gives a 120px bitmap.
	    Bitmap tmpBmp1 = Bitmap.createBitmap(
	    		(int)faceBounds1.width(), (int)faceBounds1.height(), Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas1 = new Canvas(tmpBmp1);
		tmpCanvas1.drawBitmap(unchangedBitmap, matrix1, null);
		maskFaceBmp1 = tmpBmp1;
		
		Path pathBounds1 = createPath(pointsBoundaries1);
		Polygon polygon1 = createPolygon(pointsBoundaries1);
		// cutMask keeps the outline's interior with a faded rim, then the CLEAR stroke erases a
		// 10px band along the smoothed outline.
		cutMask(maskFaceBmp1, polygon1, pointsBoundaries1);
		tmpCanvas1 = new Canvas(maskFaceBmp1);
		tmpCanvas1.drawPath(pathBounds1, clearPaint);
		
		/**
		 * Cut out the second face, moved to its bounds and rotated toward the first
		 */
		Matrix matrix2 = new Matrix();
		rotateX = faceBounds2.width() / 2.0f;
	    rotateY = faceBounds2.height() / 2.0f;
		matrix2.postTranslate(-faceBounds2.left, -faceBounds2.top);
		matrix2.postRotate((float) angle, rotateX, rotateY);
		
	    Bitmap tmpBmp2 = Bitmap.createBitmap(
	    		(int)faceBounds2.width(), (int)faceBounds2.height(), Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas2 = new Canvas(tmpBmp2);
		tmpCanvas2.drawBitmap(unchangedBitmap, matrix2, null);
		maskFaceBmp2 = tmpBmp2;
		
		Path pathBounds2 = createPath(pointsBoundaries2);
		Polygon polygon2 = createPolygon(pointsBoundaries2);
		cutMask(maskFaceBmp2, polygon2, pointsBoundaries2);
		tmpCanvas2 = new Canvas(maskFaceBmp2);
		tmpCanvas2.drawPath(pathBounds2, clearPaint);
		
		// Scale mapping cut-out one onto face two's box; after truncation a 120.6px box over a
		// 120px bitmap gives 1.005.
		maskSX1 = faceBounds2.width() / maskFaceBmp1.getWidth();
		maskSY1 = faceBounds2.height() / maskFaceBmp1.getHeight();
		maskDX1 = faceBounds2.left;
		maskDY1 = faceBounds2.top;
		
		maskSX2 = faceBounds1.width() / maskFaceBmp2.getWidth();
		maskSY2 = faceBounds1.height() / maskFaceBmp2.getHeight();
		maskDX2 = faceBounds1.left;
		maskDY2 = faceBounds1.top;
	}
	
	/**
	 * Reads m1 as x0,y0,x1,y1,...; 154 ints fill all 77 points, and fewer leave the remaining
	 * entries null.
	 */
	private PointF[] generatePoints(int[] m1) {
		PointF[] points = new PointF[N_POINTS];
		for (int i = 0; i < m1.length / 2; i++) {
			points[i] = new PointF();
			points[i].x = m1[i * 2];
			points[i].y = m1[i * 2 + 1];
		}
		return points;
	}
	
	private RectF searchBoundsPhoto(PointF[] points) {
		// Starts from an inverted box so the first point sets all four edges; points (10,40) and
		// (30,20) give left 10, top 20, right 30, bottom 40.
		RectF rectF = new RectF(9999, 9999, -9999, -9999);
		for (int i = 0; i < points.length / 2; i++) {
			if (rectF.left > points[i].x) {
				rectF.left = points[i].x;
			}
			if (rectF.top > points[i].y) {
				rectF.top = points[i].y;
			}
			if (rectF.right < points[i].x) {
				rectF.right = points[i].x;
			}
			if (rectF.bottom < points[i].y) {
				rectF.bottom = points[i].y;
			}
		}
		return rectF;
	}
	
	// Distance from p to the segment v-w
	private double distanceFromPoint(Point p, Point v, Point w) {
		double l2 = ((double) (w.x - v.x) * (w.x - v.x) + (double) (w.y - v.y) * (w.y - v.y));
		// t is p's projection onto line v-w as a fraction of the segment; clamping makes an
		// endpoint nearest when the projection falls outside, e.g. v (0,0), w (10,0), p (15,5)
		// gives t 1.5, clamped to 1, distance about 7.07.
		double t = ((p.x - v.x) * (double) (w.x - v.x) + (p.y - v.y) * (double) (w.y - v.y)) / l2;
		if (t > 1) {
			t = 1;
		} else if (t < 0) {
			t = 0; 
		}
		double x = v.x + t * (w.x - v.x);
		double y = v.y + t * (w.y - v.y);
		return Math.sqrt((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y));
	}
	
	private double distanceFromPoint(Point p, Point[] points) {
		double min = 99999;
		// Every edge of the closed boundary, including the closing edge from the last point to 0.
		for (int i = 1; i < points.length; i++) {
			min = Math.min(distanceFromPoint(p, points[i], points[i - 1]), min);
		}
		min = Math.min(distanceFromPoint(p, points[points.length - 1], points[0]), min);
		return min;
	}
	
	private Point calcPoint1(Point[] points) {
		Point l1 = points[0];
		Point l2 = points[15];
		// x leans toward l1 and y toward l2: l1 (0,30) and l2 (30,0) give (10,10).
		return new Point((2 * l1.x + l2.x) / 3, (l1.y + 2 * l2.y) / 3);
	}
	
	private Point calcPoint2(Point[] points) {
		// Same weighting, between outline points 12 and 13.
		Point r1 = points[12];
		Point r2 = points[13];
		return new Point((2 * r1.x + r2.x) / 3, (r1.y + 2 * r2.y) / 3);
	}

	/**
	 * The left point is appended after index 15 and the right point goes between original points
	 * 12 and 13, giving 0–12, right, 13–15, left; calcPoint2 can read the grown array because
	 * appending leaves 12 and 13 in place.
	 */
	private Point[] improveBoundaries(Point[] points) {
		Point pointLeft = calcPoint1(points);
		Point[] points0 = insertPoint(points, pointLeft, 16);
		Point pointRight = calcPoint2(points0);
		return insertPoint(points0, pointRight, 13);
	}
	
	/**
	 * Returns the line's angle from horizontal in degrees, strictly between 0 and 90 since both
	 * differences are absolute; vertical or horizontal lines give 0, and dx 10, dy 10 gives 45.
	 */
	private double getAngle(Point p1, Point p2) {
		if (p1.x == p2.x) {
			return 0;
		}
		if (p1.y == p2.y) {
			return 0;
		}
		double dy = Math.abs((double) (p1.y - p2.y));
		double dx = Math.abs((double) (p1.x - p2.x));
		return Math.toDegrees(Math.atan2(dy, dx));
	}
	
	private double calcAngle(Point[] points1, Point[] points2) {
		double v1 = getAngle(points1[7], points1[15]);
		double v2 = getAngle(points2[7], points2[15]);
		return v1 - v2;
	}
	
	/**
	 * Takes landmarks 0 to 15 only, shifted by the box's top-left so they match the cut-out
	 * bitmap's pixels.
	 */
	private Point[] createBoundaries(PointF[] p1, float x, float y) {
		Point[] points = new Point[16];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Point(p1[i].x - x, p1[i].y - y);
		}
		return points;
	}
	
	/**
	 * iPos may equal points.length, which appends the point.
	 */
	private Point[] insertPoint(Point[] points, Point point, int iPos) {
		Point[] res = new Point[points.length + 1];
		for (int i = 0; i < iPos; i++) {
			res[i] = points[i];
		}
		res[iPos] = point;
		for (int i = iPos; i < points.length; i++) {
			res[i + 1] = points[i];
		}
		return res;
	}
	
	/**
	 * Example with points A, B, C: move to A, line to mid(A,B), quad with control B to mid(B,C),
	 * line to C, close back to A.
	 */
	private Path createPath(Point[] points) {
		Path path = new Path();
		Point pointPrev = null;
		for (int i = 0; i < points.length; i++) {
			Point point = points[i];
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				// The curve passes through the midpoints and uses each original point as a control
				// point. An empty array leaves pointPrev null at the end.
				float xc = (pointPrev.x + point.x) / 2;
				float yc = (pointPrev.y + point.y) / 2;
				if (i == 1) {
					path.lineTo(xc, yc);
				} else {
					path.quadTo(pointPrev.x, pointPrev.y, xc, yc);
				}
			}
			pointPrev = point;
		}
		path.lineTo(pointPrev.x, pointPrev.y);
		path.close();
		return path;
	}
	
	private Polygon createPolygon(Point[] points) {
	    // Vertices follow array order, the same outline order createPath uses.
	    Polygon.Builder polygonBuilder = Polygon.Builder();
		for (int i = 0; i < points.length; i++) {
			Point point = points[i];
	        polygonBuilder = polygonBuilder.addVertex(point);
		}
	    return polygonBuilder.build();
	}
	
	// Clears pixels outside the polygon and fades alpha within 100px of its edge
	private void cutMask(Bitmap bm, Polygon polygon, Point[] points) {
		// Pixels are visited column by column; the color is read first so the inside branch keeps
		// RGB and rewrites only alpha.
		for (int i = 0; i < bm.getWidth(); i++) {
			for (int j = 0; j < bm.getHeight(); j++) {
				
				// The alpha ramp runs from 0 on the edge to 127 at 50px and is fully opaque from
				// 100px inward. Each pixel costs a polygon test plus one distance per boundary edge.
				boolean contains = polygon.contains(new Point(i, j));
				
				int color = bm.getPixel(i, j);
								
				if (!contains) {
					bm.setPixel(i, j, 0x00000000);
				} else {
					double distance = distanceFromPoint(new Point(i, j), points);
					// Example: distance 25 gives ratio 0.75 and alpha (int)(255 - 191.25) = 63.
					double ratio = 1 - distance / 100.0;
					if (ratio > 0) {
						bm.setPixel(i, j, Color.argb(
								(int)(255 - ratio * 255),
								Color.red(color), Color.green(color), Color.blue(color)));
					} else {
						bm.setPixel(i, j, Color.argb(
								255,
								Color.red(color), Color.green(color), Color.blue(color)));
					}
				}
				
			}
		}
	}
	
}
