/*
 * Draws a crosshairs or gunsight cursor bitmap, tinted with the button's cursor color, or in
 * grayscale when disabled. Unlike the other renderers, it scales by high minus low rather than by
 * the inclusive count, and it insets 3 pixels horizontally and 2 vertically. setResource must name
 * the bitmap before use.
 */
package com.weltero.tpc.tp4.render.cursor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

/**
 * Cursor renderer for crosshair and gunsight cursors
 */
public final class CrosshairCursorRenderer implements CursorRendererFactory.CursorRenderer {

    private final ResourceManager resourceManager;
    private String crossRes;

    public CrosshairCursorRenderer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void render(Canvas canvas, ButtonModel buttonModel, float value1, float value2) {
        int tcWidth = buttonModel.getWidth();
        int tcHeight = buttonModel.getHeight();

        if (buttonModel.isDisabled()) {
            paint.setColorFilter(ResourceManager.GRAY_SCALE_FILTER);
        } else {
            int cursorColor = buttonModel.getCursorColor();
            paint.setColorFilter(this.resourceManager.getColorFilter(cursorColor));
        }

        // Span of the range, not the count: low 0, high 10 gives 10.
        float distinctValue = buttonModel.getRangeHigh() - buttonModel.getRangeLow();

        Bitmap ccBitmap = getCrosshairBitmap();

        float x1 = 0;
        float x2 = 0;

        // Example: width 100, bitmap 20, span 10, value1 10 gives 80, which the clamp below pulls
        // back to 77. A zero span uses the values unscaled instead of dividing by zero.
        if (distinctValue != 0) {
            x1 = (tcWidth - ccBitmap.getWidth()) * value1 / distinctValue;
            x2 = (tcHeight - ccBitmap.getHeight()) * value2 / distinctValue;
        } else {
            x1 = (tcWidth - ccBitmap.getWidth()) * value1;
            x2 = (tcHeight - ccBitmap.getHeight()) * value2;
        }

        if (buttonModel.isRangeInvert()) {
            x1 = tcWidth - (ccBitmap.getWidth() + x1);
        }
        if (buttonModel.isRangeAuxInvert()) {
            x2 = tcHeight - (ccBitmap.getHeight() + x2);
        }

        // Horizontal inset is 3 pixels and vertical is 2. The upper clamps run last and win when
        // the area is too small.
        if (x1 < 3) {
            x1 = 3;
        }
        if (x2 < 2) {
            x2 = 2;
        }
        if (x1 > tcWidth - ccBitmap.getWidth() - 3) {
            x1 = tcWidth - ccBitmap.getWidth() - 3;
        }
        if (x2 > tcHeight - ccBitmap.getHeight() - 2) {
            x2 = tcHeight - ccBitmap.getHeight() - 2;
        }
        canvas.drawBitmap(ccBitmap, x1, x2, paint);
    }

    @Override
    public int getCursorHeight() {
        return this.getCrosshairBitmap().getHeight();
    }

    @Override
    public int getCursorWidth() {
        return this.getCrosshairBitmap().getWidth();
    }

    /**
     * Resolved by name on every call.
     */
    public Bitmap getCrosshairBitmap() {
        return this.resourceManager.getBitmapFromResource(this.crossRes).getBitmap();
    }

    public void setResource(String res) {
        this.crossRes = res;
    }
}
