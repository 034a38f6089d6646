/*
 * Draws a border from two top corner images, a stretched top edge and two side edges that run to
 * the bottom of the bitmap, with no bottom edge, and derives a cyan mask of the enclosed area.
 * setResources supplies the five resource ids, and assembleBorder loads them through the
 * ResourceManager and draws into a new transparent bitmap. assembleBorderMask copies that bitmap,
 * fills upward from the bottom row column by column, and clears every other pixel.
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

public final class MenuBottomRoundedBorderBuilder implements BorderAssemblerFactory.BorderBuilder {

    private final ResourceManager resourceManager;

    private String topLeftId;
    private String topRightId;
    private String topLineId;
    private String rightLineId;
    private String leftLineId;

    public MenuBottomRoundedBorderBuilder(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public List<Bitmap> assembleBorder(int width, int height) {
        final long sTime = System.currentTimeMillis();
        Bitmap border = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Bitmap topLeftCorner = resourceManager.getBitmapFromResource(topLeftId).getBitmap();
        Bitmap topRightCorner = resourceManager.getBitmapFromResource(topRightId).getBitmap();
        Bitmap topLine = resourceManager.getBitmapFromResource(topLineId).getBitmap();
        Bitmap rightLine = resourceManager.getBitmapFromResource(rightLineId).getBitmap();
        Bitmap leftLine = resourceManager.getBitmapFromResource(leftLineId).getBitmap();

        assembleBorder(border, topLeftCorner, topRightCorner, topLine, rightLine, leftLine);

        Logger.i("Border %dx%d assemble time: %dms", width, height, System.currentTimeMillis() - sTime);

        return Arrays.asList(border);
    }

    /**
     * Only top corners exist, so each side edge is stretched from the bottom of its corner down to
     * the bottom of the output. Example: a 300x200 output with 24x24 corners gives the top edge
     * the rect (24, 0, 276, topLineHeight) and the right edge the rect (300 - rightLineWidth, 24,
     * 300, 200).
     */
    private void assembleBorder(Bitmap out, Bitmap topLeftCorner,
                                Bitmap topRightCorner, Bitmap lineTop,
                                Bitmap lineRight, Bitmap lineLeft) {

        int outWidth = out.getWidth();
        int outHeight = out.getHeight();

        Canvas canvas = new Canvas(out);

        int topRightCornerWidth = topRightCorner.getWidth();
        int topRightCornerHeight = topRightCorner.getHeight();
        int topLeftCornerWidth = topLeftCorner.getWidth();
        int topLeftCornerHeight = topLeftCorner.getHeight();
        int topLineHeight = lineTop.getHeight();
        int leftLineWidth = lineLeft.getWidth();
        int rightLineWidth = lineRight.getWidth();

        canvas.drawBitmap(topLeftCorner, 0, 0, null);
        canvas.drawBitmap(topRightCorner, outWidth - topRightCornerWidth, 0, null);

        int spaceBetweenTopCorners = outWidth - topRightCornerWidth - topLeftCornerWidth;
        // Skipped when the top corners meet or overlap, leaving no gap to stretch into.
        if (spaceBetweenTopCorners > 0) {
            Rect targetRect = new Rect(topLeftCornerWidth, 0,
                    topLeftCornerWidth + spaceBetweenTopCorners, topLineHeight);
            canvas.drawBitmap(lineTop, null, targetRect, null);
        }

        // Measured from the corner height alone, because no bottom corner takes up space.
        int spaceBetweenLeftCorners = outHeight - topLeftCornerHeight;
        if (spaceBetweenLeftCorners > 0) {
            Rect targetRect = new Rect(0, topLeftCornerHeight,
                    leftLineWidth, topLeftCornerHeight + spaceBetweenLeftCorners);
            canvas.drawBitmap(lineLeft, null, targetRect, null);
        }

        int spaceBetweenRightCorners = outHeight - topRightCornerHeight;
        if (spaceBetweenRightCorners > 0) {
            Rect targetRect = new Rect(outWidth - rightLineWidth, topRightCornerHeight,
                    outWidth, topRightCornerHeight + spaceBetweenRightCorners);
            canvas.drawBitmap(lineRight, null, targetRect, null);
        }
    }

    @Override
    public Bitmap assembleBorderMask(Bitmap border) {
        final long sTime = System.currentTimeMillis();
        if (border == null) {
            return null;
        }

        Bitmap mask = border.copy(Bitmap.Config.ARGB_8888, true);
        fillInnerArea(mask, Color.CYAN);

        Logger.i("Border mask %dx%d assemble time: %dms",
                mask.getWidth(), mask.getHeight(), System.currentTimeMillis() - sTime);
        return mask;
    }

    // Fills the inside column by column from the bottom row, going right from the center and then
    // left, stopping at fully opaque pixels; everything else is made transparent afterwards.
    private void fillInnerArea(Bitmap mask, final int fc) {
        // The tests use equality with 255, so any semi-transparent pixel counts as inside and is
        // painted over.
        int alpha = 255;
        boolean increaseX = true;

        int maskW = mask.getWidth();
        int maskH = mask.getHeight();
        int x = maskW / 2;
        // Seeding on the last row starts inside the open bottom. Each column is then filled upward
        // until it meets an opaque pixel, typically from the top edge or a corner.
        int y = maskH - 1;

        // Trace on a 300x200 mask with 4-pixel side edges: columns 150 to 295 are filled going
        // right until column 296 is opaque at row 199. The pass then restarts at column 149 and
        // runs down to column 4, stopping at column 3.
        while (x >= 0 && x < maskW) {
            if (Color.alpha(mask.getPixel(x, y)) == alpha) {
                if (!increaseX) {
                    break;
                }

                increaseX = false;
                x = maskW / 2 - 1;
            }

            for (int dy = y; dy >= 0; dy--) {
                if (Color.alpha(mask.getPixel(x, dy)) != alpha) {
                    mask.setPixel(x, dy, fc);
                } else {
                    break;
                }
            }

            for (int dy = y + 1; dy < maskH; dy++) {
                if (Color.alpha(mask.getPixel(x, dy)) != alpha) {
                    mask.setPixel(x, dy, fc);
                } else {
                    break;
                }
            }

            x = increaseX ? x + 1 : x - 1;
        }

        // The whole ARGB value is compared, so a border pixel that is exactly opaque cyan is kept
        // along with the fill.
        for (int i = 0; i < maskW; i++) {
            for (int j = 0; j < maskH; j++) {
                int color = mask.getPixel(i, j);
                if (color != fc) {
                    mask.setPixel(i, j, Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Parameter order differs from the field order: top line, top right, right line, left line,
     * then top left. Callers must pass the ids in this order.
     */
    public void setResources(String topLineId, String topRightId, String rightLineId,
                             String leftLineId, String topLeftId) {
        this.topLeftId = topLeftId;
        this.topRightId = topRightId;
        this.topLineId = topLineId;
        this.rightLineId = rightLineId;
        this.leftLineId = leftLineId;
    }

}
