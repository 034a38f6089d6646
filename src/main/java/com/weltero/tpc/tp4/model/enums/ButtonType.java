/*
 * Maps button type strings to constants and pairs each with a controller class; only GENERAL and
 * MULTISTATE_GENERAL name one (GeneralButtonController), and the rest hold null.
 */
package com.weltero.tpc.tp4.model.enums;

import com.weltero.tpc.tp4.controller.GeneralButtonController;

public enum ButtonType {
    GENERAL("general", GeneralButtonController.class),
    MULTISTATE_GENERAL("multiGeneral", GeneralButtonController.class),
    BARGRAPH("bargraph", null),
    MULTISTATE_BARGRAPH("multiBargraph", null),
    JOYSTICK("joystick", null),
    TEXT_INPUT("textArea", null),
    LISTBOX("listBox", null),
    SUBPAGEVIEW("subPageView", null),
    UNKNOWN("", null);

    public final String name;
    public final Class controllerClass;

    ButtonType(String name, Class clazz) {
        this.name = name;
        controllerClass = clazz;
    }

    /**
     * Exact, case-sensitive match on the string; null or any unmatched string yields UNKNOWN, and
     * "" matches UNKNOWN itself, so the result is never null.
     */
    public static ButtonType parse(String name) {
        ButtonType result = null;

        for (ButtonType v : ButtonType.values())
            if (v.name.equals(name)) {
                result = v;
                break;
            }

        return result != null ? result : UNKNOWN;
    }
}
