/*
 * Creates one RenderScript context and builds the mask, text-effect and border scripts on it, so
 * every script and every Allocation made by createAllocation share that single context. The
 * getters hand out these same instances rather than new ones, and createAllocation turns a Bitmap
 * into an Allocation the scripts can read or write.
 */
package com.weltero.tpc.tp4.script;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Bundle RenderScript related classes
 */
public class RenderScripts {
    private final ScriptC_MaskGenerator maskGenerator;
    private final ScriptC_TextEffectRenderer textEffectRenderer;
    private final ScriptC_BorderGenerator borderGenerator;

    private final RenderScript renderScript;

    public RenderScripts(Context context) {
        // The context must exist before the scripts, since each script constructor takes it.
        this.renderScript = RenderScript.create(context);
        this.maskGenerator = new ScriptC_MaskGenerator(renderScript);
        this.textEffectRenderer = new ScriptC_TextEffectRenderer(renderScript);
        this.borderGenerator = new ScriptC_BorderGenerator(renderScript);
    }

    public RenderScript getRs() {
        return renderScript;
    }

    public ScriptC_MaskGenerator getMaskGenerator() {
        return maskGenerator;
    }

    public ScriptC_TextEffectRenderer getTextEffectRenderer() {
        return textEffectRenderer;
    }

    public ScriptC_BorderGenerator getBorderGenerator() {
        return borderGenerator;
    }

    public Allocation createAllocation(Bitmap bitmapImage) {
        return Allocation.createFromBitmap(renderScript, bitmapImage, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
    }
}
