/*
 * Loads a RenderScript kernel from a raw resource and exposes eight entry points. Each invoke_
 * method packs its arguments, in the order the script declares them, into a FieldPacker sized for
 * the process bitness, then calls invoke with a fixed export index from 0 to 7. Changing the order
 * of the add calls, or an index, breaks the match with the script's exported function.
 */
package com.weltero.tpc.tp4.script;

import android.content.res.Resources;
import android.os.Process;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_BorderGenerator extends ScriptC {
    private static final String __rs_resource_name = "bordergenerator";
    // Constructor
    public  ScriptC_BorderGenerator(RenderScript rs) {
        // Looks up the raw resource named by __rs_resource_name in the application's own package;
        // getIdentifier returns 0 when no such resource exists.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(__rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_BorderGenerator(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    // Packer sizes: in a 64-bit process each handle takes 32 bytes, 8-byte aligned, and the
    // whole is padded to 8; in a 32-bit process a handle takes 4 bytes.
    private static final int mExportFuncIdx_applyMaskCorner = 0;
    public void invoke_applyMaskCorner(int borderWidth, int borderHeight, Allocation mask, Allocation corner, int rotation) {
        // In a 64-bit process the two ints fill 8 bytes, the two handles add 64, and the rotation
        // int adds 4, giving 76, padded to 80. In a 32-bit process it is five 4-byte fields, 20
        // bytes.
        FieldPacker applyMaskCorner_fp = new FieldPacker(Process.is64Bit() ? 80 : 20);
        applyMaskCorner_fp.addI32(borderWidth);
        applyMaskCorner_fp.addI32(borderHeight);
        applyMaskCorner_fp.addObj(mask);
        applyMaskCorner_fp.addObj(corner);
        applyMaskCorner_fp.addI32(rotation);
        // invoke selects the script function by index, so this constant and the packed layout must
        // both agree with the script.
        invoke(mExportFuncIdx_applyMaskCorner, applyMaskCorner_fp);
    }

    private static final int mExportFuncIdx_applyMaskCornerSubtract = 1;
    /**
     * Same argument layout and buffer size as invoke_applyMaskCorner; only the export index
     * differs.
     */
    public void invoke_applyMaskCornerSubtract(int borderWidth, int borderHeight, Allocation mask, Allocation corner, int rotation) {
        FieldPacker applyMaskCornerSubtract_fp = new FieldPacker(Process.is64Bit() ? 80 : 20);
        applyMaskCornerSubtract_fp.addI32(borderWidth);
        applyMaskCornerSubtract_fp.addI32(borderHeight);
        applyMaskCornerSubtract_fp.addObj(mask);
        applyMaskCornerSubtract_fp.addObj(corner);
        applyMaskCornerSubtract_fp.addI32(rotation);
        invoke(mExportFuncIdx_applyMaskCornerSubtract, applyMaskCornerSubtract_fp);
    }

    private static final int mExportFuncIdx_applyMaskLine = 2;
    public void invoke_applyMaskLine(int borderWidth, int borderHeight, Allocation mask, Allocation corner1, Allocation corner2, Allocation line, int rotation) {
        // In 64-bit: 8 bytes of ints, four 32-byte handles to reach 136, the rotation to reach
        // 140, padded to 144. In 32-bit: seven 4-byte fields, 28 bytes.
        FieldPacker applyMaskLine_fp = new FieldPacker(Process.is64Bit() ? 144 : 28);
        applyMaskLine_fp.addI32(borderWidth);
        applyMaskLine_fp.addI32(borderHeight);
        applyMaskLine_fp.addObj(mask);
        applyMaskLine_fp.addObj(corner1);
        applyMaskLine_fp.addObj(corner2);
        applyMaskLine_fp.addObj(line);
        applyMaskLine_fp.addI32(rotation);
        invoke(mExportFuncIdx_applyMaskLine, applyMaskLine_fp);
    }

    private static final int mExportFuncIdx_applyMaskLineSubtract = 3;
    /**
     * Packs exactly like invoke_applyMaskLine, under export index 3.
     */
    public void invoke_applyMaskLineSubtract(int borderWidth, int borderHeight, Allocation mask, Allocation corner1, Allocation corner2, Allocation line, int rotation) {
        FieldPacker applyMaskLineSubtract_fp = new FieldPacker(Process.is64Bit() ? 144 : 28);
        applyMaskLineSubtract_fp.addI32(borderWidth);
        applyMaskLineSubtract_fp.addI32(borderHeight);
        applyMaskLineSubtract_fp.addObj(mask);
        applyMaskLineSubtract_fp.addObj(corner1);
        applyMaskLineSubtract_fp.addObj(corner2);
        applyMaskLineSubtract_fp.addObj(line);
        applyMaskLineSubtract_fp.addI32(rotation);
        invoke(mExportFuncIdx_applyMaskLineSubtract, applyMaskLineSubtract_fp);
    }

    private static final int mExportFuncIdx_applyCorner = 4;
    /**
     * Same packing as invoke_applyMaskCorner, with a layer allocation in the mask's slot and
     * export index 4.
     */
    public void invoke_applyCorner(int layerWidth, int layerHeight, Allocation layer, Allocation corner, int rotation) {
        FieldPacker applyCorner_fp = new FieldPacker(Process.is64Bit() ? 80 : 20);
        applyCorner_fp.addI32(layerWidth);
        applyCorner_fp.addI32(layerHeight);
        applyCorner_fp.addObj(layer);
        applyCorner_fp.addObj(corner);
        applyCorner_fp.addI32(rotation);
        invoke(mExportFuncIdx_applyCorner, applyCorner_fp);
    }

    private static final int mExportFuncIdx_applyLine = 5;
    /**
     * Same packing as invoke_applyMaskLine, with the layer in the mask's slot and export index 5.
     */
    public void invoke_applyLine(int layerWidth, int layerHeight, Allocation layer, Allocation corner1, Allocation corner2, Allocation line, int rotation) {
        FieldPacker applyLine_fp = new FieldPacker(Process.is64Bit() ? 144 : 28);
        applyLine_fp.addI32(layerWidth);
        applyLine_fp.addI32(layerHeight);
        applyLine_fp.addObj(layer);
        applyLine_fp.addObj(corner1);
        applyLine_fp.addObj(corner2);
        applyLine_fp.addObj(line);
        applyLine_fp.addI32(rotation);
        invoke(mExportFuncIdx_applyLine, applyLine_fp);
    }

    private static final int mExportFuncIdx_fixResource = 6;
    public void invoke_fixResource(Allocation l1Res, Allocation l2Res) {
        // Only two handles: 2 × 32 = 64 bytes in a 64-bit process, 2 × 4 = 8 in 32-bit.
        FieldPacker fixResource_fp = new FieldPacker(Process.is64Bit() ? 64 : 8);
        fixResource_fp.addObj(l1Res);
        fixResource_fp.addObj(l2Res);
        invoke(mExportFuncIdx_fixResource, fixResource_fp);
    }

    private static final int mExportFuncIdx_renderBorder = 7;
    public void invoke_renderBorder(int borderWidth, int borderHeight, int maskGenerationStrategy, Allocation mask, Allocation l1, Allocation l2, Allocation tlCorner, Allocation tLine, Allocation trCorner, Allocation lLine, Allocation rLine, Allocation blCorner, Allocation bLine, Allocation brCorner, Allocation tlCornerA, Allocation tLineA, Allocation trCornerA, Allocation lLineA, Allocation rLineA, Allocation blCornerA, Allocation bLineA, Allocation brCornerA, boolean fixResources) {
        // In 64-bit, the three ints take 12 bytes and the first handle aligns to 16. Nineteen
        // handles add 608 to reach 624, the boolean and its padding reach 628, and the total is
        // padded to 632. In 32-bit: 12 + 19 × 4 + 4 = 92.
        FieldPacker renderBorder_fp = new FieldPacker(Process.is64Bit() ? 632 : 92);
        renderBorder_fp.addI32(borderWidth);
        renderBorder_fp.addI32(borderHeight);
        renderBorder_fp.addI32(maskGenerationStrategy);
        // Handle order matters: mask, l1, l2, the eight plain pieces, then the eight A pieces in
        // the same order.
        renderBorder_fp.addObj(mask);
        renderBorder_fp.addObj(l1);
        renderBorder_fp.addObj(l2);
        renderBorder_fp.addObj(tlCorner);
        renderBorder_fp.addObj(tLine);
        renderBorder_fp.addObj(trCorner);
        renderBorder_fp.addObj(lLine);
        renderBorder_fp.addObj(rLine);
        renderBorder_fp.addObj(blCorner);
        renderBorder_fp.addObj(bLine);
        renderBorder_fp.addObj(brCorner);
        renderBorder_fp.addObj(tlCornerA);
        renderBorder_fp.addObj(tLineA);
        renderBorder_fp.addObj(trCornerA);
        renderBorder_fp.addObj(lLineA);
        renderBorder_fp.addObj(rLineA);
        renderBorder_fp.addObj(blCornerA);
        renderBorder_fp.addObj(bLineA);
        renderBorder_fp.addObj(brCornerA);
        // addBoolean writes one byte and skip(3) pads it to a 4-byte field, which the size above
        // counts.
        renderBorder_fp.addBoolean(fixResources);
        renderBorder_fp.skip(3);
        invoke(mExportFuncIdx_renderBorder, renderBorder_fp);
    }
}
