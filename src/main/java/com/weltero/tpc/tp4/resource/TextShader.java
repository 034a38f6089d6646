/*
 * Holds a text bitmap the size of its model, a mutable ARGB copy used for effects, and a
 * RenderScript allocation for each of the two. The allocation getters first copy the current
 * bitmap pixels in, so scripts see the latest drawing.
 */
package com.weltero.tpc.tp4.resource;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.weltero.tpc.Application;
import com.weltero.tpc.tp4.model.controls.BaseModel;

public final class TextShader extends BitmapSizedShader {

    private Bitmap effectsBitmap;
    private Allocation bitmapAllocation;
    private Allocation effectsBitmapAllocation;

    public TextShader(BitmapShaderKey shaderKey, BaseModel model) {
        super(shaderKey, Bitmap.createBitmap(model.getWidth(),
                model.getHeight(),
                Bitmap.Config.ARGB_8888));

        final Bitmap sourceBitmap = getBitmap();
        // Copied while the new bitmap is still blank, so the effects bitmap starts with the same
        // size and config.
        effectsBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final RenderScript rs = Application.getScripts().getRs();

        bitmapAllocation = Allocation.createFromBitmap(rs, sourceBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        effectsBitmapAllocation = Allocation.createFromBitmap(rs, effectsBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
    }

    @Override
    public final int getSize() {
        // Counts the effects bitmap too, so the cache sizes this shader by both bitmaps.
        return super.getSize() + (effectsBitmap.getRowBytes() * effectsBitmap.getHeight());
    }

    public Bitmap getEffectsBitmap() {
        return effectsBitmap;
    }

    public Allocation getEffectsBitmapAllocation() {
        // Refreshed on every call so drawing done since the last call reaches the script.
        effectsBitmapAllocation.copyFrom(effectsBitmap);
        return effectsBitmapAllocation;
    }

    public Allocation getBitmapAllocation() {
        bitmapAllocation.copyFrom(getBitmap());
        return bitmapAllocation;
    }

    @Override
    public final void dispose() {
        super.dispose();

        effectsBitmap.recycle();
        effectsBitmap = null;

        bitmapAllocation.destroy();
        bitmapAllocation = null;

        effectsBitmapAllocation.destroy();
        effectsBitmapAllocation = null;
    }
}
