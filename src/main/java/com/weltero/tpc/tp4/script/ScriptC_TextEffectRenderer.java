/*
 * Wraps a RenderScript kernel loaded from a raw resource and exposes a single entry point,
 * invoke_drawEffects. It packs three allocation handles, four ints, a color and a flag into one
 * FieldPacker and calls the script's function at export index 0.
 */
package com.weltero.tpc.tp4.script;

import android.content.res.Resources;
import android.os.Process;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_TextEffectRenderer extends ScriptC {
    private static final String __rs_resource_name = "texteffectrenderer";
    // Constructor
    public  ScriptC_TextEffectRenderer(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(__rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_TextEffectRenderer(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    // Packer sizes: in a 64-bit process each handle takes 32 bytes, 8-byte aligned, and the
    // whole is padded to 8; in a 32-bit process a handle takes 4 bytes.
    private static final int mExportFuncIdx_drawEffects = 0;
    public void invoke_drawEffects(Allocation bitmap, Allocation outBitmap, Allocation brush, int brushWidth, int brushHeight, int xOffset, int yOffset, long color, boolean cutout) {
        // In 64-bit, three 32-byte handles make 96, four ints bring it to 112, the color to 116,
        // and the flag with its padding to 120. In 32-bit: 12 + 16 + 4 + 4 = 36.
        FieldPacker drawEffects_fp = new FieldPacker(Process.is64Bit() ? 120 : 36);
        drawEffects_fp.addObj(bitmap);
        drawEffects_fp.addObj(outBitmap);
        drawEffects_fp.addObj(brush);
        drawEffects_fp.addI32(brushWidth);
        drawEffects_fp.addI32(brushHeight);
        drawEffects_fp.addI32(xOffset);
        drawEffects_fp.addI32(yOffset);
        // The color travels as a long so unsigned 32-bit values above Integer.MAX_VALUE fit;
        // addU32 rejects anything outside 0 to 0xFFFFFFFF.
        drawEffects_fp.addU32(color);
        drawEffects_fp.addBoolean(cutout);
        drawEffects_fp.skip(3);
        invoke(mExportFuncIdx_drawEffects, drawEffects_fp);
    }
}
