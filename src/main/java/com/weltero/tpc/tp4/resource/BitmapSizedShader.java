/*
 * Wraps a bitmap in a shader that repeats it along both axes and records its key, its pixel size
 * and a drawing flag. The cache reads the flag to decide whether an evicted shader can be disposed
 * at once.
 */
package com.weltero.tpc.tp4.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

public class BitmapSizedShader extends BitmapShader {
    public final int width;
    public final int height;
    private BitmapShaderKey key;
    private boolean isDrawing = false;
    private Bitmap bitmap;

    public BitmapSizedShader(BitmapShaderKey key, Bitmap bmp) {
        super(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.key = key;
        width = bmp.getWidth();
        height = bmp.getHeight();
        bitmap = bmp;
    }

    /**
     * Bytes are row bytes times height, so 100 rows of 400 bytes give 40000. This reads the
     * bitmap, so it fails after dispose.
     */
    public int getSize() {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public BitmapShaderKey getKey() {
        return key;
    }

    public boolean isDrawing() {
        return isDrawing;
    }

    public void setDrawing(boolean isDrawing) {
        this.isDrawing = isDrawing;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Recycles the bitmap and drops it along with the key, so the shader must not be drawn or
     * sized afterwards.
     */
    public void dispose() {
        key = null;
        bitmap.recycle();
        bitmap = null;
    }
}
