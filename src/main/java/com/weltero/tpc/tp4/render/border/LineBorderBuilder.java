/*
 * Draws a plain cyan rectangle outline of a configurable thickness into a new bitmap, and returns
 * as its mask the whole bitmap in cyan. setStrokeWidth sets the thickness used on the next
 * assembleBorder call.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.weltero.tpc.tp4.resource.ResourceManager;

import java.util.Arrays;
import java.util.List;

final class LineBorderBuilder implements BorderAssemblerFactory.BorderBuilder {
    private final ResourceManager resourceManager;

    private int strokeWidth;
    private Paint paint = new Paint();

    public LineBorderBuilder(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        paint.setColor(Color.CYAN);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public List<Bitmap> assembleBorder(int width, int height) {
        Bitmap border = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The lines lie on the bitmap edges and the stroke is centered on them, so half of it
        // falls outside. Doubling leaves a visible band of strokeWidth pixels; for example, 3
        // gives a 6-pixel stroke with 3 pixels inside.
        paint.setStrokeWidth(strokeWidth * 2);
        Canvas canvas = new Canvas(border);
        drawLine(canvas, 0, 0, width, 0);
        drawLine(canvas, width, 0, width, height);
        drawLine(canvas, width, height, 0, height);
        drawLine(canvas, 0, height, 0, 0);

        return Arrays.asList(border);
    }

    private void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    @Override
    public Bitmap assembleBorderMask(Bitmap border) {
        Bitmap mask = border.copy(Bitmap.Config.ARGB_8888, true);
        // Every pixel becomes opaque cyan, so the mask covers the full area, the outline included.
        mask.eraseColor(Color.CYAN);

        return mask;
    }
}
