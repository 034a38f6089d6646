/*
 * Builds a menu frame tile made of only a left and a right edge, each stretched to the full tile
 * height from resource ids stored by setResources, which has to run before assembleBorder.
 * assembleBorderMask copies such a tile, floods its interior with opaque cyan starting from the
 * top row and working down, then clears every other pixel, the edges included, to transparent.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;

import java.util.Arrays;
import java.util.List;

public final class MenuVerticalBorderBuilder implements BorderAssemblerFactory.BorderBuilder{
    private final ResourceManager resourceManager;
    /**
     * These ids stay null until setResources is called and are resolved again on each
     * assembleBorder call.
     */
    private String rightLineId;
    private String leftLineId;

    public MenuVerticalBorderBuilder(ResourceManager resourceManager){
        this.resourceManager = resourceManager;
    }

    @Override
    public List<Bitmap> assembleBorder(int tileWidth, int  tileHeight){
        long time = System.currentTimeMillis();

        // The new bitmap is transparent, so the gap between the two edges stays at alpha 0 for the
        // mask fill to detect.
        Bitmap bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
        Bitmap rightLineBitmap = resourceManager.getBitmapFromResource(rightLineId).getBitmap();
        Bitmap leftLineBitmap = resourceManager.getBitmapFromResource(leftLineId).getBitmap();
        assembleBorder(bitmap, rightLineBitmap, leftLineBitmap);
        Logger.i("Border %dx%d assemble time: %dms", tileWidth, tileHeight, System.currentTimeMillis() - time);
        // Returns a fixed-size list holding this single tile.
        return Arrays.asList(bitmap);
    }

    private void assembleBorder(Bitmap bitmap, Bitmap rightLineBitmap, Bitmap leftLineBitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);

        int leftLineWidth = leftLineBitmap.getWidth();
        int rightLineWidth = rightLineBitmap.getWidth();


        // Both edges keep their own width and are stretched over every row; for example, a 60-wide
        // tile with an 8-wide right edge draws that edge into x 52..60.
        if(height > 0) {
            Rect leftLineRect = new Rect(0, 0, leftLineWidth, height);
            canvas.drawBitmap(leftLineBitmap, null, leftLineRect, null);
        }

        if(height > 0) {
            Rect rightLineRect = new Rect(width - rightLineWidth, 0, width, height);
            canvas.drawBitmap(rightLineBitmap, null, rightLineRect, null);
        }
    }

    @Override
    public Bitmap assembleBorderMask(Bitmap border) {
        long time = System.currentTimeMillis();
        Bitmap borderBitmap;
        if(border == null) {
            borderBitmap = null;
        } else {
            // Takes a mutable copy, so the passed-in border is not changed.
            borderBitmap = border.copy(Bitmap.Config.ARGB_8888, true);
            fillInnerArea(borderBitmap, 0xFF00FFFF);
            Logger.i("Border mask %dx%d assemble time: %dms", borderBitmap.getWidth(), borderBitmap.getHeight(), System.currentTimeMillis() - time);
        }
        return borderBitmap;
    }

    /**
     * This is a scanline fill down the centre column; each row is filled left and right from the
     * centre until a fully opaque pixel, and partly transparent pixels count as inside.
     */
    private void fillInnerArea(Bitmap bitmap, int color) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int x = (bitmapWidth) / 2;
        // Starting at row 0 lets the downward pass alone reach every row; it stops when y reaches
        // bitmapHeight unless an opaque centre pixel is met first.
        int y = 0;
        boolean increaseY = true;

        while (true) {
            if(y < 0 || y >= bitmapHeight) {
                break;
            }

            int alpha = Color.alpha(bitmap.getPixel(x, y));
            // An opaque centre pixel switches to an upward pass from one row above the middle, and
            // a second opaque one ends the fill; at a height of 50 that pass resumes at row 24.
            if(alpha == 0xFF) {
                if(increaseY) {
                    increaseY = false;
                    y = bitmapHeight / 2 - 1;
                } else {
                    break;
                }
            }

            for(int i = x; i >= 0; i--) {
                alpha = Color.alpha(bitmap.getPixel(i, y));
                if(alpha != 0xFF) {
                    bitmap.setPixel(i, y, color);
                } else {
                    break;
                }
            }

            for(int i = x + 1; i < bitmapWidth; i++) {
                alpha = Color.alpha(bitmap.getPixel(i, y));
                if(alpha != 0xFF) {
                    bitmap.setPixel(i, y, color);
                } else {
                    break;
                }
            }

            if(increaseY) {
                y++;
            } else {
                y--;
            }
        }

        // Every pixel not painted with the fill colour, the edges included, becomes fully
        // transparent.
        for(int i = 0; i < bitmapWidth; i++) {
            for(int j = 0; j < bitmapHeight; j++) {
                int pixel = bitmap.getPixel(i, j);
                if(pixel != color) {
                    bitmap.setPixel(i, j, 0);
                }
            }
        }
    }

    /**
     * The argument order is right then left.
     */
    public void setResources(String borderRight, String borderLeft) {
        this.rightLineId = borderRight;
        this.leftLineId = borderLeft;
    }
}
