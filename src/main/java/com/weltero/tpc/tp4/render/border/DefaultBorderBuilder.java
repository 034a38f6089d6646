/*
 * Draws a rectangular border into a new transparent ARGB bitmap from four corner images and four
 * edge images looked up through the ResourceManager, then derives a mask that marks the enclosed
 * area in cyan. setResources must run first, because it supplies the eight resource ids and the
 * BorderID that assembleBorderMask switches on. assembleBorder loads the images, places each
 * corner at its own size and stretches each edge image across the gap between its two corners. It
 * also keeps the top-left corner in a field that the HELP_DOWN mask cases read. assembleBorderMask
 * copies a border, flood-fills its inside by rows or by columns, then erases every pixel that was
 * not filled.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;

import java.util.Arrays;
import java.util.List;

public final class DefaultBorderBuilder implements BorderAssemblerFactory.BorderBuilder {

    private final ResourceManager resourceManager;

    /**
     * Resource ids passed to ResourceManager.getBitmapFromResource; they are all null until
     * setResources runs.
     */
    private String topLeftId;
    private String topRightId;
    private String bottomRightId;
    private String bottomLeftId;
    private String topLineId;
    private String rightLineId;
    private String bottomLineId;
    private String leftLineId;
    /**
     * Chooses the fill strategy in assembleBorderMask. A switch on a null enum throws
     * NullPointerException, so setResources has to run before a mask is built.
     */
    private BorderID borderID;

    /**
     * Written on each assembleBorder call and read only by the HELP_DOWN cases of
     * assembleBorderMask, so those cases depend on an earlier assembleBorder call on this same
     * instance.
     */
    private Bitmap topLeftCorner = null;

    public DefaultBorderBuilder(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public List<Bitmap> assembleBorder(int width, int height) {
        final long sTime = System.currentTimeMillis();
        // Starts fully transparent, so pixels not covered by a corner or edge image stay at alpha
        // 0, and the mask fill later treats them as inside or outside.
        Bitmap border = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        topLeftCorner = resourceManager.getBitmapFromResource(topLeftId).getBitmap();
        Bitmap topRightCorner = resourceManager.getBitmapFromResource(topRightId).getBitmap();
        Bitmap bottomRightCorner = resourceManager.getBitmapFromResource(bottomRightId).getBitmap();
        Bitmap bottomLeftCorner = resourceManager.getBitmapFromResource(bottomLeftId).getBitmap();

        Bitmap topLine = resourceManager.getBitmapFromResource(topLineId).getBitmap();
        Bitmap rightLine = resourceManager.getBitmapFromResource(rightLineId).getBitmap();
        Bitmap bottomLine = resourceManager.getBitmapFromResource(bottomLineId).getBitmap();
        Bitmap leftLine = resourceManager.getBitmapFromResource(leftLineId).getBitmap();

        assembleBorder(border, topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner,
                topLine, rightLine, bottomLine, leftLine);

        Logger.i("Border %dx%d assemble time: %dms", width, height, System.currentTimeMillis() - sTime);

        // Wrapped as a one-element, fixed-size list to match the BorderBuilder return type.
        return Arrays.asList(border);
    }

    @Override
    public Bitmap assembleBorderMask(Bitmap border) {
        final long sTime = System.currentTimeMillis();
        if (border == null) {
            return null;
        }

        // The fills below paint into a mutable copy, so the border bitmap the caller passed in
        // keeps its pixels.
        Bitmap mask = border.copy(Bitmap.Config.ARGB_8888, true);
        switch (borderID) {
            // Glow borders use threshold 150, so faint glow pixels below alpha 150 count as inside
            // and get filled; the fill only stops at denser pixels.
            case GLOW_L:
            case GLOW_S:
                fillInnerAreaByY(mask, Color.CYAN, 150);
                break;
            case CURSOR_LEFT:
            case CURSOR_LEFT_W_HOLE:
            case CURSOR_RIGHT:
            case CURSOR_RIGHT_W_HOLE:
                fillInnerAreaByY(mask, Color.CYAN, 255);
                break;
            // Top and bottom cursor shapes are filled column by column from the bitmap center
            // instead of row by row.
            case CURSOR_BOTTOM:
            case CURSOR_BOTTOM_W_HOLE:
            case CURSOR_TOP:
            case CURSOR_TOP_W_HOLE:
                int x = border.getWidth() / 2;
                int y = border.getHeight() / 2;
                fillInnerAreaByX(mask, Color.CYAN, 255, new Point(x, y));
                break;
            // Seeds one row below the top-left corner's height at the horizontal center; if
            // topLeftCorner is null, no fill and no clear happen, and the mask is returned as a
            // plain copy of the border.
            case HELP_DOWN:
            case HELP_DOWN_REVERSED:
                if (topLeftCorner != null) {
                    x = mask.getWidth() / 2;
                    y = topLeftCorner.getHeight() + 1;
                    fillInnerAreaByX(mask, Color.CYAN, 255, new Point(x, y));
                }
                break;
            // Every other BorderID gets a row fill from the center that stops only at fully opaque
            // pixels.
            default:
                fillInnerAreaByY(mask, Color.CYAN, 255);
        }

        Logger.i("Border mask %dx%d assemble time: %dms",
                mask.getWidth(), mask.getHeight(), System.currentTimeMillis() - sTime);
        return mask;
    }

    /**
     * Corners keep their own size at the four corners. Each edge image is scaled through
     * drawBitmap with a destination Rect to fill the gap between its two corners, keeping its own
     * thickness across. Example: a 200x100 output with 20x20 corners gives the top edge the rect
     * (20, 0, 180, topLineHeight), 160 pixels wide, and the left edge the rect (0, 20,
     * leftLineWidth, 80).
     */
    private void assembleBorder(Bitmap out, Bitmap topLeftCorner,
                                Bitmap topRightCorner, Bitmap bottomRightCorner,
                                Bitmap bottomLeftCorner, Bitmap lineTop,
                                Bitmap lineRight, Bitmap lineBottom,
                                Bitmap lineLeft) {

        int outWidth = out.getWidth();
        int outHeight = out.getHeight();

        Canvas canvas = new Canvas(out);

        int topRightCornerWidth = topRightCorner.getWidth();
        int topRightCornerHeight = topRightCorner.getHeight();
        int topLeftCornerWidth = topLeftCorner.getWidth();
        int topLeftCornerHeight = topLeftCorner.getHeight();
        int bottomLeftCornerWidth = bottomLeftCorner.getWidth();
        int bottomLeftCornerHeight = bottomLeftCorner.getHeight();
        int bottomRightCornerWidth = bottomRightCorner.getWidth();
        int bottomRightCornerHeight = bottomRightCorner.getHeight();
        int topLineHeight = lineTop.getHeight();
        int bottomLineHeight = lineBottom.getHeight();
        int leftLineWidth = lineLeft.getWidth();
        int rightLineWidth = lineRight.getWidth();

        canvas.drawBitmap(topLeftCorner, 0, 0, null);
        canvas.drawBitmap(topRightCorner, outWidth - topRightCornerWidth, 0, null);
        canvas.drawBitmap(bottomLeftCorner, 0, outHeight - bottomLeftCornerHeight, null);
        canvas.drawBitmap(bottomRightCorner, outWidth - bottomRightCornerWidth,
                outHeight - bottomRightCornerHeight, null);

        int spaceBetweenTopCorners = outWidth - topRightCornerWidth - topLeftCornerWidth;
        // An edge is drawn only where its corners leave a positive gap; when corners meet or
        // overlap it is skipped.
        if (spaceBetweenTopCorners > 0) {
            Rect targetRect = new Rect(topLeftCornerWidth, 0,
                    topLeftCornerWidth + spaceBetweenTopCorners, topLineHeight);
            canvas.drawBitmap(lineTop, null, targetRect, null);
        }

        int spaceBetweenBottomCorners = outWidth - bottomRightCornerWidth - bottomLeftCornerWidth;
        if (spaceBetweenBottomCorners > 0) {
            Rect targetRect = new Rect(bottomLeftCornerWidth, outHeight - bottomLineHeight,
                    bottomLeftCornerWidth + spaceBetweenBottomCorners, outHeight);
            canvas.drawBitmap(lineBottom, null, targetRect, null);
        }

        // Vertical gaps use the heights of the corners on that same side, so each side line starts
        // and ends flush with its own corners even when the sides differ.
        int spaceBetweenLeftCorners = outHeight - topLeftCornerHeight - bottomLeftCornerHeight;
        if (spaceBetweenLeftCorners > 0) {
            Rect targetRect = new Rect(0, topLeftCornerHeight,
                    leftLineWidth, topLeftCornerHeight + spaceBetweenLeftCorners);
            canvas.drawBitmap(lineLeft, null, targetRect, null);
        }

        int spaceBetweenRightCorners = outHeight - topRightCornerHeight - bottomRightCornerHeight;
        if (spaceBetweenRightCorners > 0) {
            Rect targetRect = new Rect(outWidth - rightLineWidth, topRightCornerHeight,
                    outWidth, topRightCornerHeight + spaceBetweenRightCorners);
            canvas.drawBitmap(lineRight, null, targetRect, null);
        }
    }

    // Fills the inside of the border row by row, going down from the center and then up,
    // stopping at pixels whose alpha reaches the threshold.
    private void fillInnerAreaByY(Bitmap mask, final int fc, int alpha) {
        boolean increaseY = true;

        int maskW = mask.getWidth();
        int maskH = mask.getHeight();
        int x = maskW / 2;
        int y = maskH / 2;

        // When the center pixel is fully opaque, the method returns before clear, and the mask
        // stays an exact copy of the border.
        if (Color.alpha(mask.getPixel(x, y)) == 255) {
            return;
        }

        // Trace on a 100x80 mask: the downward pass fills rows 40, 41 and onward until the pixel
        // in column 50 reaches the threshold. The upward pass then restarts at row 39 and stops at
        // the first such pixel above.
        while (y >= 0 && y < maskH) {
            // Only the center column is tested here. The first hit turns the pass upward, and the
            // second hit ends it.
            if (Color.alpha(mask.getPixel(x, y)) >= alpha) {
                if (!increaseY) {
                    break;
                }

                increaseY = false;
                // Restarting just above the starting row means row maskH/2 is not filled twice.
                y = maskH / 2 - 1;
            }

            // Each row spreads left from the center column and right from the next column,
            // stopping at the first pixel at or above the threshold, so pixels beyond the border
            // on that row are never reached.
            for (int dx = x; dx >= 0; dx--) {
                if (Color.alpha(mask.getPixel(dx, y)) < alpha) {
                    mask.setPixel(dx, y, fc);
                } else {
                    break;
                }
            }

            for (int dx = x + 1; dx < maskW; dx++) {
                if (Color.alpha(mask.getPixel(dx, y)) < alpha) {
                    mask.setPixel(dx, y, fc);
                } else {
                    break;
                }
            }

            y = increaseY ? y + 1 : y - 1;
        }

        // Turns the copied border pixels, and everything outside the filled spans, transparent.
        clear(mask, fc);
    }

    // Makes every pixel that is not the fill color transparent.
    private void clear(Bitmap mask, int fc) {
        int w = mask.getWidth();
        int h = mask.getHeight();

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int color = mask.getPixel(x, y);
                // The match is on the whole ARGB value, so a border pixel that is already opaque
                // cyan is kept as well.
                if (color != fc) {
                    mask.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
    }

    // Fills the inside of the border column by column, going right from the start point and then
    // left from the center, stopping at pixels whose alpha reaches the threshold.
    private void fillInnerAreaByX(Bitmap mask, final int fc, int alpha, Point p) {
        boolean increaseX = true;

        int maskW = mask.getWidth();
        int maskH = mask.getHeight();
        int x = p.x;
        int y = p.y;

        // Same early return as the row fill: an opaque start pixel leaves the mask as an unchanged
        // copy.
        if (Color.alpha(mask.getPixel(x, y)) == 255) {
            return;
        }

        while (x >= 0 && x < maskW) {
            if (Color.alpha(mask.getPixel(x, y)) >= alpha) {
                if (!increaseX) {
                    break;
                }

                increaseX = false;
                // The leftward pass restarts at the bitmap's center column minus one, not at p.x.
                // Every caller passes the center column as p.x, so the two passes meet.
                x = maskW / 2 - 1;
            }

            // Each column spreads up from p.y and down from the row below it, stopping at the
            // first pixel whose alpha reaches the threshold.
            for (int dy = y; dy >= 0; dy--) {
                if (Color.alpha(mask.getPixel(x, dy)) < alpha) {
                    mask.setPixel(x, dy, fc);
                } else {
                    break;
                }
            }

            for (int dy = y + 1; dy < maskH; dy++) {
                if (Color.alpha(mask.getPixel(x, dy)) < alpha) {
                    mask.setPixel(x, dy, fc);
                } else {
                    break;
                }
            }

            x = increaseX ? x + 1 : x - 1;
        }

        clear(mask, fc);
    }

    /**
     * Only stores ids; the bitmaps are loaded by the next assembleBorder call, so new resources
     * take effect on the next border built.
     */
    public void setResources(String topLeftId, String topRightId, String bottomRightId, String bottomLeftId,
                             String topLineId, String rightLineId, String bottomLineId, String leftLineId,
                             BorderID borderID) {
        this.topLeftId = topLeftId;
        this.topRightId = topRightId;
        this.bottomRightId = bottomRightId;
        this.bottomLeftId = bottomLeftId;
        this.topLineId = topLineId;
        this.rightLineId = rightLineId;
        this.bottomLineId = bottomLineId;
        this.leftLineId = leftLineId;
        this.borderID = borderID;
    }

}
