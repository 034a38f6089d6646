/*
 * Fills this shader's bitmap with a scaled copy of a source bitmap, then draws a mask bitmap over
 * it with StateRenderer's DST_IN transfer mode.
 */
package com.weltero.tpc.tp4.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weltero.tpc.tp4.render.StateRenderer;

public final class MaskShader extends BitmapSizedShader {

    public MaskShader(BitmapShaderKey key, Bitmap bitmap) {
        super(key, bitmap);
    }

    public void applyMask(BitmapSizedShader srcKey, BitmapSizedShader maskKey, int maskOffsetX, int maskOffsetY,
                          float scaleValue, Canvas canvas, Paint paint) {
        paint.reset();
        paint.setXfermode(StateRenderer.XFERMODE_DST_IN);

        Bitmap dstBitmap = getBitmap();
        // Cleared so pixels from an earlier call don't remain. The caller's canvas is left drawing
        // into this bitmap.
        dstBitmap.eraseColor(Color.TRANSPARENT);

        canvas.setBitmap(dstBitmap);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scaleValue, scaleValue);

        canvas.drawBitmap(srcKey.getBitmap(), 0, 0, null);
        canvas.restore();

        // Drawn after restore, so the mask is not scaled. Offsets (5, 3) put mask pixel (5, 3) at
        // the bitmap's origin.
        canvas.drawBitmap(maskKey.getBitmap(), -maskOffsetX, -maskOffsetY, paint);
    }
}
