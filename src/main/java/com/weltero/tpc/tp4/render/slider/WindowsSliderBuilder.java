/*
 * Builds a slider bitmap from three resource pieces: two end caps and a center piece stretched to
 * fill the span between them. setResources must supply the six resource names before
 * assembleSlider, getWidth or getHeight is called, since all three look the names up through the
 * ResourceManager. A horizontal bargraph uses the top, bottom and horizontal-center pieces,
 * keeping the top cap's width and taking the requested height. Otherwise the left, right and
 * vertical-center pieces are used, keeping the right cap's height and taking the requested width.
 */
package com.weltero.tpc.tp4.render.slider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.resource.ResourceManager;

public final class WindowsSliderBuilder implements SliderAssemblerFactory.SliderShaderBuilder {

    private String topResourceName;
    private String bottomResourceName;
    private String leftResourceName;
    private String rightResourceName;
    private String horizontalCenterResourceName;
    private String verticalCenterResourceName;

    private final ResourceManager resourceManager;

    public WindowsSliderBuilder(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }


    /**
     * Returns null when a piece's bitmap is null, a bitmap cannot be created, or the caps leave a
     * zero-length center; SliderRenderer treats null as nothing to draw or cache.
     */
    @Override
    public Bitmap assembleSlider(ButtonModel buttonModel, int width, int height) {
        Bitmap bmpT = null;
        Bitmap bmpB = null;
        Bitmap bmpL = null;
        Bitmap bmpR = null;


        Canvas canvas = new Canvas();
        Bitmap sliderBitmap;
        Bitmap centralBmp;
        Matrix mtx = new Matrix();

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Only one orientation's pieces are loaded; the other caps stay null and are never read,
        // since the drawing step branches on the same flag.
        boolean isHorizontalSlider = buttonModel.isDirHorBargraph();

        if (isHorizontalSlider) {
            bmpT = resourceManager.getBitmapFromResource(topResourceName).getBitmap();
            bmpB = resourceManager.getBitmapFromResource(bottomResourceName).getBitmap();
            Bitmap bmpCenter = resourceManager.getBitmapFromResource(horizontalCenterResourceName).getBitmap();

            if (bmpT == null || bmpB == null || bmpCenter == null) {
                return null;
            }

            sliderBitmap = Bitmap.createBitmap(bmpT.getWidth(), height, Bitmap.Config.ARGB_8888);
            if (sliderBitmap == null) {
                return null;
            }

            // stretch the center piece to fill the space between the top and bottom caps
            // Caps that fill the whole height leave a zero scale, which createBitmap rejects.
            final int centreHeight = height - bmpT.getHeight() - bmpB.getHeight();
            if (centreHeight == 0) {
                return null;
            }
            // Example: height 60 with a 10-pixel top cap and a 12-pixel bottom cap leaves 38
            // pixels, so a 2-pixel-high center piece is scaled by 19 vertically while its width is
            // kept.
            mtx.postScale(1.0f, (float) centreHeight / bmpCenter.getHeight());
            centralBmp = Bitmap.createBitmap(bmpCenter, 0, 0, bmpCenter.getWidth(), bmpCenter.getHeight(), mtx, true);
            if (centralBmp == null) {
                return null;
            }
        } else {
            bmpL = resourceManager.getBitmapFromResource(leftResourceName).getBitmap();
            bmpR = resourceManager.getBitmapFromResource(rightResourceName).getBitmap();
            Bitmap bmpCenter = resourceManager.getBitmapFromResource(verticalCenterResourceName).getBitmap();

            if (bmpL == null || bmpR == null || bmpCenter == null) {
                return null;
            }

            sliderBitmap = Bitmap.createBitmap(width, bmpR.getHeight(), Bitmap.Config.ARGB_8888);
            if (sliderBitmap == null) {
                return null;
            }

            // stretch the center piece to fill the space between the left and right caps
            final int centreWidth = width - bmpL.getWidth() - bmpR.getWidth();
            if (centreWidth == 0) {
                return null;
            }
            // Same scaling along x: width 90 with 8-pixel caps on each side scales the center
            // piece to 74 pixels wide.
            mtx.postScale((float) centreWidth / bmpCenter.getWidth(), 1.0f);
            centralBmp = Bitmap.createBitmap(bmpCenter, 0, 0, bmpCenter.getWidth(), bmpCenter.getHeight(), mtx, true);
            if (centralBmp == null) {
                return null;
            }
        }

        mtx.reset();
        mtx.setScale(1.0f, 1.0f);
        // The center is drawn first, offset by the first cap's size, and the caps are drawn
        // afterwards so they sit on top where they meet; the far cap is aligned to the end, e.g. a
        // 12-pixel bottom cap in a 60-pixel bitmap starts at y 48.
        canvas.setBitmap(sliderBitmap);
        if (isHorizontalSlider) {
            canvas.drawBitmap(centralBmp, 0.0f, bmpT.getHeight(), null);
            canvas.drawBitmap(bmpT, 0f, 0f, null);
            canvas.drawBitmap(bmpB, 0.0f, sliderBitmap.getHeight() - bmpB.getHeight(), null);
        } else {
            canvas.drawBitmap(centralBmp, bmpL.getWidth(), 0.0f, null);
            canvas.drawBitmap(bmpL, 0.0f, 0.0f, null);
            canvas.drawBitmap(bmpR, width - bmpR.getWidth(), 0.0f, null);
        }

        return sliderBitmap;
    }

    /**
     * Width and height report the top cap's width and the left cap's height, whatever orientation
     * is used for assembly.
     */
    @Override
    public int getWidth() {
        return resourceManager.getBitmapFromResource(topResourceName).getBitmap().getWidth();
    }

    @Override
    public int getHeight() {
        return resourceManager.getBitmapFromResource(leftResourceName).getBitmap().getHeight();
    }


    public void setResources(String topResourceName, String bottomResourceName, String leftResourceName, String rightResourceName, String horizontalCenterResourceName, String verticalCenterResourceName) {
        this.topResourceName = topResourceName;
        this.bottomResourceName = bottomResourceName;
        this.leftResourceName = leftResourceName;
        this.rightResourceName = rightResourceName;
        this.horizontalCenterResourceName = horizontalCenterResourceName;
        this.verticalCenterResourceName = verticalCenterResourceName;
    }
}
