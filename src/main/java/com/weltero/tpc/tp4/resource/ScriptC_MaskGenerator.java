/*
 * Wraps the compiled "maskgenerator" RenderScript resource so Java code can call its exported mask
 * function. The caller builds it from a RenderScript context, then calls invoke_generateMask,
 * which packs the arguments in parameter order and runs the function.
 */
package com.weltero.tpc.tp4.resource;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * RenderScriptを呼び出すためのクラス
 */
public class ScriptC_MaskGenerator extends ScriptC {
	private static final String __rs_resource_name = "maskgenerator";
	// Constructor
	public  ScriptC_MaskGenerator(RenderScript rs) {
		this(rs,
			 rs.getApplicationContext().getResources(),
			 rs.getApplicationContext().getResources().getIdentifier(
				 __rs_resource_name, "raw",
				 rs.getApplicationContext().getPackageName()));
	}

	public  ScriptC_MaskGenerator(RenderScript rs, Resources resources, int id) {
		super(rs, resources, id);
	}

	/**
	 * Position of generateMask among the script's exported functions, passed to invoke.
	 */
	private static final int mExportFuncIdx_generateMask = 0;

	/**
	 * RenderScriptを呼び出す
	 * @param srcBitmap 元画像
	 * @param outBitmap 出力先
	 * @param maskId マスクID
	 * @param fillOutrange 範囲外を塗りつぶすか
	 */
	public void invoke_generateMask(Allocation srcBitmap, Allocation outBitmap, int maskId, boolean fillOutrange) {
		// 16 bytes: two 4-byte handles, the 4-byte maskId, and the 1-byte flag.
		FieldPacker generateMask_fp = new FieldPacker(16);
		generateMask_fp.addObj(srcBitmap);
		generateMask_fp.addObj(outBitmap);
		generateMask_fp.addI32(maskId);
		generateMask_fp.addBoolean(fillOutrange);
		// Pads the 1-byte boolean to a 4-byte boundary, filling the buffer to 16 bytes.
		generateMask_fp.skip(3);
		invoke(mExportFuncIdx_generateMask, generateMask_fp);
	}

}
