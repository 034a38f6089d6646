/*
 * Drives a bargraph level from touch by mapping the touch position along the bar to a value in the
 * model's range. The level function decides the behavior: ACTIVE and ACTIVE_CENTERING animate
 * toward the touched value, DRAG and DRAG_CENTERING shift the value by how far the finger moved
 * since the press, and the centering variants return to mid-range on release. Other functions get
 * only the inherited press handling. Releases from processMotionEvent reach the two-argument
 * onRelease, which applies the level logic and then the base release that sends the channel off.
 */
package com.weltero.tpc.tp4.controller;

import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.LevelFunction;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.utils.LevelHelper;
import com.weltero.tpc.tp4.render.slider.Slider;
import com.weltero.tpc.tp4.render.slider.SliderAssemblerFactory;

public class BargraphController extends AbstractButtonController {
    private final SliderAssemblerFactory sliderAssemblerFactory;
    private final boolean isHorizontal;
    /**
     * Level value when the drag began; moves are added to it.
     */
    private int dragLevel;
    /**
     * Touch position, as a level, where the drag began.
     */
    private int dragStartLevel;
    //dragging slider

    public BargraphController(ButtonModel model, Tp4Fragment tp4Fragment) {

        super(model, tp4Fragment);
        isHorizontal = model.isDirHorBargraph();
        sliderAssemblerFactory = tp4Fragment.sliderAssemblerFactory;
        levelInfo.addLevelChangeListener(this);
    }

    @Override
    public void onMove(float x, float y) {
        switch (model.getLevelFunction()) {
            case ACTIVE:
            case ACTIVE_CENTERING:
                processActiveTouch(x, y);
                break;

            case DRAG:
            case DRAG_CENTERING:
                processDragMove(x, y);
                break;
        }
    }
    @Override
    public void handlePressLogic(float px, float py) {
        super.handlePressLogic(px, py);
        // reaction on set level function
        // press on model - generate level event
        switch (model.getLevelFunction()) {

            case ACTIVE:
            case ACTIVE_CENTERING:
                processActiveTouch(px, py);
                break;

            case DRAG:
            case DRAG_CENTERING:
                processDragPress(px, py);
                break;
        }
    }
    @Override
    public void onRelease(float x, float y) {

        switch (model.getLevelFunction()) {
            case ACTIVE:
                processActiveTouch(x, y);
                // ACTIVE sends one last touch so the value reaches the release point, then stops
                // the animation and rounds it.
                processActiveRelease();
                break;

            case ACTIVE_CENTERING:
            case DRAG_CENTERING:
                centerLevelValue();
                break;

            case DRAG:
                processDragMove(x, y);
                break;
        }
        super.onRelease(x, y);
    }


    @Override
    public void onRelease(float x, float y, boolean handleMove) {
        onRelease(x, y);
    }



    private void centerLevelValue() {
        processActiveRelease();
        // Uses integer division, so a range of 0 to 255 centers on 127.
        levelInfo.setFinalValue((model.getRangeHigh() + model.getRangeLow()) / 2);
    }

    private void processActiveRelease() {
        levelInfo.stopAnimation();
        levelInfo.shiftToRoundValue();
    }

    @Override
    protected boolean isDoubleBeep() {

        // Here a double beep needs DISPLAY_ONLY, no commands, strings or page flips, and channel
        // code 0.
        return (model.getLevelFunction() == LevelFunction.DISPLAY_ONLY)
                && model.getCommands().isEmpty()
                && model.getStrings().isEmpty()
                && !model.hasPageFlips()
                && model.getChannelCode() == 0;
    }

    private void processActiveTouch(float x, float y) {
        // Animates from the current value toward the touched level using the range bounds and the
        // up and down times.
        levelInfo.animateTo(
                model.getRangeLow(),
                model.getRangeHigh(),
                model.getRangeUpTime(),
                model.getRangeDownTime(),
                getLevelFromValue(x, y)
        );
    }

    /**
     * Maps a touch point to a level: the track is shrunk by the fill borders and half the slider
     * so its ends are where the slider center can reach. For example, width 200, borders 10 and
     * slider half 10 give a track from 20 to 180, and the point goes through
     * LevelHelper.normalizeLevel before scaling to the range, inverted when the model asks for it.
     * Without a slider each half is 1.
     */
    private int getLevelFromValue(float x, float y) {
        int levelFrom;
        boolean invert = model.isRangeInvert();

        Border border = model.getCurrentState().getBorder();
        Slider slider = model.getSlider();

        SliderAssemblerFactory.SliderShaderBuilder sliderShaderBuilder = sliderAssemblerFactory.getSliderShaderBuilderFor(slider);

        // horizontal offset comes from the slider height, vertical offset from its width
        int halfWidthSlider = slider == null ? 1 : sliderShaderBuilder.getHeight() / 2;
        int halfHeightSlider = slider == null ? 1 : sliderShaderBuilder.getWidth() / 2;

        int borderLeft = 0;
        int borderTop = 0;
        int borderRight = 0;
        int borderBottom = 0;

        if (border != null) {
            borderRight = border.fillRight;
            borderBottom = border.fillBottom;
            borderLeft = border.fillLeft;
            borderTop = border.fillTop;
        }

        if (isHorizontal) {
            int sliderRight = model.getWidth() - borderRight - halfWidthSlider;
            int sliderLeft = borderLeft + halfWidthSlider;
            int level = LevelHelper.normalizeLevel(x, sliderLeft, sliderRight);
            levelFrom = LevelHelper.scaleValueToLevelRange(level,
                    sliderLeft, sliderRight,
                    model.getRangeLow(), model.getRangeHigh(), invert);
        } else {
            // Vertically the track's top is the larger coordinate, measured from the model height,
            // and it is passed as the first bound.
            int sliderTop = model.getHeight() - borderBottom - halfHeightSlider;
            int sliderBottom = borderTop + halfHeightSlider;
            int level = LevelHelper.normalizeLevel(y, sliderBottom, sliderTop);
            levelFrom = LevelHelper.scaleValueToLevelRange(level,
                    sliderTop, sliderBottom,
                    model.getRangeLow(), model.getRangeHigh(), invert);
        }
        return levelFrom;
    }

    private void processDragMove(float x, float y) {
        levelInfo.stopAnimation();

        int high = model.getRangeHigh();
        int low = model.getRangeLow();
        int rangeDiff = high - low;
        int levelFromStart = getLevelFromValue(x, y) - dragStartLevel;
        int dragIncrement = model.getRangeDragIncrement();

        // (levelFromStart * dragIncrement) - with dragIncrement multiply level is not to small
        int dragValue = (levelFromStart * dragIncrement) / rangeDiff;
        int newLevelValue = dragLevel + dragValue;
        newLevelValue = Math.max(Math.min(high, newLevelValue), low);

        levelInfo.setValue(newLevelValue);
    }

    private void processDragPress(float x, float y) {
        // The animation is stopped so the value cannot move under the drag; later moves are
        // measured from both recorded values.
        levelInfo.stopAnimation();
        dragStartLevel = getLevelFromValue(x, y);
        dragLevel = levelInfo.getValue();
    }

}
