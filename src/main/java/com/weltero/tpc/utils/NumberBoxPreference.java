package com.weltero.tpc.utils;

import android.content.Context;
import android.os.Build;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * Select editing mode numbers for EditText required preferences on different platforms
 */
public class NumberBoxPreference extends EditTextPreference {

    public NumberBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        // Set before super adds the EditText to the dialog. The password variation masks the
        // digits and is used only above API 10. API 10 and below get plain numeric input.
        editText.setInputType(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ?
        // Numeric password variation on API 11 and above
                InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER :
                // Plain numeric input on older APIs
                InputType.TYPE_CLASS_NUMBER);
        super.onAddEditTextToDialogView(dialogView, editText);
    }
}
