/*
 * Draws a bar as two rectangles split at a point derived from the model's level. The first state
 * is painted on one side, the last state on the other, and the slider at the split. onSizeChange
 * fixes the far edges, and onDraw moves the split edge along the bar's axis on every draw.
 */
package com.weltero.tpc.tp4.view;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.weltero.tpc.tp4.controller.AbstractButtonController;
import com.weltero.tpc.tp4.controller.BargraphController;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.utils.LevelHelper;
import com.weltero.tpc.tp4.render.slider.Slider;
import com.weltero.tpc.tp4.render.slider.SliderAssemblerFactory;
import com.weltero.tpc.tp4.render.slider.SliderRenderer;

public final class Bargraph extends Button {

    private final SliderRenderer sliderRenderer;
    private final SliderAssemblerFactory sliderAssemblerFactory;

    private final StateModel firstState;
    private final StateModel lastState;
    private final BargraphController controller;

    private final Rect firstStateRect = new Rect();
    private final Rect secondStateRect = new Rect();

    public Bargraph(AbstractPage parentPage, AbstractButtonController buttonController) {
        super(parentPage, buttonController);
        this.controller = (BargraphController) buttonController;
        this.sliderRenderer = parentPage.tp4Fragment.sliderRenderer;
        this.sliderAssemblerFactory = parentPage.tp4Fragment.sliderAssemblerFactory;
        this.firstState = model.getState(model.getFirstStateIndex());
        this.lastState = model.getState(model.getLastStateIndex());
    }


    @Override
    public void onSizeChange() {
        // Only right and bottom are set here. Left and top stay 0 except for the split edge that
        // onDraw writes, so each rect covers the full cross-axis.
        firstStateRect.bottom = secondStateRect.bottom = model.getHeight();
        firstStateRect.right = secondStateRect.right = model.getWidth();

        super.onSizeChange();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        tp4Fragment.resourceManager.startDrawingTrace();

        Border border = model.getCurrentState().getBorder();
        Slider slider = model.getSlider();
        SliderAssemblerFactory.SliderShaderBuilder sliderBuilder = sliderAssemblerFactory.getSliderShaderBuilderFor(slider);
        int borderRight = border != null ? border.fillRight : 0;
        int borderBottom = border != null ? border.fillBottom : 0;
        int borderLeft = border != null ? border.fillLeft : 0;
        int borderTop = border != null ? border.fillTop : 0;
        int diffX, diffY;
        diffX = slider == null ? 0 : sliderBuilder.getHeight() / 2;
        // Half of the slider builder's dimensions inset the travel range at both ends; without a
        // slider there is no inset.
        diffY = slider == null ? 0 : sliderBuilder.getWidth() / 2;

        float levelValue = model.getLevelValue();
        boolean isInverted = model.isRangeInvert();

        int rangeLow = model.getRangeLow();
        int rangeHigh = model.getRangeHigh();

        int sliderY = 0;
        if (model.isDirHorBargraph()) {
            // With width 200, fillLeft and fillRight of 10, and a builder height of 20, diffX is
            // 10 and the level maps into 20..170.
            int left = borderLeft + diffX, right = model.getWidth() - borderRight - diffX;
            int leftX = LevelHelper.scaleLevelToValueRange(levelValue, rangeLow, rangeHigh, left, right, isInverted);
            // The first state spans from the split to the right edge, and the last state from 0 to
            // the split.
            firstStateRect.left = leftX;
            sliderY = firstStateRect.left;
            secondStateRect.right = firstStateRect.left;
        } else {
            int top = borderTop + diffY, bottom = model.getHeight() - borderBottom - diffY;
            // Passes the negated invert flag, so the vertical mapping runs opposite to the
            // horizontal one for the same model.
            int leftY = LevelHelper.scaleLevelToValueRange(levelValue, rangeLow, rangeHigh, top, bottom, (!isInverted));

            // The first state covers the top down to the split, and the last state runs from the
            // split to the bottom.
            firstStateRect.bottom = leftY;
            sliderY = firstStateRect.bottom;
            secondStateRect.top = firstStateRect.bottom;
        }

        // Draw order puts the slider over both state rectangles.
        stateRenderer.render(canvas, model, firstState, firstStateRect);
        stateRenderer.render(canvas, model, lastState, secondStateRect);
        sliderRenderer.render(canvas, model, firstState, sliderY);

        tp4Fragment.resourceManager.stopDrawingTrace();
    }
}
