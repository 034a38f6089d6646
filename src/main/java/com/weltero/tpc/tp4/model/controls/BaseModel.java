/*
 * Holds the shared model for a control: its position and size, its port and code bindings, a list
 * of per-state models and which state is current. Setters change a field only when the value
 * differs, and then notify ModelListeners. Callbacks from StateModel are forwarded to listeners
 * only when they concern the current state. The style setters pass the same value to each of the
 * first stateCount states. After the fields are loaded, correct() must run to derive the combined
 * port codes, the state count, the last state index and the drag settings.
 */
package com.weltero.tpc.tp4.model.controls;

import android.view.View;

import com.weltero.tpc.tp4.manager.PortCodeConstants;
import com.weltero.tpc.tp4.model.enums.Justification;
import com.weltero.tpc.tp4.model.info.Border;
import com.weltero.tpc.tp4.model.info.TextEffect;
import com.weltero.tpc.tp4.model.listeners.DynamicsListener;
import com.weltero.tpc.tp4.model.listeners.ModelListener;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseModel implements StateModel.StateListener, Serializable {
    /**
     * Per-state models in index order. They are reached by index 0..stateCount-1, and each added
     * state reports back to this model as its StateListener.
     */
    final ArrayList<StateModel> states = new ArrayList<>();
    /**
     * Both listener lists are transient, so serialization skips them and readObject rebuilds them
     * empty. Registrations do not survive a round trip.
     */
    private transient ArrayList<ModelListener> listeners = new ArrayList<>();
    private transient ArrayList<DynamicsListener> dynamicsListeners = new ArrayList<>();
    int firstStateIndex = 0;
    /**
     * Starts at 0 like firstStateIndex, so setStateIndex accepts only index 0 until correct() sets
     * this to stateCount - 1.
     */
    int lastStateIndex = firstStateIndex;
    int stateCount;
    int stateIndex;
    int id;
    int x;
    int y;
    int width;
    int height;
    /**
     * The combined port codes are derived by correct() from the port and code shorts below. They
     * stay 0 until then, and the short setters do not refresh them.
     */
    int channelPortCode;
    int addressPortCode;
    /**
     * Ports default to 1, so the drag check in initDraggable applies only once the channel port is
     * set to 0.
     */
    short addressPort = 1;
    short addressCode = 0;
    short channelPort = 1;
    short channelCode = 0;
    boolean isDraggable;
    int draggableGroup;
    String name;
    public short getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(short addressCode) {
        this.addressCode = addressCode;
    }

    public short getAddressPort() {
        return addressPort;
    }

    public void setAddressPort(short addressPort) {
        this.addressPort = addressPort;
    }

    public Integer getAddressPortCode() {
        return addressPortCode;
    }

    public short getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(short channelCode) {
        this.channelCode = channelCode;
    }

    public short getChannelPort() {
        return channelPort;
    }

    public void setChannelPort(short channelPort) {
        this.channelPort = channelPort;
    }

    public Integer getChannelPortCode() {
        return channelPortCode;
    }

    public int getFirstStateIndex() {
        return firstStateIndex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            fireSizeChanged();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLastStateIndex() {
        return lastStateIndex;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStateCount() {
        return stateCount;
    }

    public void setStateCount(int stateCount) {
        this.stateCount = stateCount;
    }

    public int getStateIndex() {
        return stateIndex;
    }

    public void setStateIndex(int stateIndex) {
        // Out-of-range indices are ignored without notice. For example, with firstStateIndex 0 and
        // lastStateIndex 2, setStateIndex(3) keeps the current state and fires nothing.
        if ((stateIndex >= this.firstStateIndex ) && (stateIndex <= this.lastStateIndex)) {
            if (this.stateIndex != stateIndex) {
                this.stateIndex = stateIndex;
                fireStateChanged();
            }
        }

    }

    public int getWidth() {
        return width;
    }


    public void setWidth(int width) {
        if (this.width!= width) {
            this.width = width;
            fireSizeChanged();
        }
    }

    /**
     * Returns the int position widened to float.
     */
    public float getX() {
        return x;
    }

    public void setX(int x) {
        if (this.x != x) {
            this.x = x;
            firePositionChanged();
        }
    }

    public float getY() {
        return y;
    }


    public void setY(int y) {
        if (this.y != y) {
            this.y = y;
            firePositionChanged();
        }
    }

    @Override
    public void onStateChange(int number) {
        // The number is compared as a one-based position, so events from states other than the
        // current one are dropped. With stateIndex 0, only number 1 triggers a view change.
        if (number == stateIndex + 1) {
            fireViewChanged();
        }
    }

    @Override
    public void onDynamicChange(int number, String resourceName, boolean meta) {
        if (number == stateIndex + 1) {
            // meta true is passed on as the named resource showing, false as it hiding.
            if (meta) {
                fireDynamicShowingEvent(resourceName);
            } else {
                fireDynamicHidingEvent(resourceName);
            }

        }
    }

    @Override
    public void onIconChange(int number, int oldValue, int newValue) {
        if (number == stateIndex + 1) {
            fireIconChangedEvent(oldValue, newValue);
        }
    }

    public void addListener(ModelListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addDynamicsListener(DynamicsListener listener) {
        if (listener != null) {
            dynamicsListeners.add(listener);
        }
    }

    public void removeDynamicsListener(DynamicsListener listener) {
        if (listener != null) {
            dynamicsListeners.remove(listener);
        }
    }

    /**
     * Does not touch stateCount or lastStateIndex. Call correct() afterwards so that a stateCount
     * below 1 picks up the list size.
     */
    public void addState(StateModel state) {
        states.add(state);
        state.setListener(this);
    }

    public void appendText(String text) {
        // Walks the first stateCount slots rather than the list size and skips null entries. The
        // style setters below follow the same pattern.
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.appendText(text);
            }
        }
    }

    public void correct() {
        channelPortCode = ModelsHelper.createPortCode(channelPort, channelCode);
        addressPortCode = ModelsHelper.createPortCode(addressPort, addressCode);
        // A stateCount already loaded wins over the list size. For example, stateCount 0 with 3
        // states gives stateCount 3 and lastStateIndex 2, while stateCount 5 keeps 5 and sets
        // lastStateIndex 4.
        if (stateCount < 1) stateCount = states.size();
        lastStateIndex = stateCount - 1;
        // Runs after the port codes, reading only channelPort and channelCode.
        initDraggable();

    }

    private void initDraggable() {
        // Only a channel code above 0 on port 0 is examined. In every other case isDraggable and
        // draggableGroup keep their current values.
        if (hasChannel() && (channelPort == 0)) {

            // Channel codes on port 0 that make the control draggable
            switch (channelCode) {
                case PortCodeConstants.CHANNEL_CODE_PAGE_FLIP_POPUP_DRAG:
                    isDraggable = true;
                    break;
                // Group drag also puts the control in drag group 1. Plain drag leaves
                // draggableGroup as it was.
                case PortCodeConstants.CHANNEL_CODE_PAGE_FLIP_POPUP_GROUP_DRAG:
                    isDraggable = true;
                    draggableGroup = 1;
                    break;
                default:
                    isDraggable = false;

            }
        }
    }

    public boolean hasChannel() {
        // Zero or negative codes count as no channel.
        return channelCode > 0;
    }

    public void fireViewChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ModelListener listener = listeners.get(i);
            listener.onViewChange();
        }
    }

    public StateModel getCurrentState() {
        // Falls back to an empty StateModel when stateIndex lies outside the list, logging the
        // list size and index. The fallback is not stored in states, so changes made to it are
        // lost.
        StateModel state = getState(stateIndex);
        if (state == null) {
            Logger.e("There is no current state, states %s, index %s",states.size(),stateIndex);
            state = new StateModel();
        }
        return state;

    }

    public StateModel getState(int index) {
        // Bounds are checked against the actual list size, not stateCount. Any index outside
        // 0..size-1 returns null.
        if ((index >= 0) && (index < states.size())) {
            return states.get(index);
        }
        return null;
    }

    public boolean hasAddress() {
        return addressCode > 0;
    }

    public boolean isDraggable() {
        return isDraggable;
    }

    public int getDraggableGroup() {
        return draggableGroup;
    }

    public void removeListener(ModelListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void fireDynamicShowingEvent(String name) {
        for (int i = 0; i < dynamicsListeners.size(); i++) {
            DynamicsListener listener = dynamicsListeners.get(i);
            // Dynamic events pass this model, so one listener can tell apart several controls.
            listener.onDynamicShowing(this, name);
        }
    }

    public void fireDynamicHidingEvent(String name) {
        for (int i = 0; i < dynamicsListeners.size(); i++) {
            DynamicsListener listener = dynamicsListeners.get(i);
            listener.onDynamicHiding(this, name);
        }
    }

    public void fireIconChangedEvent(int oldValue, int style) {
        for (int i = 0; i < dynamicsListeners.size(); i++) {
            DynamicsListener listener = dynamicsListeners.get(i);
            listener.onIconChange(this, oldValue, style);
        }
    }

    public void setBitmapDynamic(boolean value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setBitmapDynamic(value);
            }
        }
    }
    public void setBitmapJustification(Justification justification, int offsetX, int offsetY) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setBitmapJustification(justification, offsetX, offsetY);
            }
        }
    }

    public void setBitmapName(String name) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setBitmapName(name);
            }
        }
    }

    public void setBorder(Border border) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setBorder(border);
            }
        }
    }

    public void setBorderColor(int value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setBorderColor(value);
            }
        }
    }

    /**
     * Each state receives the name through setChameleonImageName.
     */
    public void setChameleonImage(String name) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setChameleonImageName(name);
            }
        }
    }

    public void setDimensions(int xx1, int yy1, int xx2, int yy2) {
        // Corners are inclusive, so 1 is added. For example, xx1 10 and xx2 19 give width 10. A
        // box under 4 on either side is ignored entirely.
        int newWidth = xx2 + 1 - xx1;
        int newHeight = yy2 + 1 - yy1;
        if ((newWidth >= 4) && (newHeight >= 4)) {
            // Any change fires both position and size events, even if only one of them moved.
            if ((x != xx1) || (y != yy1) || (width != newWidth) || (height != newHeight)) {
                x = xx1;
                y = yy1;
                width = newWidth;
                height = newHeight;
                firePositionChanged();
                fireSizeChanged();
            }
        }
    }

    public void firePositionChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ModelListener listener = listeners.get(i);
            listener.onPositionChange();
        }
    }

    public void fireSizeChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ModelListener listener = listeners.get(i);
            listener.onSizeChange();
        }
    }

    /**
     * The draw order reaches each state as the raw string through setStringDrawOrder.
     */
    public void setDrawOrder(String value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setStringDrawOrder(value);
            }
        }
    }

    public void setFillColor(int value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setFillColor(value);
            }
        }
    }

    public void setFontIndex(int value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setFontIndex(value);
            }
        }
    }

    public void setIconSlot(int value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setIconSlot(value);
            }
        }
    }

    public void setIconJustification(Justification justification, int offsetX, int offsetY) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setIconJustification(justification, offsetX, offsetY);
            }
        }
    }

    public void setOpacity(float value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setOpacity(value);
            }
        }
    }

    public void setSound(String value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setSound(value);
            }
        }
    }

    public void setText(String value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setText(value);
            }
        }
    }

    public void setTextColor(int value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setTextColor(value);
            }
        }
    }

    public void setTextEffect(TextEffect textEffect) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);

            if (state != null) {
                state.setTextEffect(textEffect);
            }
        }
    }

    public void setTextEffectColor(int textEffectColor) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setTextEffectColor(textEffectColor);
            }
        }
    }

    public void setTextJustification(Justification justification, int offsetX, int offsetY) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setTextJustification(justification, offsetX, offsetY);
            }
        }
    }

    /**
     * Each state receives the flag through setTextWordWrapped.
     */
    public void setWordWrap(boolean value) {
        for (short i = 0; i < stateCount; i++) {
            StateModel state = states.get(i);
            if (state != null) {
                state.setTextWordWrapped(value);
            }
        }
    }

    /**
     * Unlike the view, position and size events, state changes pass this model to the listener.
     */
    private void fireStateChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ModelListener listener = listeners.get(i);
            listener.onStateChange(this);
        }
    }

    /**
     * Only listeners that are Android Views count, and only while isShown() is true. That requires
     * the view and all its ancestors to be visible and attached to a window.
     */
    public boolean hasVisibleObservers() {
        for (ModelListener l : listeners) {
            if (l instanceof View) {
                View v = (View) l;
                if (v.isShown()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default deserialization leaves transient fields null and does not run their
        // initializers. The lists are therefore recreated here, before any add or fire call
        // touches them.
        in.defaultReadObject();
        listeners = new ArrayList<>();
        dynamicsListeners = new ArrayList<>();
    }

}
