/*
 * Extends the shader with two optional layer bitmaps beside the mask it draws. Both layers count
 * toward its size and are recycled with it.
 */
package com.weltero.tpc.tp4.resource;

import android.graphics.Bitmap;

public class BorderShader extends BitmapSizedShader {

    private Bitmap layer1;
    private Bitmap layer2;

    public BorderShader(BitmapShaderKey key, Bitmap mask, Bitmap layer1, Bitmap layer2) {
        super(key, mask);
        this.layer1 = layer1;
        this.layer2 = layer2;
    }

    @Override
    public int getSize() {
        // Adds each layer's bytes to the mask's bytes, and a null layer counts as 0.
        int size = super.getSize();
        size += layer1 == null ? 0 : layer1.getRowBytes() * layer1.getHeight();
        size += layer2 == null ? 0 : layer2.getRowBytes() * layer2.getHeight();
        return size;
    }

    public Bitmap getLayer1() {
        return layer1;
    }

    public Bitmap getLayer2() {
        return layer2;
    }

    @Override
    public void dispose() {
        // Each layer is nulled after it is recycled, so a second dispose skips the layers. Only
        // the mask in the superclass is touched again.
        super.dispose();
        if (layer1 != null) {
            layer1.recycle();
            layer1 = null;
        }
        if (layer2 != null) {
            layer2.recycle();
            layer2 = null;
        }
    }
}
