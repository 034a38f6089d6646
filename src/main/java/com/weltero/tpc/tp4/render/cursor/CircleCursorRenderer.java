/*
 * Draws a single cursor bitmap for the circle, spiral, target and view finder kinds, tinted with
 * the button's cursor color, or in grayscale when the button is disabled. The position on each
 * axis is value1 or value2 scaled over the button's inclusive range, mirrored when the range is
 * inverted and clamped 2 pixels inside the edges. setResource picks the bitmap and must be called
 * before use.
 */
package com.weltero.tpc.tp4.render.cursor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

/**
 * Cursor renderer for circle-like shaped cursors
 * ex. circle, spiral, target, view finder
 */
public final class CircleCursorRenderer implements CursorRendererFactory.CursorRenderer {

    private final ResourceManager resourceManager;
    private String resId;

    public CircleCursorRenderer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void render(Canvas canvas, ButtonModel buttonModel, float value1, float value2) {
        int tcWidth = buttonModel.getWidth();
        int tcHeight = buttonModel.getHeight();

        // The shared static paint gets a fresh filter on every call, because other renderers
        // change it too.
        if (buttonModel.isDisabled()) {
            paint.setColorFilter(ResourceManager.GRAY_SCALE_FILTER);
        } else {
            int cursorColor = buttonModel.getCursorColor();
            paint.setColorFilter(this.resourceManager.getColorFilter(cursorColor));
        }

        // Inclusive count of values in the range: low 0, high 3 gives 4.
        int distinct = buttonModel.getRangeHigh() - buttonModel.getRangeLow() + 1;

        Bitmap ccBitmap = getResBitmap();

        float x1 = 0;
        float x2 = 0;

        // Example: width 50, bitmap 10, value1 3, distinct 4 gives x1 = 40*3/4 = 30.
        x1 = (tcWidth - ccBitmap.getWidth()) * value1 / distinct;
        x2 = (tcHeight - ccBitmap.getHeight()) * value2 / distinct;

        if (buttonModel.isRangeInvert()) {
            x1 = tcWidth - (ccBitmap.getWidth() + x1);
        }
        if (buttonModel.isRangeAuxInvert()) {
            x2 = tcHeight - (ccBitmap.getHeight() + x2);
        }

        // The lower clamps come first and the upper ones last, so the upper bound wins if the area
        // cannot fit the bitmap plus 4 pixels.
        if (x1 < 2) {
            x1 = 2;
        }
        if (x2 < 2) {
            x2 = 2;
        }
        if (x1 > tcWidth - ccBitmap.getWidth() - 2) {
            x1 = tcWidth - ccBitmap.getWidth() - 2;
        }
        if (x2 > tcHeight - ccBitmap.getHeight() - 2) {
            x2 = tcHeight - ccBitmap.getHeight() - 2;
        }
        canvas.drawBitmap(ccBitmap, x1, x2, paint);
    }

    /**
     * Looked up by name on each call, so the getters reflect the most recent setResource.
     */
    public Bitmap getResBitmap() {
        return this.resourceManager.getBitmapFromResource(this.resId).getBitmap();
    }

    @Override
    public int getCursorWidth() {
        return this.getResBitmap().getWidth();
    }

    @Override
    public int getCursorHeight() {
        return this.getResBitmap().getHeight();
    }

    /**
     * Called by the factory each time one of the four circle-like kinds is requested.
     */
    public void setResource(String res) {
        this.resId = res;
    }
}
