/*
 * Lists the dialog variants and carries one through an Intent as its ordinal int; detachFrom falls
 * back to DEFAULT when the extra is missing and expects the stored int to be a valid ordinal.
 */
package com.weltero.tpc.view.dialogs;

import android.content.Intent;

public enum CustomDialogType {
    DEFAULT,
    LOCKOUT_SETTINGS,
    LOCKOUT_ENTER_PIN_CODE,
    ONLY_FOR_LICENSE,
    TOAST;

    public void attachTo(Intent intent, String fieldName) {
        intent.putExtra(fieldName, this.ordinal());
    }

    public static CustomDialogType detachFrom(Intent intent, String fieldName) {
        CustomDialogType type = DEFAULT;
        if (intent.hasExtra(fieldName)) {
            CustomDialogType[] values = CustomDialogType.values();
            int value = intent.getIntExtra(fieldName, 0);
            type = values[value];
        }
        return type;
    }
}
