package com.weltero.tpc.tp4.render.texteffect;

import android.content.res.Resources;
import android.os.Process;
import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * RenderScriptを呼び出すためのクラス
 */
public class ScriptC_TextEffect extends ScriptC {
	private static final String __rs_resource_name = "texteffect";
	// Constructor
	public  ScriptC_TextEffect(RenderScript rs) {
		this(rs,
			 rs.getApplicationContext().getResources(),
			 rs.getApplicationContext().getResources().getIdentifier(
				 __rs_resource_name, "raw",
				 rs.getApplicationContext().getPackageName()));
	}

	public  ScriptC_TextEffect(RenderScript rs, Resources resources, int id) {
		super(rs, resources, id);
	}

	private static final int mExportFuncIdx_drawEffects = 0;

	public void invoke_drawEffects(Allocation bitmap, Allocation brush, int brushWidth, int brushHeight, int xOffset, int yOffset, long color, Allocation outBitmap) {
		// In a 32-bit process, three 4-byte handles and five 32-bit values make 32 bytes. In a
		// 64-bit process each handle takes 32 bytes, 8-byte aligned, making 120 bytes. Fields are
		// added in the script's parameter order.
		FieldPacker drawEffects_fp = new FieldPacker(Process.is64Bit() ? 120 : 32);
		drawEffects_fp.addObj(bitmap);
		drawEffects_fp.addObj(brush);
		drawEffects_fp.addI32(brushWidth);
		drawEffects_fp.addI32(brushHeight);
		drawEffects_fp.addI32(xOffset);
		drawEffects_fp.addI32(yOffset);
		// Color must lie in 0..0xFFFFFFFF, because addU32 rejects negatives; an ARGB int of -1 is
		// passed as 0xFFFFFFFFL.
		drawEffects_fp.addU32(color);
		drawEffects_fp.addObj(outBitmap);
		invoke(mExportFuncIdx_drawEffects, drawEffects_fp);
	}

}
