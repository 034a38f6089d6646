/*
 * Holds the state of a page, popup or subpage, chosen by popupType, together with its child
 * buttons, show and hide animation settings and a list of popup listeners. setModal and
 * setResetPos notify observers only when the value really changes, while the plain setters and the
 * two position helpers assign silently. correct() adjusts a popup's draggable group after the base
 * correction. Java deserialization rebuilds the transient listener list in readObject.
 */
package com.weltero.tpc.tp4.model.controls;

import com.weltero.tpc.tp4.model.enums.PopupAnimation;
import com.weltero.tpc.tp4.model.listeners.PopupModelListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public final class PageModel extends BaseModel implements Serializable {
    /**
     * popupType should hold one of these three values; any other value makes isPage, isPopup and
     * isSubPage all false.
     */
    public static final int POPUP_TYPE_PAGE = 0;
    public static final int POPUP_TYPE_POPUP = 1;
    public static final int POPUP_TYPE_SUBPAGE = 2;

    /**
     * Final and returned as is by getChildren, so callers and PageModelMarshaller fill this same
     * list rather than replacing it.
     */
    final ArrayList<ButtonModel> children = new ArrayList<>();
    String group;
    int hideLocX = 0;
    int hideLocY = 0;
    int hideTime = 0;
    boolean isModal = false;
    /**
     * Transient, so Java serialization skips it and the initializer does not run on
     * deserialization.
     */
    private transient ArrayList<PopupModelListener> listeners = new ArrayList<>();
    int popupType;
    boolean resetPos;
    int showLocX = 0;
    int showLocY = 0;
    int showTime = 0;
    int timeout = 0;

    PopupAnimation hideEffect = PopupAnimation.NONE;
    PopupAnimation showEffect = PopupAnimation.NONE;

    public ArrayList<ButtonModel> getChildren() {
        return children;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String anGroup) {
        group = anGroup;
    }

    public PopupAnimation getHideEffect() {
        return hideEffect;
    }

    public void setHideEffect(PopupAnimation value) {
        hideEffect = value;
    }

    public int getHideLocX() {
        return hideLocX;
    }

    public void setHideLocX(int value) {
        hideLocX = value;
    }

    public int getHideLocY() {
        return hideLocY;
    }

    public void setHideLocY(int value) {
        hideLocY = value;
    }

    public int getHideTime() {
        return hideTime;
    }

    public void setHideTime(int value) {
        hideTime = value;
    }

    public PopupAnimation getShowEffect() {
        return showEffect;
    }

    public void setShowEffect(PopupAnimation value) {
        showEffect = value;
    }

    public int getShowLocX() {
        return showLocX;
    }

    public void setShowLocX(int value) {
        showLocX = value;
    }

    public int getShowLocY() {
        return showLocY;
    }

    public void setShowLocY(int value) {
        showLocY = value;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int value) {
        showTime = value;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

    public boolean isResetPos() {
        return resetPos;
    }

    public void setResetPos(boolean anResetPos) {
        if (resetPos != anResetPos) {
            resetPos = anResetPos;
            // Fires only when the value actually changes; both a position and a size event go out,
            // position first.
            firePositionChanged();
            fireSizeChanged();
        }
    }

    public void addPopupListener(PopupModelListener listener) {
        // Null is ignored but duplicates are not: a listener added twice is called twice, and
        // removePopupListener drops one occurrence per call.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void addState(StateModel state) {
        // Inserts at the front of states, so the state added last comes first; the page then
        // registers itself as that state's listener.
        states.add(0, state);
        state.setListener(this);
    }

    public boolean isModal() {
        return isModal;
    }

    public void setModal(boolean value) {
        // Ignored for pages and subpages, so their isModal keeps its value; for popups the event
        // fires only on an actual change.
        if (isPopup()) {
            if (value != isModal) {
                isModal = value;
                fireModalityChangeEvent();
            }
        }
    }

    public boolean isPopup() {
        return popupType == POPUP_TYPE_POPUP;
    }

    public boolean isPage() {
        return popupType == POPUP_TYPE_PAGE;
    }

    public boolean isSubPage() {
        return popupType == POPUP_TYPE_SUBPAGE;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public boolean isSystemOrModal() {
        if (isPopup()) {
            // Example: a non-modal popup named "_menu" gives true; pages and subpages always give
            // false.
            return isModal || getName().startsWith("_");
        }
        return false;
    }

    public void removePopupListener(PopupModelListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Assigns both coordinates without firing any event, unlike setResetPos.
     */
    public void setHideEffectPosition(int x, int y) {
        if (hideLocX != x) {
            hideLocX = x;
        }
        if (hideLocY != y) {
            hideLocY = y;
        }
    }

    private void fireModalityChangeEvent() {
        // The indexed loop re-reads size on each pass, so a listener added during dispatch is also
        // called in the same round.
        for (int i = 0; i < listeners.size(); ++i) {
            PopupModelListener listener = listeners.get(i);
            listener.onModalityChange();
        }
    }

    public void setShowEffectPosition(int x, int y) {
        if (showLocX != x) {
            showLocX = x;
        }
        if (showLocY != y) {
            showLocY = y;
        }
    }

    @Override
    public void correct() {
        super.correct();
        // a popup takes draggable group 2 when any child is in group 1
        if (isPopup() && getDraggableGroup() != 1) {
            // Example: a popup in group 0 whose children are in groups 0 and 1 ends up in group 2.
            // A popup already in group 1, or any page or subpage, is left as it is.
            for (ButtonModel button : getChildren()) {
                if (button.getDraggableGroup() == 1) {
                    draggableGroup = 2;
                    break;
                }
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the serialized fields first; the listener list must then be recreated, or
        // addPopupListener would hit a null list.
        in.defaultReadObject();
        listeners = new ArrayList<>();
    }
}
