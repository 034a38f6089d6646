/*
 * Builds a BorderShader for one border key by asking a RenderScript kernel to paint a mask and up
 * to two layer bitmaps at the key's width and height. It looks up sixteen border pieces as
 * allocations, eight plain and eight with an "_alpha" suffix, and decides from them and the border
 * ID which outputs to create. After the kernel runs, it waits for completion, copies each output
 * allocation back into its bitmap, destroys the allocations and times the whole run for the log.
 * The plain pieces decide whether the originalVector bitmap exists, and the "_alpha" pieces decide
 * whether modifiedVector exists.
 */
package com.weltero.tpc.tp4.render.border;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.weltero.tpc.Application;
import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.resource.BitmapShaderKey;
import com.weltero.tpc.tp4.resource.BorderShader;
import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.tp4.script.RenderScripts;
import com.weltero.tpc.tp4.script.ScriptC_BorderGenerator;
import com.weltero.tpc.utils.Logger;

/**
 * It encapsulates the creation of the BorderShader, made of a mask and the
 * border layers (converted in bitmaps) that have to be applied for each border frame.
 *
 */
public final class BorderAssembler {

    private final ResourceManager resourceManager;

    private final RenderScripts scripts;

    /**
     * RenderScript context shared through Application, used only to wait for the kernel to finish.
     */
    private final RenderScript renderScript;

    /**
     * Kernel that draws the mask and the layers from the piece allocations.
     */
    private final ScriptC_BorderGenerator borderGenerator;

    /**
     * The script objects come from the Application-wide RenderScripts, so every assembler shares
     * one context and one kernel instance.
     */
    public BorderAssembler(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        this.scripts = Application.getScripts();
        this.renderScript = this.scripts.getRs();
        this.borderGenerator = this.scripts.getBorderGenerator();
    }

    /**
     * Returns a shader whose mask is never null: when the strategy is 0, the mask stays a plain
     * white bitmap. A layer bitmap is null when none of its eight pieces could be loaded, or, for
     * the plain layer, when the border is a D2 standard line border.
     */
    public BorderShader assembleBorderShader(BitmapShaderKey key) {

        BorderID borderID = key.borderID;

        int width = key.width;
        int height = key.height;

        long startTime;
        Bitmap mask, originalVector, modifiedVector;

        // A strategy of 0 means the kernel gets no mask allocation to write to.
        int maskGenerationStrategy = borderID.getMaskGenerationStrategy();

        // Pieces are named by the border resource name plus a position suffix. A null result is
        // treated as that piece being absent, and it is passed to the kernel as null.
        Allocation cornerTopLeft = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_tl");
        Allocation cornerTopRight = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_tr");
        Allocation cornerBottomLeft = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_bl");
        Allocation cornerBottomRight = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_br");
        Allocation sideTop = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_t");
        Allocation sideRight = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_r");
        Allocation sideBottom = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_b");
        Allocation sideLeft = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_l");

        // Same eight positions again, from the "_alpha" variants of the resources.
        Allocation cornerTopLeftAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_tl_alpha");
        Allocation cornerTopRightAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_tr_alpha");
        Allocation cornerBottomLeftAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_bl_alpha");
        Allocation cornerBottomRightAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_br_alpha");
        Allocation sideTopAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_t_alpha");
        Allocation sideRightAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_r_alpha");
        Allocation sideBottomAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_b_alpha");
        Allocation sideLeftAlpha = this.resourceManager.getAllocationFromResource(borderID.getRes() + "_l_alpha");

        // first layer: built from the plain border resources
        boolean hasModifiedVector = (cornerTopLeft != null || cornerTopRight != null
                        || cornerBottomLeft != null || cornerBottomRight != null
                        || sideTop != null || sideBottom != null || sideLeft != null || sideRight != null);

        // second layer: built from the "_alpha" border resources
        boolean hasOriginalVector = (cornerTopLeftAlpha != null || cornerTopRightAlpha != null
                || cornerBottomLeftAlpha != null || cornerBottomRightAlpha != null
                || sideTopAlpha != null || sideBottomAlpha != null || sideLeftAlpha != null || sideRightAlpha != null);

        boolean hasMask = maskGenerationStrategy != 0;

        boolean adaptToModel = false;

        // The D2 standard line borders never get the plain layer, even when plain pieces exist.
        // Neon and smart borders pass adaptToModel=true to the kernel, and every other ID leaves
        // it false.
        switch (borderID) {
            case D2_STANDARD_SINGLE_LINE:
            case D2_STANDARD_DOUBLE_LINE:
            case D2_STANDARD_QUAD_LINE:
                hasModifiedVector = false;
                break;
            case NEON_INACTIVE_L:
            case NEON_INACTIVE_S:
            case NEON_ACTIVE_F:
            case NEON_ACTIVE_F_L:
            case NEON_ACTIVE_N:
            case NEON_ACTIVE_N_L:
            case SMART_BUBBLED_SMALL:
            case SMART_BUBBLED_MEDIUM:
            case SMART_BUBBLED_LARGE:
            case SMART_BUBBLED_VERY_LARGE:
            case SMART_SQUARED_SMALL:
            case SMART_SQUARED_MEDIUM:
            case SMART_SQUARED_LARGE:
                adaptToModel = true;
                break;
            default:
                break;
        }

        // Created and erased to white even without a mask strategy, so the returned mask is white
        // wherever the kernel does not write.
        mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        Allocation maskAlloc = hasMask ? this.scripts.createAllocation(mask) : null;

        // The plain-piece flag controls originalVector, which matches how originalVectorAlloc is
        // created and copied below.
        if (hasModifiedVector) {
            originalVector = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            originalVector = null;
        }

        if (hasOriginalVector) {
            modifiedVector = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            modifiedVector = null;
        }

        // Each allocation exists only when its flag is set, and the same flags guard the copy-back
        // below, so no null allocation is dereferenced.
        Allocation originalVectorAlloc = hasModifiedVector ? this.scripts.createAllocation(originalVector) : null;
        Allocation modifiedVectorAlloc = hasOriginalVector ? this.scripts.createAllocation(modifiedVector) : null;

        // The measured time covers the kernel call, the wait and the copy-back, and is reported in
        // the debug log.
        startTime = System.currentTimeMillis();

        // Pieces go in reading order for each set: top-left, top, top-right, left, right,
        // bottom-left, bottom, bottom-right. The plain set comes first, then the alpha set.
        this.borderGenerator.invoke_renderBorder(
                width, height, maskGenerationStrategy, maskAlloc, originalVectorAlloc, modifiedVectorAlloc,
                cornerTopLeft, sideTop, cornerTopRight, sideLeft, sideRight, cornerBottomLeft, sideBottom, cornerBottomRight,
                cornerTopLeftAlpha, sideTopAlpha, cornerTopRightAlpha, sideLeftAlpha, sideRightAlpha, cornerBottomLeftAlpha, sideBottomAlpha, cornerBottomRightAlpha,
                adaptToModel
        );

        // Blocks until the queued kernel work is complete, so that copyTo below reads finished
        // output and not partial results.
        this.renderScript.finish();

        if (hasMask) {
            // Copies the kernel's output into the Java bitmap that the shader will hold.
            maskAlloc.copyTo(mask);
            maskAlloc.syncAll(Allocation.USAGE_SCRIPT);
        }

        if (hasModifiedVector) {
            originalVectorAlloc.copyTo(originalVector);
            originalVectorAlloc.syncAll(Allocation.USAGE_SCRIPT);
        }

        if (hasOriginalVector) {
            modifiedVectorAlloc.copyTo(modifiedVector);
            modifiedVectorAlloc.syncAll(Allocation.USAGE_SCRIPT);
        }

        // The results are copied out, so the allocations made for this border are released.
        if (maskAlloc != null) {
            // The bitmaps already hold the copied pixels, so destroying the allocations does not
            // affect the returned shader.
            maskAlloc.destroy();
        }
        if (originalVectorAlloc != null) {
            originalVectorAlloc.destroy();
        }
        if (modifiedVectorAlloc != null) {
            modifiedVectorAlloc.destroy();
        }

        // Logs the two layer flags, the border name, the size and the elapsed milliseconds.
        Logger.d("Assemble {%s,%s} border[%s] %sx%s time %sms",
                hasModifiedVector, hasOriginalVector,
                borderID.getName(), width, height, (System.currentTimeMillis() - startTime));

        // The shader keeps the key together with the three bitmaps, two of which may be null.
        return new BorderShader(key, mask, originalVector, modifiedVector);
    }
}
