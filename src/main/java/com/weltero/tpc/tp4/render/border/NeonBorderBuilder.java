/*
 * Builds a two-layer neon border from sixteen bitmaps held by a ResourceManager: four corners and
 * four edges for a stroke layer, plus matching alpha pieces for a second layer. setResources must
 * run first to store the resource ids and the BorderID. assembleBorder then fetches every piece,
 * places the corners at the bitmap corners, stretches the edges between them, and returns the
 * alpha layer and the stroke layer. For two BorderID values, each stroke piece is first cleared
 * wherever its alpha piece is fully transparent. assembleBorderMask takes a border image and
 * returns a copy in which only the region enclosed by the border, reached from the centre, keeps a
 * fill colour.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.utils.Logger;

import java.util.ArrayList;

/**
 * Instances keep the resource ids and style between calls, so one builder yields the same border
 * at any size until setResources is called again.
 */
public final class NeonBorderBuilder implements BorderAssemblerFactory.BorderBuilder {
    private final ResourceManager resourceManager;
    private String topLeftId;
    private String topRightId;
    private String bottomRightId;
    private String bottomLeftId;
    private String topLineId;
    private String rightLineId;
    private String bottomLineId;
    private String leftLineId;
    private String topAlphaId;
    private String topRightAlphaId;
    private String rightAlphaId;
    private String bottomRightAlphaId;
    private String bottomAlphaId;
    private String bottomLeftAlphaId;
    private String leftAlphaId;
    private String topLeftAlphaId;
    /**
     * Selects whether clearBorder trims stroke pieces; a switch on a null enum throws
     * NullPointerException, so this must be set before assembleBorder runs.
     */
    private BorderID borderID;

    public NeonBorderBuilder(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public ArrayList<Bitmap> assembleBorder(int w, int h) {
        long startTime = System.currentTimeMillis();

        // Target for the alpha layer; each alpha piece is drawn onto it at its final position and
        // size.
        Bitmap borderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Bitmap topLeft = resourceManager.getBitmapFromResource(topLeftId).getBitmap();
        Bitmap topRight = resourceManager.getBitmapFromResource(topRightId).getBitmap();
        Bitmap bottomRight = resourceManager.getBitmapFromResource(bottomRightId).getBitmap();
        Bitmap bottomLeft = resourceManager.getBitmapFromResource(bottomLeftId).getBitmap();

        Bitmap top = resourceManager.getBitmapFromResource(topLineId).getBitmap();
        Bitmap right = resourceManager.getBitmapFromResource(rightLineId).getBitmap();
        Bitmap bottom = resourceManager.getBitmapFromResource(bottomLineId).getBitmap();
        Bitmap left = resourceManager.getBitmapFromResource(leftLineId).getBitmap();

        Bitmap topAlpha = resourceManager.getBitmapFromResource(topAlphaId).getBitmap();
        Bitmap topRightAlpha = resourceManager.getBitmapFromResource(topRightAlphaId).getBitmap();
        Bitmap rightAlpha = resourceManager.getBitmapFromResource(rightAlphaId).getBitmap();
        Bitmap bottomRightAlpha = resourceManager.getBitmapFromResource(bottomRightAlphaId).getBitmap();
        Bitmap bottomAlpha = resourceManager.getBitmapFromResource(bottomAlphaId).getBitmap();
        Bitmap bottomLeftAlpha = resourceManager.getBitmapFromResource(bottomLeftAlphaId).getBitmap();
        Bitmap leftAlpha = resourceManager.getBitmapFromResource(leftAlphaId).getBitmap();
        Bitmap topLeftAlpha = resourceManager.getBitmapFromResource(topLeftAlphaId).getBitmap();

        // Returns a two-element list: index 0 is borderBitmap carrying the alpha pieces, index 1
        // the stroke layer of the same size.
        ArrayList<Bitmap> retValue = assembleBorder(borderBitmap, topLeft, topRight, bottomRight, bottomLeft, top,
            right, bottom, left, topAlpha, topRightAlpha, rightAlpha, bottomRightAlpha, bottomAlpha, bottomLeftAlpha,
            leftAlpha, topLeftAlpha);

        Logger.i("Border %dx%d assemble time: %dms", w, h, (System.currentTimeMillis() - startTime));

        return retValue;
    }

    private ArrayList<Bitmap> assembleBorder(Bitmap outBitmap, Bitmap topLeft, Bitmap topRight, Bitmap bottomRight,
            Bitmap bottomLeft, Bitmap top, Bitmap right, Bitmap bottom, Bitmap left, Bitmap topAlpha,
            Bitmap topRightAlpha, Bitmap rightAlpha, Bitmap bottomRightAlpha, Bitmap bottomAlpha, Bitmap bottomLeftAlpha,
            Bitmap leftAlpha, Bitmap topLeftAlpha) {
        int w = outBitmap.getWidth();
        int h = outBitmap.getHeight();
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();

        ArrayList<Bitmap> retValue = new ArrayList<>();

        int topRightWidth = topRight.getWidth();
        int topRightHeight = topRight.getHeight();
        int topLeftWidth = topLeft.getWidth();
        int topLeftHeight = topLeft.getHeight();
        int bottomLeftWidth = bottomLeft.getWidth();
        int bottomLeftHeight = bottomLeft.getHeight();
        int bottomRightWidth = bottomRight.getWidth();
        int bottomRightHeight = bottomRight.getHeight();
        int topHeight = top.getHeight();
        int bottomHeight = bottom.getHeight();
        int leftWidth = left.getWidth();
        int rightWidth = right.getWidth();

        // Second layer of the same size receives the stroke pieces, so both returned bitmaps line
        // up pixel for pixel.
        Bitmap strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas strokeCanvas = new Canvas(strokeBitmap);

        // Every piece follows the same order: draw the alpha piece, trim the stroke piece against
        // it, then draw the trimmed stroke piece at the same spot. clearBorder writes into the
        // fetched stroke bitmap itself, so that bitmap must be mutable and at least as large as
        // its alpha piece.
        canvas.drawBitmap(topLeftAlpha, 0, 0, paint);
        clearBorder(topLeftAlpha, topLeft);
        strokeCanvas.drawBitmap(topLeft, 0, 0, paint);

        // Right-hand pieces are placed by subtracting their own width from w, so a 300-wide border
        // with a 40-wide corner puts that corner at x=260.
        canvas.drawBitmap(topRightAlpha, w - topRightWidth, 0, paint);
        clearBorder(topRightAlpha, topRight);
        strokeCanvas.drawBitmap(topRight, w - topRightWidth, 0, paint);

        canvas.drawBitmap(bottomLeftAlpha, 0, h - bottomLeftHeight, paint);
        clearBorder(bottomLeftAlpha, bottomLeft);
        strokeCanvas.drawBitmap(bottomLeft, 0, h - bottomLeftHeight, paint);

        canvas.drawBitmap(bottomRightAlpha, w - bottomRightWidth, h - bottomRightHeight, paint);
        clearBorder(bottomRightAlpha, bottomRight);
        strokeCanvas.drawBitmap(bottomRight, w - bottomRightWidth, h - bottomRightHeight, paint);

        // Edge length left between the two corners; with w=300 and both top corners 40 wide,
        // dw=220 and the top edge fills Rect(40, 0, 260, topHeight). When the corners meet or
        // overlap, dw is 0 or less and the edge is skipped.
        int dw = w - topRightWidth - topLeftWidth;

        if (dw > 0) {
            Rect dstRect = new Rect(topLeftWidth, 0, (topLeftWidth + dw), topHeight);
            // A null source rect scales the whole piece into dstRect, so the edge is stretched
            // along its length while keeping its own thickness.
            canvas.drawBitmap(topAlpha, null, dstRect, null);
            clearBorder(topAlpha, top);
            strokeCanvas.drawBitmap(top, null, dstRect, null);
        }

        dw = w - bottomRightWidth - bottomLeftWidth;

        if (dw > 0) {
            // The bottom edge sits flush with h and spans from the bottom-left corner's right side
            // to the bottom-right corner's left side.
            Rect dstRect = new Rect(bottomLeftWidth, h - bottomHeight, (bottomLeftWidth + dw), h);
            canvas.drawBitmap(bottomAlpha, null, dstRect, null);
            clearBorder(bottomAlpha, bottom);
            strokeCanvas.drawBitmap(bottom, null, dstRect, null);
        }

        // Vertical edges use corner heights instead: the left edge runs from below the top-left
        // corner to above the bottom-left one, and the right edge does the same with the right
        // corners.
        int dh = h - topLeftHeight - bottomLeftHeight;

        if (dh > 0) {
            Rect dstRect = new Rect(0, topLeftHeight, leftWidth, (topLeftHeight + dh));
            canvas.drawBitmap(leftAlpha, null, dstRect, null);
            clearBorder(leftAlpha, left);
            strokeCanvas.drawBitmap(left, null, dstRect, null);
        }

        dh = h - topRightHeight - bottomRightHeight;

        if (dh > 0) {
            Rect dstRect = new Rect(w - rightWidth, topRightHeight, w, (topRightHeight + dh));
            canvas.drawBitmap(rightAlpha, null, dstRect, null);
            clearBorder(rightAlpha, right);
            strokeCanvas.drawBitmap(right, null, dstRect, null);
        }

        retValue.add(outBitmap);
        retValue.add(strokeBitmap);

        return retValue;
    }

    // For the NEON_ACTIVE_F styles, clears the pixels of borderBitmap where the alpha element is fully transparent.
    private void clearBorder(Bitmap earlyDrawedElement, Bitmap borderBitmap) {
        // Any other BorderID leaves the stroke piece untouched.
        switch(borderID) {
            case NEON_ACTIVE_F:
            case NEON_ACTIVE_F_L:
                // Coordinates are in the alpha piece's own unscaled space, so edge pieces are
                // trimmed before they are stretched into place.
                for(int i = 0; i < earlyDrawedElement.getWidth(); i++) {
                    for(int j = 0; j < earlyDrawedElement.getHeight(); j++) {
                        if(Color.alpha(earlyDrawedElement.getPixel(i, j)) == 0) {
                            borderBitmap.setPixel(i, j, 0);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public Bitmap assembleBorderMask(Bitmap borderBitmap) {
        long startTime = System.currentTimeMillis();

        Bitmap borderMaskBitmap = null;

        if(borderBitmap != null) {
            // Works on a new mutable copy, so the caller's border bitmap is left unchanged.
            borderMaskBitmap = borderBitmap.copy(Bitmap.Config.ARGB_8888, true);

            // After filling, only the enclosed interior keeps the fill colour; the border pixels
            // themselves end up cleared, so the mask covers what lies inside the frame.
            fillInnerArea(borderMaskBitmap, 0xFF00FFFF);

            Logger.i("Border mask %dx%d assemble time: %dms", borderMaskBitmap.getWidth(), borderMaskBitmap.getHeight(), (System.currentTimeMillis() - startTime));
        }
        return borderMaskBitmap;
    }

    // Fills the area inside the border with the given color, scanning rows from the center downwards and then
    // upwards until an opaque border pixel is hit; every other pixel is cleared afterwards.
    private void fillInnerArea(Bitmap borderBitmap, int color) {
        int sizeX = borderBitmap.getWidth();
        int sizeY = borderBitmap.getHeight();
        // The scan column is fixed at the horizontal centre; for a 100x60 bitmap it is x=50 and
        // the walk starts at row 30.
        int i = sizeX / 2;
        int j = sizeY / 2;
        boolean increment = true;

        // The walk starts at the centre row and goes down. The first row whose centre pixel has
        // alpha above 200, or the bottom edge, is not filled and turns the walk upward from the
        // row just above centre. A second such row ends the scan.
        for(; j >= 0 && (increment || j < sizeY); j = increment ? (j+1) : (j-1)) {
            // The j >= sizeY test comes first so getPixel is never called on the row past the
            // bottom edge.
            if(j >= sizeY || Color.alpha(borderBitmap.getPixel(i, j)) > 200) {
                if(!increment) {
                    break;
                }
                increment = false;
                j = sizeY / 2;
                continue;
            }

            int ik;

            // Fills leftwards from the centre column, stopping at the first pixel with alpha above
            // 200 or after x=0.
            for (ik = i; ik >= 0 && Color.alpha(borderBitmap.getPixel(ik, j)) <= 200; --ik) {
                borderBitmap.setPixel(ik, j, color);
            }

            // Starts at i+1 because pixel i was just set to the opaque fill colour, which would
            // stop this loop at once.
            for (ik = i + 1; ik < sizeX && Color.alpha(borderBitmap.getPixel(ik, j)) <= 200; ++ik) {
                borderBitmap.setPixel(ik, j, color);
            }
        }

        // Any pixel not exactly equal to the fill colour becomes fully transparent, including the
        // border itself and any inner pixels the row scan never reached.
        for(int x = 0; x < sizeX; x++) {
            for(int y = 0; y < sizeY; y++) {
                int pixel = borderBitmap.getPixel(x, y);
                if(pixel != color) {
                    borderBitmap.setPixel(x, y, 0);
                }
            }
        }
    }

    public void setResources(String topAlphaId, String topRightAlphaId, String rightAlphaId, String bottomRightAlphaId,
            String bottomAlphaId, String bottomLeftAlphaId, String leftAlphaId, String topLeftAlphaId,
            String topLineId, String topRightId, String rightLineId, String bottomRightId, String bottomLineId,
            String bottomLeftId, String leftLineId, String topLeftId, BorderID borderID) {
        // Parameters come in two groups, each clockwise from the top: the eight alpha pieces, then
        // the eight stroke pieces with edges and corners interleaved, so callers must follow this
        // order rather than the field order.
        this.topAlphaId = topAlphaId;
        this.topRightAlphaId = topRightAlphaId;
        this.rightAlphaId = rightAlphaId;
        this.bottomRightAlphaId = bottomRightAlphaId;
        this.bottomAlphaId = bottomAlphaId;
        this.bottomLeftAlphaId = bottomLeftAlphaId;
        this.leftAlphaId = leftAlphaId;
        this.topLeftAlphaId = topLeftAlphaId;

        this.topLineId = topLineId;
        this.topRightId = topRightId;
        this.rightLineId = rightLineId;
        this.bottomRightId = bottomRightId;
        this.bottomLineId = bottomLineId;
        this.bottomLeftId = bottomLeftId;
        this.leftLineId = leftLineId;
        this.topLeftId = topLeftId;

        this.borderID = borderID;
    }

}
