/*
 * Holds the appearance settings of one numbered state (bitmap, icon, text, border, colours,
 * opacity, sound and layer draw order) and reports changes to one optional listener. Most setters
 * compare the new value with the current one and, only on a real change, store it and call
 * fireStateChanged, which passes this state's number. Bitmap-dynamic, bitmap-name and icon-slot
 * changes also send their own callbacks before the general one. The fields are package-private, so
 * StateModelMarshaller in the same package reads and writes them directly without going through
 * the setters or the listener.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.enums.BorderID;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.tp4.model.enums.Layer;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.TextEffect;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.io.Serializable;

public final class StateModel implements Serializable {

    /**
     * Callbacks receive the state number so one listener can serve several states; the dynamic and
     * icon callbacks always come before onStateChange for the same setter call.
     */
    public interface StateListener {
        void onDynamicChange(int stateNumber, String oldBitmapName, boolean isDynamic);
        void onIconChange(int stateNumber, int oldSlot, int slot);
        void onStateChange(int stateNumber);
    }

    String bitmapName;
    int bitmapX;
    int bitmapY;
    Border border;
    /**
     * Defaults here are what a freshly constructed model holds, and also the starting point before
     * StateModelMarshaller overwrites every field on unmarshall.
     */
    int borderColor = 0xff000000;
    String chameleonImageName;
    /**
     * Default layer sequence; setStringDrawOrder replaces this whole array rather than editing it
     * in place.
     */
    Layer[] drawOrder = new Layer[] {Layer.FILL, Layer.BITMAP, Layer.ICON, Layer.TEXT, Layer.BORDER};
    int fillColor;
    int fontIndex;
    int iconSlot;
    int iconX;
    int iconY;
    /**
     * Used only as the identifier passed to listener callbacks; setNumber changes it without
     * notifying anyone.
     */
    int number;
    float opacity = 1f;
    String sound;
    int textColor;
    TextEffect textEffect;
    int textEffectColor;
    int textX;
    int textY;

    boolean isBitmapDynamic;
    Justification bitmapJustification = Justification.CENTER_MIDDLE;
    Justification iconJustification = Justification.CENTER_MIDDLE;
    boolean isScaledToFit;
    boolean isTextWordWrapped;
    /**
     * Never null by default; appendText and setText delegate to it and rely on its boolean result
     * to decide whether to notify.
     */
    TextModel textModel = new TextModel();
    Justification textJustification = Justification.CENTER_MIDDLE;

    /**
     * At most one listener; every fire method is a no-op while it is null, which is the case for a
     * new or unmarshalled model until setListener is called.
     */
    private StateListener listener;

    public Justification getBitmapJustification() {
        return bitmapJustification;
    }

    public void setBitmapJustification(Justification bitmapJustification) {
        if (this.bitmapJustification != bitmapJustification) {
            this.bitmapJustification = bitmapJustification;

            fireStateChanged();
        }
    }

    public String getBitmapName() {
        return bitmapName;
    }

    public void setBitmapName(String bitmapName) {
        // ModelsHelper.areEqual is used instead of != so that names with equal content but
        // different instances are treated as unchanged.
        if (!ModelsHelper.areEqual(this.bitmapName, bitmapName)) {
            String oldBitmapName = this.bitmapName;

            this.bitmapName = bitmapName;

            // When the bitmap is dynamic, the listener is told the old name stops being dynamic
            // and then that the new name starts being dynamic, in that order, before the general
            // state change. When it is not dynamic, only the general change fires.
            if (isBitmapDynamic) {
                fireDynamicChanged(oldBitmapName, false);
                fireDynamicChanged(bitmapName, true);
            }

            fireStateChanged();
        }
    }

    public int getBitmapX() {
        return bitmapX;
    }

    public void setBitmapX(int bitmapX) {
        if (this.bitmapX != bitmapX) {
            this.bitmapX = bitmapX;

            fireStateChanged();
        }
    }

    public int getBitmapY() {
        return bitmapY;
    }

    public void setBitmapY(int bitmapY) {
        if (this.bitmapY != bitmapY) {
            this.bitmapY = bitmapY;

            fireStateChanged();
        }
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        if (!ModelsHelper.areEqual(this.border, border)) {
            this.border = border;

            fireStateChanged();
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        if (this.borderColor != borderColor) {
            this.borderColor = borderColor;

            fireStateChanged();
        }
    }

    public String getChameleonImageName() {
        return chameleonImageName;
    }

    public void setChameleonImageName(String chameleonImageName) {
        if (!ModelsHelper.areEqual(this.chameleonImageName, chameleonImageName)) {
            this.chameleonImageName = chameleonImageName;

            fireStateChanged();
        }
    }

    public Layer[] getDrawOrder() {
        return drawOrder;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        if (this.fillColor != fillColor) {
            this.fillColor = fillColor;

            fireStateChanged();
        }
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        if (this.fontIndex != fontIndex) {
            this.fontIndex = fontIndex;

            fireStateChanged();
        }
    }

    public Justification getIconJustification() {
        return iconJustification;
    }

    public void setIconJustification(Justification iconJustification) {
        if (this.iconJustification != iconJustification) {
            this.iconJustification = iconJustification;

            fireStateChanged();
        }
    }

    public int getIconSlot() {
        return iconSlot;
    }

    public void setIconSlot(int iconSlot) {
        if (this.iconSlot != iconSlot) {
            // The previous slot is kept so onIconChange can report both old and new slots before
            // onStateChange fires.
            int oldSlot = this.iconSlot;
            this.iconSlot = iconSlot;
            fireIconChanged(oldSlot, iconSlot);

            fireStateChanged();
        }
    }

    public int getIconX() {
        return iconX;
    }

    public void setIconX(int iconX) {
        if (this.iconX != iconX) {
            this.iconX = iconX;

            fireStateChanged();
        }
    }

    public int getIconY() {
        return iconY;
    }

    public void setIconY(int iconY) {
        if (this.iconY != iconY) {
            this.iconY = iconY;

            fireStateChanged();
        }
    }

    /**
     * Identifier reported with every callback; changing it does not notify the listener.
     */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Converts the 0..1 opacity to a 0..255 int, rounding and then clamping. For example, 0.5
     * gives round(127.5) = 128, 1.2 gives 306 and is clamped to 255, and -0.1 gives -25 and is
     * clamped to 0.
     */
    public int getOpacityAsByte() {
        int opacity = Math.round(this.opacity * 255);
        if (opacity > 255) {
            opacity = 255;
        } else if (opacity < 0) {
            opacity = 0;
        }

        return opacity;
    }

    public void setOpacity(float opacity) {
        if (this.opacity != opacity) {
            this.opacity = opacity;

            fireStateChanged();
        }
    }

    public String getSound() {
        return sound;
    }

    /**
     * Unlike most setters, this stores a changed value without calling the listener.
     */
    public void setSound(String sound) {
        if (!ModelsHelper.areEqual(this.sound, sound)) {
            this.sound = sound;
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        if (this.textColor != textColor) {
            this.textColor = textColor;

            fireStateChanged();
        }
    }

    public TextEffect getTextEffect() {
        return textEffect;
    }

    public void setTextEffect(TextEffect textEffect) {
        if (!ModelsHelper.areEqual(this.textEffect, textEffect)) {
            this.textEffect = textEffect;

            fireStateChanged();
        }
    }

    public int getTextEffectColor() {
        return textEffectColor;
    }

    public void setTextEffectColor(int textEffectColor) {
        if (this.textEffectColor != textEffectColor) {
            this.textEffectColor = textEffectColor;

            fireStateChanged();
        }
    }

    public Justification getTextJustification() {
        return textJustification;
    }

    public void setTextJustification(Justification textJustification) {
        if (!ModelsHelper.areEqual(this.textJustification, textJustification)) {
            this.textJustification = textJustification;

            fireStateChanged();
        }
    }

    public int getTextX() {
        return textX;
    }

    public void setTextX(int textX) {
        if (this.textX != textX) {
            this.textX = textX;

            fireStateChanged();
        }
    }

    public int getTextY() {
        return textY;
    }

    public void setTextY(int textY) {
        if (this.textY != textY) {
            this.textY = textY;

            fireStateChanged();
        }
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies only when the text model reports that the append changed its content, so an append
     * that changes nothing fires nothing.
     */
    public void appendText(String newText) {
        boolean hasChanged = textModel.appendText(newText);
        if (hasChanged) {
            fireStateChanged();
        }
    }

    /**
     * Every general change notification goes through here, carrying the current state number.
     */
    private void fireStateChanged() {
        if (listener != null) {
            listener.onStateChange(number);
        }
    }

    private void fireDynamicChanged(String bitmapName, boolean isDynamic) {
        if (listener != null) {
            listener.onDynamicChange(number, bitmapName, isDynamic);
        }
    }

    private void fireIconChanged(int oldSlot, int newSlot) {
        if (listener != null) {
            listener.onIconChange(number, oldSlot, newSlot);
        }
    }

    public boolean isBitmapDynamic() {
        return isBitmapDynamic;
    }

    /**
     * Toggling the flag reports the current bitmap name with the new flag value, then fires the
     * general change. With a null name, the null is passed through to the listener.
     */
    public void setBitmapDynamic(boolean bitmapDynamic) {
        if (isBitmapDynamic != bitmapDynamic) {
            isBitmapDynamic = bitmapDynamic;

            fireDynamicChanged(bitmapName, isBitmapDynamic);
            fireStateChanged();
        }
    }

    public boolean isScaledToFit() {
        return isScaledToFit;
    }

    public void setScaledToFit(boolean scaledToFit) {
        if (isScaledToFit != scaledToFit) {
            isScaledToFit = scaledToFit;

            fireStateChanged();
        }
    }

    public boolean isTextWordWrapped() {
        return isTextWordWrapped;
    }

    public void setTextWordWrapped(boolean textWordWrapped) {
        if (isTextWordWrapped != textWordWrapped) {
            isTextWordWrapped = textWordWrapped;

            fireStateChanged();
        }
    }

    /**
     * Sets justification and both offsets together and fires at most one change, where calling the
     * three single setters could fire up to three. For example, changing only y still fires once.
     */
    public void setBitmapJustification(Justification justification, int x, int y) {
        boolean hasChanged = false;

        if (!ModelsHelper.areEqual(bitmapJustification, justification)) {
            bitmapJustification = justification;
            hasChanged = true;
        }

        if (bitmapX != x) {
            bitmapX = x;
            hasChanged = true;
        }

        if (bitmapY != y) {
            bitmapY = y;
            hasChanged = true;
        }

        if (hasChanged) {
            fireStateChanged();
        }
    }

    /**
     * Same batching as the bitmap version: the counter only records whether any of the three
     * values changed, so one notification fires regardless of how many did.
     */
    public void setIconJustification(Justification justification, int x, int y) {
        int forceRefresh = 0;
        if (!ModelsHelper.areEqual(iconJustification, justification)) {
            iconJustification = justification;
            forceRefresh++;
        }

        if (iconX != x) {
            iconX = x;
            forceRefresh++;
        }

        if (iconY != y) {
            iconY = y;
            forceRefresh++;
        }

        if (forceRefresh > 0) {
            fireStateChanged();
        }
    }

    /**
     * Walks the parsed layers position by position, treating any position the current array lacks
     * as UNKNOWN. At the first position that differs, it replaces the entire array with the parsed
     * one and fires a single change, then stops. If no position differs, the current array is kept
     * and nothing fires.
     */
    public void setStringDrawOrder(String drawOrder) {
        //Check the order
        Layer[] newDrawOrder = Layer.parseLayers(drawOrder);
        Layer[] oldDrawOrder = this.drawOrder;
        for (int i = 0; i < newDrawOrder.length; i++) {
            Layer oldLayer = Layer.UNKNOWN;
            Layer newLayer = newDrawOrder[i];

            if (oldDrawOrder.length > i) {
                oldLayer = oldDrawOrder[i];
            }

            if (newLayer != oldLayer) {
                this.drawOrder = newDrawOrder;
                fireStateChanged();
                break;
            }
        }
    }

    /**
     * Resets the cursor position only when the text actually changed, then notifies; setting
     * identical text leaves the cursor where it was.
     */
    public void setText(String text) {
        boolean hasChanged = textModel.setText(text);
        if (hasChanged) {
            textModel.resetCursorPos();
            fireStateChanged();
        }
    }

    public void setTextJustification(Justification justification, int x, int y) {
        boolean hasChanges = false;
        if (!ModelsHelper.areEqual(textJustification, justification)) {
            textJustification = justification;

            hasChanges = true;
        }

        if (textX != x) {
            textX = x;

            hasChanges = true;
        }

        if (textY != y) {
            textY = y;

            hasChanges = true;
        }

        if (hasChanges) {
            fireStateChanged();
        }
    }

    public TextModel getTextModel() {
        return textModel;
    }

    /**
     * Replaces the text model without notifying the listener.
     */
    public void setTextModel(TextModel textModel) {
        if (!ModelsHelper.areEqual(this.textModel, textModel)) {
            this.textModel = textModel;
        }
    }

    /**
     * A border counts as present only when it is non-null and its ID is not BorderID.VOID.
     */
    public boolean hasBorder() {
        return border != null && border.borderID != BorderID.VOID;
    }
}
