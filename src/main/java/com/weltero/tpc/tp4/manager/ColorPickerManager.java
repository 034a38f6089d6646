/*
 * Keeps a color picker in step across four setup-port levels (hue, saturation, brightness,
 * opacity) and the buttons and pages bound to three setup-port addresses. A color can come in from
 * a model's state fill color through setColorFrom. That color is converted to HSL-style 0..255
 * values and written to the levels. A color can also come in as a level change: the listeners
 * rebuild finalColor from all four levels and repaint every bound model. Level changes are only
 * followed between start, which registers the listeners and seeds default levels, and stop, which
 * removes them. All conversions write into one shared hsv scratch array.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;
import android.graphics.Color;

import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.ArrayList;
import java.util.HashSet;

public final class ColorPickerManager implements Manager, PortCodeConstants {

    /**
     * Project lookup keys for the three address groups: models repainted with the brightness-strip
     * color, the opacity-strip color and the final color.
     */
    private static final Integer FINAL_COLOR_ADDRESS_KEY = ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_FINAL_COLOR);
    private static final Integer BRIGHTNESS_COLOR_ADDRESS_KEY = ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_BRIGHTNESS_LEVEL_COLOR);
    private static final Integer OPACITY_COLOR_ADDRESS_KEY = ModelsHelper.createPortCode(SETUP_PORT, ADDRESS_CODE_OPACITY_LEVEL_COLOR);
    /**
     * Guards start and stop so listeners are added and removed at most once per run.
     */
    private boolean isRunning;
    /**
     * Scratch buffer overwritten in full by every conversion below, so no value in it survives
     * from one call to the next.
     */
    private float[] hsv = new float[3];
    private final NetLinxManager netLinxManager;
    /**
     * Sets, so a model found twice under one key is painted only once.
     */
    private final HashSet<BaseModel> brightnessModels = new HashSet<BaseModel>();
    private final HashSet<BaseModel> opacityModels = new HashSet<BaseModel>();
    private final HashSet<BaseModel> colorModels = new HashSet<BaseModel>();
    /**
     * Level holders looked up once in the constructor; the listeners and conversions read and
     * write their values on the 0..255 scale.
     */
    private final LevelManager.LevelInfo hueLevelInfo;
    private final LevelManager.LevelInfo saturationLevelInfo;
    private final LevelManager.LevelInfo brightnessLevelInfo;
    private final LevelManager.LevelInfo opacityLevelInfo;
    /**
     * Packed ARGB color, set either directly by setFinalColor or rebuilt from the levels by
     * updateFinalColor.
     */
    private int finalColor;
    public ColorPickerManager(Tp4Project tp4Project,
                              LevelManager levelManager,
                              NetLinxManager netLinxManager) {
        this.netLinxManager = netLinxManager;
        // A key with no registered buttons or pages yields null from the project maps, which
        // simply leaves that set empty.
        ArrayList<ButtonModel> buttonModels = tp4Project.buttonModels.get(BRIGHTNESS_COLOR_ADDRESS_KEY);
        if (buttonModels != null) {
            brightnessModels.addAll(buttonModels);
        }
        ArrayList<PageModel> pageModels = tp4Project.pageModels.get(BRIGHTNESS_COLOR_ADDRESS_KEY);
        if (pageModels != null) {
            brightnessModels.addAll(pageModels);
        }
        buttonModels = tp4Project.buttonModels.get(OPACITY_COLOR_ADDRESS_KEY);
        if (buttonModels != null) {
            opacityModels.addAll(buttonModels);
        }
        pageModels = tp4Project.pageModels.get(OPACITY_COLOR_ADDRESS_KEY);
        if (pageModels != null) {
            opacityModels.addAll(pageModels);
        }
        buttonModels = tp4Project.buttonModels.get(FINAL_COLOR_ADDRESS_KEY);
        if (buttonModels != null) {
            colorModels.addAll(buttonModels);
        }
        pageModels = tp4Project.pageModels.get(FINAL_COLOR_ADDRESS_KEY);
        if (pageModels != null) {
            colorModels.addAll(pageModels);
        }

        // Each level is addressed by the setup port plus its own level code.
        hueLevelInfo = levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_HUE_VALUE));
        saturationLevelInfo = levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_SATURATION_VALUE));
        brightnessLevelInfo = levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_BRIGHTNESS_VALUE));
        opacityLevelInfo = levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_OPACITY_VALUE));
    }

    public int getFinalColor() {
        return finalColor;
    }

    @Override
    public void start(Context context) {
        // Registering the listeners before seeding values means those setValue calls run with the
        // listeners already attached.
        if (!isRunning) {
            isRunning = true;
            hueLevelInfo.addLevelChangeListener(hueLevelListener);
            saturationLevelInfo.addLevelChangeListener(saturationLevelListener);
            brightnessLevelInfo.addLevelChangeListener(brightnessLevelListener);
            opacityLevelInfo.addLevelChangeListener(opacityLevelListener);
            // Starting values: hue 0, saturation 255, brightness 127, opacity 255, i.e. a fully
            // saturated, fully opaque color at about mid lightness.
            hueLevelInfo.setValue(0);
            saturationLevelInfo.setValue(255);
            brightnessLevelInfo.setValue(127);
            opacityLevelInfo.setValue(255);
        }
    }

    @Override
    public void stop() {
        // Listeners are removed but the level values and finalColor are left as they are.
        if (isRunning) {
            isRunning = false;
            hueLevelInfo.removeLevelChangeListener(hueLevelListener);
            saturationLevelInfo.removeLevelChangeListener(saturationLevelListener);
            brightnessLevelInfo.removeLevelChangeListener(brightnessLevelListener);
            opacityLevelInfo.removeLevelChangeListener(opacityLevelListener);
        }
    }

    public boolean isColorSetActor(short actor) {
        // Tells callers whether setColorFrom will act on a model with this channel code.
        return (actor == CHANNEL_CODE_SELECT_COLOR)
                || (actor == CHANNEL_CODE_DIRECT_SELECT_COLOR)
                || (actor == CHANNEL_CODE_SET_COLOR);
    }

    public void setColorFrom(BaseModel baseModel) {
        // Select only adopts the model's color, set only sends the current color, and direct
        // select does both in that order, so the event carries the newly adopted color.
        switch (baseModel.getChannelCode()) {
            case CHANNEL_CODE_SELECT_COLOR:
                updateColorFromState(baseModel);
                break;
            case CHANNEL_CODE_SET_COLOR:
                sendColorCustomEvent(baseModel);
                break;
            case CHANNEL_CODE_DIRECT_SELECT_COLOR:
                updateColorFromState(baseModel);
                sendColorCustomEvent(baseModel);
            default:
                break;
        }
    }

    private void updateColorFromState(BaseModel baseModel) {
        // Buttons whose feedback is CHANNEL, ON or BLINK take their color from the last state;
        // every other model uses the first state.
        int activeStateIndex = baseModel.getFirstStateIndex();
        int color;
        if (baseModel instanceof ButtonModel) {
            ButtonModel buttonModel = (ButtonModel) baseModel;
            switch (buttonModel.getFeedback()) {
                case CHANNEL:
                case ON:
                case BLINK:
                    // Falls through on purpose so the shared color read below uses the switched
                    // index.
                    activeStateIndex = baseModel.getLastStateIndex();
                default:
                    color = baseModel.getState(activeStateIndex).getFillColor();
            }
        } else {
            color = baseModel.getState(activeStateIndex).getFillColor();
        }
        setFinalColor(color);
    }

    public void setFinalColor(int finalColor) {
        this.finalColor = finalColor;
        // colorToHSV fills hsv with hue in degrees and saturation and value in 0..1.
        Color.colorToHSV(this.finalColor, hsv);

        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];

        // convert HSV to HSL
        float l = v * (2 - s) / 2;
        // Worked example for opaque pure red, HSV (0, 1, 1): l = 1*(2-1)/2 = 0.5, s = 1, d = 0.5,
        // so the HSL saturation is 1/(2*0.5) = 1.
        s = v * s;
        float d = (l <= 0.5) ? l : 1 - l;
        // When d is 0 (black or white) the saturation is left undivided, which avoids a division
        // by zero.
        s = (d == 0) ? s : s / (2 * d);

        // Rescales every component to 0..255; for red this gives hue 0, sat 255 and brightness
        // round(127.5) = 128, while a hue of 180 degrees becomes 128.
        int hue = Math.round(h * 255 / 360);
        int sat = Math.round(s * 255);
        int brightness = Math.round(l * 255);
        // Opacity is the color's alpha byte taken unchanged.
        int opacity = Color.alpha(this.finalColor);

        // Writing the levels is how the picked color reaches the four level controls.
        hueLevelInfo.setValue(hue);
        saturationLevelInfo.setValue(sat);
        brightnessLevelInfo.setValue(brightness);
        opacityLevelInfo.setValue(opacity);
    }

    private void sendColorCustomEvent(BaseModel baseModel) {
        // The current finalColor is sent as a string, together with its length and the triggering
        // model's address code and port, as custom event 1101.
        String colorAsString = ColorPalette.getColorString(getFinalColor());
        netLinxManager.sendCustomEvent((short) 1101,
                baseModel.getAddressCode(), baseModel.getAddressPort(), (short) 0,
                colorAsString.length(), 0, 0, colorAsString);
    }

    private final LevelManager.LevelChangeListener hueLevelListener = new LevelManager.LevelChangeListener() {
        @Override
        public void onLevelChange(Integer id, int levelValue) {
            // Values are wrapped into 0..255 before storing, e.g. 300 becomes 44; the final color
            // is then rebuilt before the models are repainted, so the color models get the new
            // value.
            hueLevelInfo.setValue(levelValue % 256);
            updateFinalColor();
            updateColorComponents();
        }
    };

    private final LevelManager.LevelChangeListener saturationLevelListener = new LevelManager.LevelChangeListener() {
        @Override
        public void onLevelChange(Integer id, int levelValue) {
            saturationLevelInfo.setValue(levelValue % 256);
            updateFinalColor();
            updateColorComponents();
        }
    };

    private final LevelManager.LevelChangeListener brightnessLevelListener = new LevelManager.LevelChangeListener() {
        @Override
        public void onLevelChange(Integer id, int levelValue) {
            brightnessLevelInfo.setValue(levelValue % 256);
            updateFinalColor();
            updateColorComponents();
        }
    };

    private final LevelManager.LevelChangeListener opacityLevelListener = new LevelManager.LevelChangeListener() {
        @Override
        public void onLevelChange(Integer id, int levelValue) {
            opacityLevelInfo.setValue(levelValue % 256);
            updateFinalColor();
            updateColorComponents();
        }
    };

    public void updateColorComponents() {
        // Brightness models get the hue and saturation at mid lightness, opacity models get the
        // color at the current brightness, and color models get finalColor.
        int brightnessColor = getBrightnessColor();
        int opacityColor = getOpacityColor();
        for (BaseModel brightnessModel : brightnessModels) {
            brightnessModel.setFillColor(brightnessColor);
        }
        for (BaseModel opacityModel : opacityModels) {
            opacityModel.setFillColor(opacityColor);
        }
        for (BaseModel colorModel : colorModels) {
            colorModel.setFillColor(finalColor);
        }
    }

    private int getBrightnessColor() {
        // Treats the saturation level as HSL saturation at lightness 0.5 and converts it: value =
        // (1+s)/2 and HSV saturation = s/value, so s = 1 gives full value and saturation.
        hsv[0] = ((float) hueLevelInfo.getValue()) / 255 * 360;
        final float s = ((float) saturationLevelInfo.getValue()) / 255;

        hsv[2] = (1 + s) / 2;
        hsv[1] = s / hsv[2];
        return Color.HSVToColor(hsv);
    }

    private int getOpacityColor() {
        hsv[0] = ((float) hueLevelInfo.getValue()) / 255 * 360;
        final float s = ((float) saturationLevelInfo.getValue()) / 255;
        // Uses the brightness level scaled to 0..1 directly as HSV value and divides the
        // saturation by it.
        final float v = brightnessLevelInfo.getValue();
        hsv[2] = v / 255;
        hsv[1] = s / hsv[2];
        return Color.HSVToColor(hsv);
    }

    private void updateFinalColor() {
        // Reads all four levels and rebuilds finalColor; only the listeners call it.
        hsv[0] = ((float) hueLevelInfo.getValue()) / 255 * 360;
        float s = ((float) saturationLevelInfo.getValue()) / 255;
        float l = ((float) brightnessLevelInfo.getValue()) / 255;
        // convert HSL to HSV
        s = s * (l <= 0.5 ? l : (1 - l));
        hsv[2] = s + l;
        hsv[1] = (s == 0 ? 0 : 2 * s / (hsv[2]));
        // The opacity level becomes the alpha of the packed color.
        finalColor = Color.HSVToColor(Math.round(opacityLevelInfo.getValue()), hsv);
    }

}
