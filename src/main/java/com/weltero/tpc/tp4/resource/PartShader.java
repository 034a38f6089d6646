/*
 * A sized bitmap shader that also holds a RenderScript Allocation made from its bitmap. The
 * allocation is created with the shader and destroyed in dispose after the base cleanup.
 */
package com.weltero.tpc.tp4.resource;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import com.weltero.tpc.Application;

public class PartShader extends BitmapSizedShader {


    private final Allocation allocation;

    public PartShader(BitmapShaderKey key, Bitmap bitmap) {
        super(key, bitmap);
        this.allocation = Application.getScripts().createAllocation(bitmap);
    }

    @Override
    public void dispose() {
        super.dispose();
        allocation.destroy();
    }

    public Allocation getAllocation() {
        return allocation;
    }
}
