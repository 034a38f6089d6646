/*
 * Draws a button's slider image onto a canvas, grayed when the button is disabled, and sized to
 * the button minus the state's border fill insets. The image is looked up in the ResourceManager
 * under a name built by constructSliderFileName from type, size and color. On a miss, the
 * factory's builder for that slider type assembles a bitmap, which is saved back so later calls at
 * the same size reuse it. The slider is then centered on sliderY along the bargraph axis.
 */
package com.weltero.tpc.tp4.render.slider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.resource.BitmapSizedShader;
import com.weltero.tpc.tp4.resource.ResourceManager;

public final class SliderRenderer {

    private final SliderAssemblerFactory assemblerFactory;
    /**
     * Every output color channel gets the same weighted sum of the input red, green and blue, with
     * alpha passed through, so the result is gray; the weights add up to 1, so white stays white.
     */
    private static final ColorMatrixColorFilter GRAY_SCALE_FILTER;
    static {
        final ColorMatrix cm = new ColorMatrix();
        final float[] m = new float[] {
                0.30196078f, 0.58823529f, 0.10980392f, 0, 0,
                0.30196078f, 0.58823529f, 0.10980392f, 0, 0,
                0.30196078f, 0.58823529f, 0.10980392f, 0, 0,
                0,           0,           0,           1, 0
        };
        cm.set(m);
        GRAY_SCALE_FILTER = new ColorMatrixColorFilter(cm);
    }
    private final ResourceManager resourceManager;
    /**
     * Shared by every render call; both color-filter branches set the filter each time, so a
     * disabled button's gray filter never carries over to an enabled one.
     */
    private Paint paint = new Paint();

    public SliderRenderer(ResourceManager resourceManager, SliderAssemblerFactory assemblerFactory) {
        this.resourceManager = resourceManager;
        this.assemblerFactory = assemblerFactory;
    }

    public void render(Canvas canvas, ButtonModel buttonModel, StateModel stateModel, int sliderY) {
        Slider sliderType = buttonModel.getSlider();

        if (sliderType != null) {
            if (buttonModel.isDisabled()) {
                paint.setColorFilter(GRAY_SCALE_FILTER);
            } else {
                paint.setColorFilter(null);
            }

            int sliderMarginLeft = 0;
            int sliderMarginTop = 0;
            int sliderMarginRight = 0;
            int sliderMarginBottom = 0;

            final Border border = stateModel.getBorder();
            if (border != null) {
                sliderMarginLeft = border.fillLeft;
                sliderMarginTop = border.fillTop;
                sliderMarginRight = border.fillRight;
                sliderMarginBottom = border.fillBottom;
            }

            // Example: a 100-pixel-wide button with fillLeft 4 and fillRight 6 gives an extraWidth
            // of 90; with no border all margins stay 0 and the full button size is used.
            int extraWidth = buttonModel.getWidth() - sliderMarginLeft - sliderMarginRight;
            int extraHeight = buttonModel.getHeight() - sliderMarginTop - sliderMarginBottom;

            BitmapSizedShader sliderShader;

            String fileName = constructSliderFileName(sliderType, extraWidth, extraHeight, buttonModel.getSliderColor());

            sliderShader = resourceManager.getSliderBitmapShader(fileName);

            // A missing builder or a null assembled bitmap ends the call with nothing drawn and
            // nothing cached.
            if (sliderShader == null) {
                SliderAssemblerFactory.SliderShaderBuilder builder = assemblerFactory.getSliderShaderBuilderFor(sliderType);
                if (builder == null) {
                    return;
                }

                Bitmap bmp = builder.assembleSlider(buttonModel, extraWidth, extraHeight);
                if (bmp == null) {
                    return;
                }

                sliderShader = resourceManager.saveSliderShader(bmp, fileName);
            }

            paint.setShader(null);

            // Saving and restoring the matrix keeps the translation below local, so the caller's
            // canvas transform is unchanged afterwards.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);

            // For a horizontal bargraph sliderY is used as the x position: a 15-pixel-wide slider
            // at sliderY 50 is drawn from x 43 (integer halving of 15 gives 7), and at the top
            // fill margin vertically.
            if (buttonModel.isDirHorBargraph()) {
                canvas.translate(sliderY - sliderShader.width / 2, sliderMarginTop);
            } else {
                canvas.translate(sliderMarginLeft, sliderY - sliderShader.height / 2);
            }

            canvas.drawBitmap(sliderShader.getBitmap(), 0.0f, 0.0f, paint);

            canvas.restore();
        }
    }

    /**
     * The name is the cache key, so sliders differing in type, size or color get separate entries;
     * 90 by 40 with color 255 gives the type name followed by _90x40_c255.png.
     */
    public static String constructSliderFileName(Slider sliderType, int extraWidth, int extraHeight, int sliderColor) {
        return String.format("%s_%dx%d_c%d.png", sliderType.toString(), extraWidth, extraHeight, sliderColor);
    }
}
