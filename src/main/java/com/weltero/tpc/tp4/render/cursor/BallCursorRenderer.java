/*
 * Draws a ball cursor as two stacked bitmaps at the same position: first the "alpha" bitmap,
 * tinted with the button's cursor color, then the ball bitmap tinted white. When the button is
 * disabled, both bitmaps are drawn in grayscale. The position and the reported size both come from
 * the alpha bitmap, scaled over the button's inclusive range and clamped 2 pixels inside the
 * edges. setResources must be called before render.
 */
package com.weltero.tpc.tp4.render.cursor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

/**
 * Cursor renderer for ball shaped cursor
 */
public final class BallCursorRenderer implements CursorRendererFactory.CursorRenderer {

    private final ResourceManager resourceManager;
    private String ballRes;
    private String ballAlphaRes;

    public BallCursorRenderer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void render(Canvas canvas, ButtonModel buttonModel, float value1, float value2) {

        int clientWidth = buttonModel.getWidth();
        int clientHeight = buttonModel.getHeight();

        // The alpha bitmap sets the position, and the ball bitmap is drawn at the same offset
        // without resizing.
        Bitmap ccBitmap = this.getBallAlpha();

        // Inclusive count of values in the range: low 1, high 5 gives 5.
        int distinct = buttonModel.getRangeHigh() - buttonModel.getRangeLow() + 1;

        float x1 = 0;
        float x2 = 0;

        // Example: height 60, bitmap 20, value2 4, distinct 5 gives x2 = 40*4/5 = 32.
        x1 = (clientWidth - ccBitmap.getWidth()) * value1 / distinct;
        x2 = (clientHeight - ccBitmap.getHeight()) * value2 / distinct;

        if (buttonModel.isRangeInvert()) {
            x1 = clientWidth - (ccBitmap.getWidth() + x1);
        }
        if (buttonModel.isRangeAuxInvert()) {
            x2 = clientHeight - (ccBitmap.getHeight() + x2);
        }

        // Keeps the cursor 2 pixels inside each edge. The upper clamp is applied last, so it wins
        // when the area is too small.
        if (x1 < 2) {
            x1 = 2;
        }
        if (x2 < 2) {
            x2 = 2;
        }
        if (x1 > clientWidth - ccBitmap.getWidth() - 2) {
            x1 = clientWidth - ccBitmap.getWidth() - 2;
        }
        if (x2 > clientHeight - ccBitmap.getHeight() - 2) {
            x2 = clientHeight - ccBitmap.getHeight() - 2;
        }

        // In the disabled case, one grayscale filter stays set for both draws.
        if (buttonModel.isDisabled()) {
            paint.setColorFilter(ResourceManager.GRAY_SCALE_FILTER);
            canvas.drawBitmap(ccBitmap, x1, x2, paint);

            ccBitmap = this.getBall();
            canvas.drawBitmap(ccBitmap, x1, x2, paint);
        } else {
            // The cursor color tints only the first layer. The ball layer then gets a white
            // filter, which replaces the tint on the shared paint.
            int cursorColor = buttonModel.getCursorColor();
            paint.setColorFilter(this.resourceManager.getColorFilter(cursorColor));

            canvas.drawBitmap(ccBitmap, x1, x2, paint);

            paint.setColorFilter(this.resourceManager.getColorFilter(Color.WHITE));

            ccBitmap = this.getBall();
            canvas.drawBitmap(ccBitmap, x1, x2, paint);
        }
    }

    @Override
    public int getCursorHeight() {
        // Size comes from the alpha bitmap, the same one that positions the cursor in render.
        return this.getBallAlpha().getHeight();
    }

    @Override
    public int getCursorWidth() {
        return this.getBallAlpha().getWidth();
    }

    public Bitmap getBall() {
        return this.resourceManager.getBitmapFromResource(this.ballRes).getBitmap();
    }

    public Bitmap getBallAlpha() {
        return this.resourceManager.getBitmapFromResource(this.ballAlphaRes).getBitmap();
    }

    /**
     * ballAlphaRes is drawn first and sets the size, and ballRes is drawn on top of it.
     */
    public void setResources(String ballRes, String ballAlphaRes) {
        this.ballRes = ballRes;
        this.ballAlphaRes = ballAlphaRes;
    }
}
