/*
 * Renders a square preview bitmap of a collage layout. It draws a nine-patch drop shadow, then a
 * top-to-bottom background gradient, then short shadow bands beside each layout line, and finally
 * the lines and an outer frame in the frame color. Line endpoints are read as fractions of the
 * drawn contour, so one layout scales to any icon size. The constructor loads the shadow drawable
 * and builds the gradients once. drawBitmap reuses them, along with the two Rect fields, on every
 * call and changes their bounds each time.
 */
package com.zentenia.views.collage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import com.smsbackupandroid.lib.R;

import java.util.ArrayList;

public class ClassicLayoutIcon {
    
    /**
     * Kept so that colors can be looked up both in initGraphics and on each drawBitmap call.
     */
    private Context context = null;

    private Paint paint = new Paint();

    private GradientDrawable backgroundGradient = null;

    private GradientDrawable shadowGradientH = null;

    private GradientDrawable shadowGradientVL = null;

    private GradientDrawable shadowGradientVR = null;
    
    /**
     * Source of the lines to draw. When it is null, only the shadow, the background, the top
     * shadow band and the outer frame are drawn.
     */
    private DipticClassicLayout dipticLayout = null;
    
    /**
     * Scratch rectangle reused for every drawable's bounds. Each step overwrites all four edges
     * before calling setBounds.
     */
    private Rect gradientBounds = new Rect();
    
    private Rect npdBounds = new Rect();
    
    /**
     * Shadow art whose own padding decides how far it reaches beyond the icon contour.
     */
    private NinePatchDrawable npd = null;

    
    public ClassicLayoutIcon(Context ctx, DipticClassicLayout layout) {
        
        context = ctx;
        dipticLayout = layout;
        // The cast requires collage_shadow to resolve to a nine-patch; any other drawable type
        // throws ClassCastException here.
        npd = (NinePatchDrawable)ctx.getResources().getDrawable(R.drawable.collage_shadow);
        
        // Must come after context is assigned, because initGraphics reads every gradient color
        // through context.
        initGraphics();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public Bitmap drawBitmap(int width, int height) {
        
        // The bitmap is a square with the larger requested side. The width x height contour is
        // centered inside it with a margin of one eighth of that side.
        int size = Math.max(width, height);
        // Create the bitmap:
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        
        float offsetX, offsetY, w, h;

        // Example: width 100 and height 200 give size 200, offsetY 25, offsetX 25 + 50 = 75, w 50
        // and h 150, so the contour spans x 75 to 125 and is centered. Both divisions are integer
        // divisions done before widening to float.
        if (width < height) {
            // Vertical contour:
            offsetX = size / 8 + Math.abs((height - width) / 2);
            offsetY = size / 8;
            
            w = width - offsetY * 2;
            h = height - offsetY * 2;
        } 
        else {
            // Horisontal contour:
            offsetX = size / 8;
            offsetY = size / 8 + Math.abs((height - width) / 2);
            
            w = width - offsetX * 2;
            h = height - offsetX * 2;
        }

        Canvas c = new Canvas(bitmap);
        
        // Integer division: a size of 200 gives a 5 px stroke, and any size under 40 gives 0,
        // which Android draws as a hairline.
        float frameWidth = size / 40;
        
        // The background is inset by one pixel at the left and top only.
        gradientBounds.left   = (int)offsetX + 1;
        gradientBounds.top    = (int)offsetY + 1;
        gradientBounds.right  = (int)(offsetX + w);
        gradientBounds.bottom = (int)(offsetY + h);
        
        // getPadding writes the nine-patch's padding into npdBounds. The next four lines grow the
        // background rectangle outward by that padding, so the shadow surrounds the background.
        npd.getPadding(npdBounds);
        npdBounds.left   = gradientBounds.left - npdBounds.left;
        npdBounds.top    = gradientBounds.top - npdBounds.top;
        npdBounds.right  = gradientBounds.right + npdBounds.right;
        npdBounds.bottom = gradientBounds.bottom + npdBounds.bottom;
        npd.setBounds(npdBounds);
        npd.draw(c);
        
        
        // Drawn after the shadow so that it covers the nine-patch's inner area.
        backgroundGradient.setBounds(gradientBounds);
        backgroundGradient.draw(c);
        
        // A band two frame widths tall along the top edge of the contour, in the horizontal shadow
        // gradient.
        gradientBounds.left   = (int)offsetX;
        gradientBounds.top    = (int)offsetY;
        gradientBounds.right  = (int)(offsetX + w);
        gradientBounds.bottom = (int)(offsetY + 2 * frameWidth);
        shadowGradientH.setBounds(gradientBounds);
        shadowGradientH.draw(c);
        
        // Draw lines:
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(frameWidth);
        // Two passes are made: every shadow first, then every line, so no shadow band is painted
        // over a line drawn earlier.
        if(null != dipticLayout) {
            ArrayList<ClassicLayoutLine> lines = dipticLayout.getLines();
            int nlines = lines.size();
            for(int i=0; i<nlines; ++i) {
                ClassicLayoutLine l = lines.get(i);
                // Draw gradients around the line:
                if(ClassicLayoutLine.DIRC_HORIZONTAL == l.getRule()) {
                    // Draw horizontal line shadow:
                    gradientBounds.left   = (int)(offsetX + l.getFirstPoint().x * w);
                    gradientBounds.top    = (int)(offsetY + l.getFirstPoint().y * h);
                    gradientBounds.right  = (int)(offsetX + l.getLastPoint().x * w);
                    gradientBounds.bottom = (int)(offsetY + l.getLastPoint().y * h + 2 * frameWidth);
                    shadowGradientH.setBounds(gradientBounds);
                    shadowGradientH.draw(c);
                }
                else {
                    // Draw left shadow:
                    gradientBounds.left   = (int)(offsetX + l.getFirstPoint().x * w - 2 * frameWidth);
                    gradientBounds.top    = (int)(offsetY + l.getFirstPoint().y * h);
                    gradientBounds.right  = (int)(offsetX + l.getLastPoint().x * w + frameWidth);
                    gradientBounds.bottom = (int)(offsetY + l.getLastPoint().y * h);
                    shadowGradientVL.setBounds(gradientBounds);
                    shadowGradientVL.draw(c);
                    // Draw right shadow:
                    gradientBounds.left   = (int)(offsetX + l.getFirstPoint().x * w);
                    gradientBounds.top    = (int)(offsetY + l.getFirstPoint().y * h);
                    gradientBounds.right  = (int)(offsetX + l.getLastPoint().x * w + 2 * frameWidth);
                    gradientBounds.bottom = (int)(offsetY + l.getLastPoint().y * h);
                    shadowGradientVR.setBounds(gradientBounds);
                    shadowGradientVR.draw(c);
                }
                
            }
            for(int i=0; i<nlines; ++i) {
                ClassicLayoutLine l = lines.get(i);
                // Draw line:
                paint.setColor(context.getResources().getColor(R.color.diptic_frame));
                c.drawLine(offsetX + l.getFirstPoint().x * w, 
                           offsetY + l.getFirstPoint().y * h, 
                           offsetX + l.getLastPoint().x * w, 
                           offsetY + l.getLastPoint().y * h, 
                           paint);
            }
        } 
        // The outer frame is drawn last with the same stroke paint, so it sits over any shadow
        // touching the contour edge. Style, flags and width are set before the null check, so they
        // apply even without a layout.
        paint.setColor(context.getResources().getColor(R.color.diptic_frame));
        c.drawRect(offsetX, offsetY, offsetX + w, offsetY + h, paint);
        
        return bitmap;
    }

    private void initGraphics() {
        // Background fades from the top color to the bottom color.
        backgroundGradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {context.getResources().getColor(R.color.layout_icon_top),
                           context.getResources().getColor(R.color.layout_icon_bottom)});
        backgroundGradient.setShape(GradientDrawable.RECTANGLE);
        
        shadowGradientH = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {context.getResources().getColor(R.color.layout_icon_gs),
                           context.getResources().getColor(R.color.layout_icon_ge)});
        shadowGradientH.setShape(GradientDrawable.RECTANGLE);
        
        // The right and left bands share the same start and end colors with mirrored orientations.
        // Each band therefore starts its gradient on the side nearest the line and fades away from
        // it.
        shadowGradientVR = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, 
                new int[] {context.getResources().getColor(R.color.layout_icon_gs),
                           context.getResources().getColor(R.color.layout_icon_ge)});
        shadowGradientVR.setShape(GradientDrawable.RECTANGLE);
        
        shadowGradientVL = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, 
                new int[] {context.getResources().getColor(R.color.layout_icon_gs),
                           context.getResources().getColor(R.color.layout_icon_ge)});
        shadowGradientVL.setShape(GradientDrawable.RECTANGLE);
    }
}
