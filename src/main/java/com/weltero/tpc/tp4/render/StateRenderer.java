/*
 * Paints one state of a control onto an Android canvas by walking the state's draw order and
 * drawing each listed layer: fill colour, text, bitmap, icon or border. render sets the clip and,
 * for a partly transparent state, an alpha layer, then sends each layer to its drawing method and
 * restores the canvas. Each layer asks getAlphaMaskForLayer for an optional mask, built from the
 * state's border or from its chameleon image, and ResourceManager supplies the shaders, masks and
 * colour filters. One Paint, one mask Canvas and one mask Paint are shared by every layer and
 * every call, so each method sets the paint properties it needs and render resets them at the end.
 */
package com.weltero.tpc.tp4.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.BaseModel;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.StateModel;
import com.weltero.tpc.tp4.model.controls.TextModel;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.tp4.model.enums.Layer;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.Icon;
import com.weltero.tpc.tp4.render.texteffect.TextRenderer;
import com.weltero.tpc.tp4.resource.BitmapSizedShader;
import com.weltero.tpc.tp4.resource.BorderShader;
import com.weltero.tpc.tp4.resource.MaskShader;
import com.weltero.tpc.tp4.resource.ResourceManager;
import com.weltero.tpc.tp4.resource.TextShader;
import com.weltero.tpc.utils.Logger;

public final class StateRenderer {

    /**
     * Set on the shared paint before a bitmap or icon is drawn, so the image blends over whatever
     * earlier layers left on the canvas.
     */
    public static final PorterDuffXfermode XFERMODE_SRC_OVER = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    public static final PorterDuffXfermode XFERMODE_DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN); //DST_IN: Create a mask out of what is in the source bitmap. The alpha channel is most important. i.e wherever the source is transparent, the destination is made transparent, otherwise the destination is left untouched.
    private static final float GRAY_SCALE_RED_FACTOR = 0.3019608F;
    private static final float GRAY_SCALE_GREEN_FACTOR = 0.5882353F;
    private static final float GRAY_SCALE_BLUE_FACTOR = 0.10980392F;
    /**
     * All three colour rows use the same weighted sum of red, green and blue, and the alpha row
     * passes alpha through, so each pixel becomes grey with its alpha kept; makeGreyScale uses the
     * same weights, so tinted solid colours and filtered bitmaps turn grey the same way.
     */
    private static final ColorMatrixColorFilter GRAY_SCALE_FILTER = new ColorMatrixColorFilter(new float[]{
            GRAY_SCALE_RED_FACTOR, GRAY_SCALE_GREEN_FACTOR, GRAY_SCALE_BLUE_FACTOR, 0, 0,
            GRAY_SCALE_RED_FACTOR, GRAY_SCALE_GREEN_FACTOR, GRAY_SCALE_BLUE_FACTOR, 0, 0,
            GRAY_SCALE_RED_FACTOR, GRAY_SCALE_GREEN_FACTOR, GRAY_SCALE_BLUE_FACTOR, 0, 0,
            0, 0, 0, 1, 0,});
    /**
     * Given to MaskShader.applyMask as scratch space for building masked bitmaps; render detaches
     * its bitmap after every call.
     */
    private final Canvas maskCanvas;
    private final Paint maskPaint;
    private final TextRenderer textRenderer;
    private final ResourceManager resourceManager;
    private final Tp4Project tp4Project;
    /**
     * Reused on every render call to hold the clip bounds as floats instead of allocating a new
     * RectF.
     */
    private final RectF clipRect;
    /**
     * Shared by all layers: the colour filter, shader and transfer mode set by one layer stay in
     * place for the next unless that layer resets them.
     */
    private final Paint paint;

    public StateRenderer(Tp4Project tp4Project, ResourceManager resourceManager) {
        this.clipRect = new RectF();
        maskCanvas = new Canvas();
        maskPaint = new Paint();
        paint = new Paint();
        this.tp4Project = tp4Project;
        this.resourceManager = resourceManager;
        paint.setAntiAlias(true);
        textRenderer = new TextRenderer(resourceManager, tp4Project);
    }

    public void render(Canvas canvas, BaseModel model, StateModel state) {
        render(canvas, model, state, null);
    }

    /**
     * A non-null myClippingRect replaces the model's full bounds as the clip; its values are
     * copied into clipRect, so the caller's Rect is not kept.
     */
    public void render(Canvas canvas, BaseModel model, StateModel state, Rect myClippingRect) {
        if (myClippingRect == null) {
            clipRect.set(0f, 0f, model.getWidth(), model.getHeight());
        } else {
            clipRect.set(myClippingRect.left, myClippingRect.top, myClippingRect.right, myClippingRect.bottom);
        }
        float opacity = state.getOpacity();
        // Example: opacity 0.5 gives 127.5, rounded to 128, so an alpha layer is used; opacity
        // 0.001 rounds to 0 and nothing is drawn; opacity 1 gives 255 and a plain save.
        int opacityByte = Math.round(255f * opacity);
        if (opacityByte > 0) {
            boolean hasAlpha = opacityByte < 255;
            // With an alpha layer all layers are composited first and the opacity is applied once
            // on restore, so overlapping layers do not show through one another.
            if (hasAlpha) {
                canvas.saveLayerAlpha(clipRect, opacityByte, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            } else {
                canvas.save(Canvas.CLIP_SAVE_FLAG);
            }
            canvas.clipRect(clipRect);

            boolean isDisabled = false;
            // Exact class comparison: a subclass of ButtonModel is never treated as disabled here.
            if (model.getClass() == ButtonModel.class) {
                isDisabled = ((ButtonModel) model).isDisabled();
            }

            // The state's order decides both stacking and which layers appear; a layer absent from
            // the array is skipped and one listed twice is drawn twice.
            for (Layer layer : state.getDrawOrder()) {
                switch (layer) {
                    case FILL:
                        drawFillLayer(canvas, model, state, isDisabled);
                        break;
                    case TEXT:
                        drawTextLayer(canvas, model, state, textRenderer, isDisabled);
                        break;
                    case BITMAP:
                        drawBitmapLayer(canvas, model, state, isDisabled);
                        break;
                    case ICON:
                        drawIconLayer(canvas, model, state, isDisabled);
                        break;
                    case BORDER:
                        drawBorderLayer(canvas, model, state, isDisabled);
                        break;
                    default:
                        break;
                }
            }
            // Pops whichever save or saveLayerAlpha was made above; it lives inside the branch
            // because nothing is saved when opacity rounds to zero.
            canvas.restore();
        }
        // Runs even when nothing was drawn, so filters, shaders and transfer modes left by any
        // layer never reach the next render call.
        paint.reset();
        paint.setAntiAlias(true);
        maskPaint.reset();
        maskCanvas.setBitmap(null);
    }


    private void drawFillLayer(Canvas canvas, BaseModel model, StateModel state, boolean isDisabled) {
        // Disabled buttons get a grey version of the fill colour with the same alpha.
        int fillColor = isDisabled ? makeGreyScale(state.getFillColor()) : state.getFillColor();
        BitmapSizedShader alphaMask = getAlphaMaskForLayer(model, state, Layer.FILL);

        // With no mask the whole clipped area is filled; with one, the mask bitmap is drawn
        // through a colour filter made from the fill colour, so only the mask's shape is painted.
        if (alphaMask == null) {
            canvas.drawColor(fillColor);
        } else {
            // Cleared because a bitmap or icon layer drawn earlier may have left SRC_OVER on the
            // shared paint.
            paint.setXfermode(null);
            paint.setColorFilter(resourceManager.getColorFilter(fillColor));
            canvas.drawBitmap(alphaMask.getBitmap(), 0f, 0f, paint);
        }
    }

    /**
     * Example: opaque pure red (255, 0, 0) gives 255 × 0.3019608 ≈ 77, so the result is (alpha
     * 255, 77, 77, 77).
     */
    private int makeGreyScale(int inputColor) {
        int greyValue = Math.round((Color.red(inputColor) * GRAY_SCALE_RED_FACTOR) + (Color.green(inputColor) * GRAY_SCALE_GREEN_FACTOR) + (Color.blue(inputColor) * GRAY_SCALE_BLUE_FACTOR));
        return Color.argb(Color.alpha(inputColor), greyValue, greyValue, greyValue);
    }

    /**
     * With a border on the state, a layer drawn before BORDER is masked by the border shader and
     * any other layer gets null. Without a border the mask comes from the chameleon image: FILL
     * reads its red channel, BORDER its green channel, BITMAP always its alpha channel, and TEXT
     * or ICON its alpha channel only when drawn before BORDER (if FILL precedes BORDER) or before
     * FILL (otherwise), and null if not.
     */
    public BitmapSizedShader getAlphaMaskForLayer(BaseModel model, StateModel state, Layer targetLayer) {
        BitmapSizedShader alphaMask = null;
        String alphaMaskName = state.getChameleonImageName();
        int panelWidth = model.getWidth();
        int panelHeight = model.getHeight();
        Layer[] drawOrder = state.getDrawOrder();
        if (state.hasBorder()) {
            if (isInSequence(targetLayer, Layer.BORDER, drawOrder)) {
                alphaMask = resourceManager.getBorderShader(state.getBorder(), panelWidth, panelHeight);
            }
        } else {
            // Example: for [FILL, TEXT, BORDER] this is true, so TEXT is tested against BORDER and
            // gets the alpha mask; for [FILL, BORDER, TEXT], TEXT comes after BORDER and is drawn
            // unmasked.
            boolean isFillBeforeBorder = isInSequence(Layer.FILL, Layer.BORDER, drawOrder);
            switch (targetLayer) {
                case FILL:
                    alphaMask = resourceManager.generateAlphaMask(alphaMaskName, panelWidth, panelHeight, ResourceManager.AlphaMask.RED, isFillBeforeBorder);
                    break;
                case TEXT:
                    alphaMask = isInSequence(targetLayer, isFillBeforeBorder ? Layer.BORDER : Layer.FILL, drawOrder) ? resourceManager.generateAlphaMask(alphaMaskName, panelWidth, panelHeight, ResourceManager.AlphaMask.ALPHA, true) : null;
                    break;
                case BITMAP:
                    alphaMask = resourceManager.generateAlphaMask(alphaMaskName, panelWidth, panelHeight, ResourceManager.AlphaMask.ALPHA, true);
                    break;
                default:
                    alphaMask = isInSequence(targetLayer, isFillBeforeBorder ? Layer.BORDER : Layer.FILL, drawOrder) ? resourceManager.generateAlphaMask(alphaMaskName, panelWidth, panelHeight, ResourceManager.AlphaMask.ALPHA, true) : null;
                    break;
                // Placed after default, but Java matches case labels regardless of order, so
                // BORDER still reaches this branch.
                case BORDER:
                    alphaMask = resourceManager.generateAlphaMask(alphaMaskName, panelWidth, panelHeight, ResourceManager.AlphaMask.GREEN, false);
                    break;
            }
        }
        return alphaMask;
    }

    /**
     * True only when targetLayer comes before laterLayer in list. It is false when the two are
     * the same layer, when either is missing, or when laterLayer comes first. Example: for
     * [FILL, TEXT, BORDER], (TEXT, BORDER) is true and (BORDER, FILL) is false.
     */
    private boolean isInSequence(Layer targetLayer, Layer laterLayer, Layer[] list) {
        boolean foundTarget = false;
        boolean foundSequence = false;

        if (targetLayer != laterLayer) { //if same layers ignore
            for (Layer layer : list) {
                if (layer == targetLayer) {
                    foundTarget = true;
                    // If laterLayer has already appeared, the target's first appearance comes
                    // after it, so the answer is false at once.
                    if (foundSequence) {
                        return false;
                    }
                }
                if (layer == laterLayer) {
                    foundSequence = true;
                    if (foundTarget) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void drawBitmapLayer(Canvas canvas, BaseModel model, StateModel state, boolean isDisabled) {
        BitmapSizedShader bitmapShader = null;
        String bitmapName = state.getBitmapName();
        // A dynamic bitmap is tried first, and the static bitmap of the same name is the fallback
        // when none is found; if neither exists the layer draws nothing.
        if (state.isBitmapDynamic()) {
            bitmapShader = resourceManager.getDynamicBitmapShader(bitmapName);
        }
        if (bitmapShader == null) {
            bitmapShader = resourceManager.getBitmapShader(bitmapName);
        }
        if (bitmapShader != null) {
            // The filter stays on the shared paint through drawJustifiedShader, which does not
            // change it, so a disabled button's bitmap is drawn in grey.
            paint.setColorFilter(isDisabled ? GRAY_SCALE_FILTER : null);
            BitmapSizedShader alphaMask = getAlphaMaskForLayer(model, state, Layer.BITMAP);
            drawJustifiedShader(canvas, model.getWidth(), model.getHeight(), bitmapShader, state.getBitmapJustification(), state.getBitmapX(), state.getBitmapY(), state.isScaledToFit(), alphaMask);
        }
    }

    /**
     * Places the image within the panel by justification, optionally scaling it uniformly to fit,
     * masks it and draws it. Example: panel 200×100, image 400×100 with scale to fit gives scale
     * min(0.5, 1.0) = 0.5 and a size of 200×50; CENTER_MIDDLE then places it at x 0, y 25.
     */
    private void drawJustifiedShader(Canvas canvas, int panelWidth, int panelHeight, BitmapSizedShader bitmapShader, Justification bitmapJustification, int bitmapX, int bitmapY, boolean scaleToFit, BitmapSizedShader alphaMask) {
        int xTranslation = 0;
        int yTranslation = 0;
        float scale = 1f;
        if (scaleToFit) {
            // if the bitmap should be scaled to fit in its control, multiply its width and height with the scale level
            scale = Math.min(panelWidth / (float) bitmapShader.width, panelHeight / (float) bitmapShader.height);
        }

        int scaledWidth = scaleToFit ? Math.round(bitmapShader.width * scale) : bitmapShader.width;
        int scaledHeight = scaleToFit ? Math.round(bitmapShader.height * scale) : bitmapShader.height;

        switch (bitmapJustification) {
            case TOP_LEFT:
                xTranslation = 0;
                yTranslation = 0;
                break;
            case TOP_RIGHT:
                // Without scaling, an image wider than the panel gets a negative offset; a
                // 400-wide image in a 200-wide panel starts at x -200, and the clip cuts off its
                // left part.
                xTranslation = panelWidth - scaledWidth;
                yTranslation = 0;
                break;
            case TOP_MIDDLE:
                // Integer division truncates toward zero: a 51-high image in a 100-high panel gets
                // y (100 - 51) / 2 = 24.
                xTranslation = (panelWidth - scaledWidth) / 2;
                yTranslation = 0;
                break;
            case CENTER_LEFT:
                xTranslation = 0;
                yTranslation = (panelHeight - scaledHeight) / 2;
                break;
            case CENTER_RIGHT:
                xTranslation = panelWidth - scaledWidth;
                yTranslation = (panelHeight - scaledHeight) / 2;
                break;
            case CENTER_MIDDLE:
                xTranslation = (panelWidth - scaledWidth) / 2;
                yTranslation = (panelHeight - scaledHeight) / 2;
                break;
            case BOTTOM_LEFT:
                xTranslation = 0;
                yTranslation = panelHeight - scaledHeight;
                break;
            case BOTTOM_RIGHT:
                xTranslation = panelWidth - scaledWidth;
                yTranslation = panelHeight - scaledHeight;
                break;
            case BOTTOM_MIDDLE:
                xTranslation = (panelWidth - scaledWidth) / 2;
                yTranslation = panelHeight - scaledHeight;
                break;
            default:
                // Any justification not listed above uses the state's absolute x and y offsets.
                xTranslation = bitmapX;
                yTranslation = bitmapY;
                break;
        }

        // The masked shader is asked for at the scaled size, so a MaskShader result is already
        // scaled and is drawn without canvas scaling.
        BitmapSizedShader shader = resourceManager.getMaskedShader(bitmapShader, alphaMask, scaledWidth, scaledHeight);
        paint.setXfermode(XFERMODE_SRC_OVER);
        paint.setShader(null);
        // The outer save holds the translation and the inner save in the else branch holds the
        // scale; each restore pops one of them, so the canvas matrix is the same after this method
        // as before.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(xTranslation, yTranslation);
        // applyMask gets the translation and scale so the image can be lined up with a mask that
        // covers the whole panel.
        if (shader.getClass() == MaskShader.class) { //Used mask canvas to draw the mask
            ((MaskShader) shader).applyMask(bitmapShader, alphaMask, xTranslation, yTranslation, scale, maskCanvas, maskPaint);
            canvas.drawBitmap(shader.getBitmap(), 0, 0, paint); //draw on canvas not mask canvas
        } else {
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(scale, scale);
            canvas.drawBitmap(shader.getBitmap(), 0f, 0f, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    private void drawIconLayer(Canvas canvas, BaseModel model, StateModel state, boolean isDisabled) {
        // An empty icon slot draws nothing; a filled one uses the same dynamic-then-static lookup
        // as the bitmap layer.
        Icon icon = tp4Project.icons.get(state.getIconSlot());
        if (icon != null) {
            BitmapSizedShader bitmapShader = null;
            if (icon.isDynamic) {
                bitmapShader = resourceManager.getDynamicBitmapShader(icon.name);
            }
            if (bitmapShader == null) {
                bitmapShader = resourceManager.getBitmapShader(icon.name);
            }
            if (bitmapShader != null) {
                paint.setColorFilter(isDisabled ? GRAY_SCALE_FILTER : null);
                BitmapSizedShader alphaMask = getAlphaMaskForLayer(model, state, Layer.ICON);
                // Icons use the state's icon justification and offsets but the same scale-to-fit
                // flag as the bitmap layer.
                drawJustifiedShader(canvas, model.getWidth(), model.getHeight(), bitmapShader, state.getIconJustification(), state.getIconX(), state.getIconY(), state.isScaledToFit(), alphaMask);
            }
        }
    }

    private void drawTextLayer(Canvas canvas, BaseModel model, StateModel state, TextRenderer textRenderer, boolean isDisabled) {
        final TextModel textModel = state.getTextModel();
        // A visible cursor alone is enough to draw the layer, so an empty field still shows its
        // cursor.
        if (textModel.isNotEmpty() || textModel.isCursorVisible()) {
            final TextShader textShader = resourceManager.getTextShader(model, state.getNumber());
            if (textShader != null) {
                // prepareText runs for this model before drawTextWithEffect is given the shader
                // and the state.
                textModel.prepareText(model);
                textRenderer.drawTextWithEffect(textShader, state);
                //Mask out text layer
                BitmapSizedShader alphaMask = getAlphaMaskForLayer(model, state, Layer.TEXT);
                // The mask is applied at the text shader's own size with no offset and scale 1, so
                // the text bitmap is drawn at the panel origin.
                BitmapSizedShader shader = resourceManager.getMaskedShader(textShader, alphaMask, textShader.width, textShader.height);
                if (shader.getClass() == MaskShader.class) {
                    ((MaskShader) shader).applyMask(textShader, alphaMask, 0, 0, 1f, maskCanvas, maskPaint);
                }
                // Xfermode and shader are cleared here because a bitmap or icon layer drawn
                // earlier may have set them on the shared paint.
                paint.setXfermode(null);
                paint.setShader(null);
                paint.setColorFilter(isDisabled ? GRAY_SCALE_FILTER : null);
                canvas.drawBitmap(shader.getBitmap(), 0f, 0f, paint);
            } else {
                // The layer is skipped with a warning and the other layers still draw.
                Logger.w("No text shader found!");
            }
        }
    }

    private void drawBorderLayer(Canvas canvas, BaseModel model, StateModel state, boolean isDisabled) {

        Border border = state.getBorder();
        // The colour is worked out before the hasBorder check because the chameleon branch below
        // needs it as well.
        int borderColor = (isDisabled) ? makeGreyScale(state.getBorderColor()) : state.getBorderColor();

        if (state.hasBorder()) {
            int panelWidth = model.getWidth();
            int panelHeight = model.getHeight();
            //Render border layers
            BorderShader shader = resourceManager.getBorderShader(border, panelWidth, panelHeight);
            Bitmap shadowMask = shader.getBitmap();
            Bitmap layer1Mask = shader.getLayer1();
            Bitmap layer2Mask = shader.getLayer2();
            paint.setShader(null);
            paint.setXfermode(null);

            switch (state.getBorder().borderID) {//specialized rendering per type
                // These types draw only an outline: the shadow mask passed through an
                // inverted-alpha filter in the border colour.
                case D2_STANDARD_SINGLE_LINE:
                case D2_STANDARD_DOUBLE_LINE:
                case D2_STANDARD_QUAD_LINE:
                    //Create outline
                    paint.setColorFilter(resourceManager.getSolidInvertAlphaColorFilter(borderColor));
                    canvas.drawBitmap(shadowMask, 0f, 0f, paint);
                    break;
                // Layer 2 is tinted with the border colour and drawn first, then layer 1 is drawn
                // on top with its own colours, or in grey for a disabled button.
                case SMART_BUBBLED_SMALL:
                case SMART_BUBBLED_MEDIUM:
                case SMART_BUBBLED_LARGE:
                case SMART_BUBBLED_VERY_LARGE:
                case SMART_SQUARED_SMALL:
                case SMART_SQUARED_MEDIUM:
                case SMART_SQUARED_LARGE:
                case NEON_INACTIVE_S:
                case NEON_INACTIVE_L:
                case NEON_ACTIVE_F:
                case NEON_ACTIVE_F_L:
                case NEON_ACTIVE_N:
                case NEON_ACTIVE_N_L:
                case POPUP:
                case POPUP_STATUS:
                    paint.setColorFilter(resourceManager.getColorFilter(borderColor));
                    canvas.drawBitmap(layer2Mask, 0f, 0f, paint);
                    paint.setColorFilter(isDisabled ? GRAY_SCALE_FILTER : null);
                    canvas.drawBitmap(layer1Mask, 0f, 0f, paint);
                    break;
                // An outline from the shadow mask in the border colour, then layer 1 on top with
                // its own colours, or in grey when disabled.
                case AMX_ELITE_INSET_S:
                case AMX_ELITE_INSET_M:
                case AMX_ELITE_INSET_L:
                case AMX_ELITE_RAISED_S:
                case AMX_ELITE_RAISED_M:
                case AMX_ELITE_RAISED_L:
                case DOUBLE_BEVEL_INSET_S:
                case DOUBLE_BEVEL_INSET_M:
                case DOUBLE_BEVEL_INSET_L:
                case DOUBLE_BEVEL_RAISED_S:
                case DOUBLE_BEVEL_RAISED_M:
                case DOUBLE_BEVEL_RAISED_L:
                case BEVEL_INSET_S:
                case BEVEL_INSET_M:
                case BEVEL_INSET_L:
                case BEVEL_RAISED_S:
                case BEVEL_RAISED_M:
                case BEVEL_RAISED_L:
                case CUSTOM:
                    //Create outline
                    paint.setColorFilter(resourceManager.getSolidInvertAlphaColorFilter(borderColor));
                    canvas.drawBitmap(shadowMask, 0f, 0f, paint);
                    paint.setColorFilter(isDisabled ? GRAY_SCALE_FILTER : null);
                    canvas.drawBitmap(layer1Mask, 0f, 0f, paint);
                    break;
                default:
                    // Any other border type draws only layer 2, tinted with the border colour.
                    paint.setColorFilter(resourceManager.getColorFilter(borderColor));
                    canvas.drawBitmap(layer2Mask, 0f, 0f, paint);
                    break;
            }
        } else { //No border. Use a chameleon image mask
            // Without a border, the chameleon image's green channel, as chosen by
            // getAlphaMaskForLayer, is tinted with the border colour; with no mask nothing is
            // drawn.
            BitmapSizedShader alphaMask = getAlphaMaskForLayer(model, state, Layer.BORDER);
            if (alphaMask != null) {
                paint.setXfermode(null);
                paint.setColorFilter(resourceManager.getColorFilter(borderColor));
                canvas.drawBitmap(alphaMask.getBitmap(), 0f, 0f, paint);
            }
        }
    }
}
