package com.weltero.tpc.tp4.script;

import android.content.res.Resources;
import android.os.Process;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_MaskGenerator extends ScriptC {
    private static final String __rs_resource_name = "maskgenerator";
    // Constructor
    public  ScriptC_MaskGenerator(RenderScript rs) {
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier(__rs_resource_name, "raw", rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_MaskGenerator(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    // Packer sizes: in a 64-bit process each handle takes 32 bytes, 8-byte aligned, and the
    // whole is padded to 8; in a 32-bit process a handle takes 4 bytes.
    private static final int mExportFuncIdx_generateMask = 0;
    public void invoke_generateMask(Allocation srcBitmap, Allocation outBitmap, int maskId, boolean fillOutrange) {
        FieldPacker generateMask_fp = new FieldPacker(Process.is64Bit() ? 72 : 16);
        generateMask_fp.addObj(srcBitmap);
        generateMask_fp.addObj(outBitmap);
        generateMask_fp.addI32(maskId);
        generateMask_fp.addBoolean(fillOutrange);
        generateMask_fp.skip(3);
        invoke(mExportFuncIdx_generateMask, generateMask_fp);
    }

}
