/*
 * Builds a menu frame tile that is open at the top: the two bottom corners, a stretched bottom
 * edge and stretched left and right edges are drawn onto one new bitmap, using resource ids that
 * setResources must store before assembleBorder runs. assembleBorderMask then turns a copy of such
 * a tile into a mask where the enclosed interior is opaque cyan and every other pixel, the frame
 * included, is fully transparent.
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

public final class MenuTopRoundedBorderBuilder implements BorderAssemblerFactory.BorderBuilder{
    private final ResourceManager resourceManager;
    /**
     * Resource ids are looked up through resourceManager on every assembleBorder call; they stay
     * null until setResources is called.
     */
    private String bottomRightId;
    private String bottomLeftId;
    private String rightLineId;
    private String bottomLineId;
    private String leftLineId;

    public MenuTopRoundedBorderBuilder(ResourceManager resourceManager){
        this.resourceManager = resourceManager;
    }

    @Override
    public List<Bitmap> assembleBorder(int tileWidth, int  tileHeight){
        long time = System.currentTimeMillis();

        // A new ARGB_8888 bitmap starts fully transparent, so any area no piece covers keeps alpha
        // 0, which is what the mask fill treats as inside.
        Bitmap bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
        Bitmap bottomRightBitmap = resourceManager.getBitmapFromResource(bottomRightId).getBitmap();
        Bitmap bottomLeftBitmap = resourceManager.getBitmapFromResource(bottomLeftId).getBitmap();
        Bitmap rightLineBitmap = resourceManager.getBitmapFromResource(rightLineId).getBitmap();
        Bitmap bottomLineBitmap = resourceManager.getBitmapFromResource(bottomLineId).getBitmap();
        Bitmap leftLineBitmap = resourceManager.getBitmapFromResource(leftLineId).getBitmap();
        assembleBorder(bitmap, bottomRightBitmap, bottomLeftBitmap, rightLineBitmap, bottomLineBitmap, leftLineBitmap);
        Logger.i("Border %dx%d assemble time: %dms", tileWidth, tileHeight, System.currentTimeMillis() - time);
        // Returns a fixed-size list holding just this one tile.
        return Arrays.asList(bitmap);
    }

    private void assembleBorder(Bitmap bitmap, Bitmap bottomRightBitmap, Bitmap bottomLeftBitmap, Bitmap rightLineBitmap, Bitmap bottomLineBitmap, Bitmap leftLineBitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);

        int bottomLeftWidth = bottomLeftBitmap.getWidth();
        int bottomLeftHeight = bottomLeftBitmap.getHeight();
        int bottomRightWidth = bottomRightBitmap.getWidth();
        int bottomRightHeight = bottomRightBitmap.getHeight();
        int bottomLineHeight = bottomLineBitmap.getHeight();
        int leftLineWidth = leftLineBitmap.getWidth();
        int rightLineWidth = rightLineBitmap.getWidth();

        // Corners are drawn at their natural size, anchored to the bottom edge; nothing is drawn
        // along the top, so that side stays open.
        canvas.drawBitmap(bottomLeftBitmap, 0, height - bottomLeftHeight, null);
        canvas.drawBitmap(bottomRightBitmap, width - bottomRightWidth, height - bottomRightHeight, null);

        // This is the space between the corners: a 100-wide tile with two 10-wide corners gives
        // 80, so the bottom edge is stretched into x 10..90 at its own height. When the corners
        // meet or overlap, the edge is skipped.
        int bottomLineWidth = width - bottomRightWidth - bottomLeftWidth;
        if(bottomLineWidth > 0) {
            Rect bottomLineRect = new Rect(bottomLeftWidth, height - bottomLineHeight,
                    bottomLeftWidth + bottomLineWidth, height);
            canvas.drawBitmap(bottomLineBitmap, null, bottomLineRect, null);
        }

        // Each side edge runs from the top down to where its own corner starts, because the two
        // corners may differ in height; for example, a height of 80 minus a 10-high corner gives
        // 70 rows.
        int leftLineHeight = height - bottomLeftHeight;
        if(leftLineHeight > 0) {
            Rect leftLineRect = new Rect(0, 0, leftLineWidth, leftLineHeight);
            canvas.drawBitmap(leftLineBitmap, null, leftLineRect, null);
        }

        int rightLineHeight = height - bottomRightHeight;
        if(rightLineHeight > 0) {
            Rect rightLineRect = new Rect(width - rightLineWidth, 0, width, rightLineHeight);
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
            // Works on a mutable copy, so the caller's border bitmap is not changed.
            borderBitmap = border.copy(Bitmap.Config.ARGB_8888, true);
            // The final pass keeps only pixels exactly equal to this colour, so any border pixel
            // already of this value would also survive in the mask.
            fillInnerArea(borderBitmap, 0xFF00FFFF);
            Logger.i("Border mask %dx%d assemble time: %dms", borderBitmap.getWidth(), borderBitmap.getHeight(), System.currentTimeMillis() - time);
        }
        return borderBitmap;
    }

    /**
     * This is a scanline fill seeded at the centre column. Rows are walked downward from the
     * middle, then upward from just above it, and each row is filled left and right from the
     * centre until a fully opaque pixel; partly transparent pixels count as inside.
     */
    private void fillInnerArea(Bitmap bitmap, int color) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int x = (bitmapWidth) / 2;
        int y = (bitmapHeight) / 2;
        boolean increaseY = true;

        while (true) {
            if(y < 0 || y >= bitmapHeight) {
                break;
            }

            // A fully opaque centre pixel marks the frame. On the downward pass it flips to the
            // upward pass at row bitmapHeight / 2 - 1, and on the upward pass it ends the fill. In
            // an 80-high tile whose first opaque centre pixel below the middle is at row 76, rows
            // 40..75 and then 39..0 get filled.
            int alpha = Color.alpha(bitmap.getPixel(x, y));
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

            // Since this border has no top edge, the upward pass ends only at an opaque centre
            // pixel or once y drops below 0.
            if(increaseY) {
                y++;
            } else {
                y--;
            }
        }

        // Clears everything that was not filled, including the frame itself, to fully transparent,
        // leaving only the interior in the mask.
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
     * The argument order differs from the field order: right, bottom-right, left, bottom,
     * bottom-left. This must run before assembleBorder.
     */
    public void setResources(String borderRight, String borderBottomRight, String borderLeft, String borderBottom, String borderBottomLeft) {
        this.bottomRightId = borderBottomRight;
        this.bottomLeftId = borderBottomLeft;
        this.rightLineId = borderRight;
        this.bottomLineId = borderBottom;
        this.leftLineId = borderLeft;
    }
}
