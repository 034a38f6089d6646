/*
 * Collects a line of input in a dialog whose title, starting text and keyboard kind come from a
 * Bundle that createBundle builds and update reads. A command string in that Bundle picks the
 * input class and whether entry is masked. When the dialog closes, the listener learns whether
 * Done was pressed, along with the entered text and a reply string made of a prefix and that text.
 * update runs from onResume and needs the views that onCreateView finds. The static helpers let a
 * caller map a command to a popup name, or tell whether the command asks to close the dialog.
 */
package com.weltero.tpc.view.dialogs;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltero.tpc.R;

public class KeyboardDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    public final static String COMMAND_AKB = "@AKB";
    public final static String COMMAND_AKP = "@AKP";
    public final static String COMMAND_PKP = "@PKP";
    public final static String COMMAND_EKP = "@EKP";
    public final static String COMMAND_TKP = "@TKP";
    public final static String COMMAND_AKR = "@AKR";
    public final static String COMMAND_AKEYB = "AKEYB";
    public final static String COMMAND_AKEYP = "AKEYP";
    public final static String COMMAND_PKEYP = "PKEYP";
    public final static String COMMAND_AKEYR = "AKEYR";

    /**
     * Names that popupNameForCommand returns for recognised commands.
     */
    public final static String KEYBOARD_KEYBOARD = "_keyboard";
    public final static String KEYBOARD_KEYBOARD_PRIVATE = "_keyboardPrivate";
    public final static String KEYBOARD_KEYBOARD_VIRTUAL = "_keyboardVirtual";
    public final static String KEYBOARD_KEYPAD = "_keypad";
    public final static String KEYBOARD_KEYPAD_PRIVATE = "_keypadPrivate";
    public final static String KEYBOARD_KEYPAD_EXTEND = "_keypadExtend";
    public final static String KEYBOARD_KEYPAD_TELE = "_keypadTele";

    public static final String TAG = "KeyboardDialog";

    public static final String TITLE = "title";
    public static final String TEXT = "text";

    /**
     * sABORT is the reply string for an abort on a dialog that is not password-protected. sKEYB
     * and sKEYP are the prefixes getPrefix places before the entered text.
     */
    public static final String sABORT = "ABORT";
    public static final String sKEYB = "KEYB-";
    private static final String sKEYP = "KEYP-";

    /**
     * Bundle keys that createBundle writes and update reads back.
     */
    private static final String CMD  = "commandName";
    private static final String PC = "passwordChannel";
    private static final String PP = "passwordProtected";

    /**
     * Recomputed by setTypeByCommand on every update and then applied to the entry field.
     */
    private int keyboard_type = InputType.TYPE_CLASS_TEXT;
    private boolean keyboard_password = false;

    private DialogListener dialogListener = null;

    private TextView tvTitle;
    private EditText etText;

    /**
     * Results handed to the listener on dismissal. update clears them, so each showing starts with
     * no answer.
     */
    private String text = null;
    private String string = null;
    /**
     * When either of these is nonzero the dialog counts as password-protected, and no reply string
     * is built for abort or done.
     */
    private int passwordProtected = 0;
    private short passwordChannel = 0;

    /**
     * Id of the button that closed the dialog. It stays 0 when the dialog is closed any other way,
     * so the listener then receives state false.
     */
    private int pressedButton = 0;

    /**
     * state is true only when the Done button closed the dialog.
     */
    public interface DialogListener {
        public void onDialogDismissed(boolean state, int passwordProtected, short passwordChannel, String text, String string);
    }

    /**
     * A fragment re-created by the framework comes through this constructor, so it has no listener
     * and reports nothing on dismissal.
     */
    public KeyboardDialog() {
        dialogListener = null;
    }

    public KeyboardDialog(DialogListener listener) {
        dialogListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = R.style.CustomFragment;

        // The style is set in onCreate, which comes before the dialog is built, so the frame and
        // theme apply to it.
        super.onCreate(savedInstanceState);
        setStyle(style, theme);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null makes update fall back to the fragment arguments, so every resume reapplies
        // them and clears any earlier result.
        update(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.keyboard, container, false);

        tvTitle = (TextView) v.findViewById(R.id.keyboard_title);
        etText = (EditText) v.findViewById(R.id.keyboard_entry);

        // Both buttons pass their view id into onClick, so abort and done share one path whatever
        // the first argument is.
        Button button = (Button) v.findViewById(R.id.keyboard_abort);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v){
                KeyboardDialog.this.onClick(null, v.getId());
            }
        });

        button = (Button) v.findViewById(R.id.keyboard_done);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v){
                KeyboardDialog.this.onClick(null, v.getId());
            }
        });

        return v;
    }

    /**
     * Must run after onCreateView, because it writes into tvTitle and etText. Keys missing from
     * the Bundle read as 0 or null, and a null command gives a masked text keyboard.
     */
    public void update(Bundle bundle) {
        String title = null;
        String text = null;
        String command = null;

        // Cleared before the Bundle is read, so a result from an earlier showing cannot reach the
        // next dismissal.
        passwordChannel = 0;
        passwordProtected = 0;
        pressedButton = 0;
        this.text = null;
        this.string = null;

        if (bundle == null) {
            bundle = getArguments();
        }

        if (bundle != null) {
            passwordProtected = bundle.getInt(PP);
            passwordChannel = bundle.getShort(PC);
            title = bundle.getString(TITLE);
            text = bundle.getString(TEXT);
            command = bundle.getString(CMD);

        }

        tvTitle.setText(title);
        etText.setText(text);

        // For example, "@pkp" matches case-insensitively and gives the number class with password
        // on, so the field gets TYPE_CLASS_NUMBER combined with TYPE_NUMBER_VARIATION_PASSWORD.
        setTypeByCommand(command);

        // Password mode adds the matching password variation to the input class. The
        // transformation below masks the characters on screen.
        if (keyboard_password) etText.setInputType(keyboard_type | (keyboard_type == InputType.TYPE_CLASS_NUMBER
                ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        else etText.setInputType(keyboard_type);

        // A null transformation shows characters as typed, undoing the masking left by an earlier
        // password showing.
        etText.setTransformationMethod(keyboard_password ? PasswordTransformationMethod.getInstance() : null);

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Recorded before dismiss, because onDismiss reads it to decide the state it reports.
        pressedButton = id;

        switch (id)   {

            case R.id.keyboard_abort:
                // On abort the text stays null. Only a dialog that is not password-protected gets
                // the ABORT reply string.
                if (passwordProtected == 0 && passwordChannel == 0) {
                    string = sABORT;
                }
                break;
            case R.id.keyboard_done:
                // The entered text is always kept. On a password-protected dialog it is the only
                // result, and string stays null.
                text = etText.getText().toString();

                if (passwordProtected == 0 && passwordChannel == 0) {
                    // For example, a dialog opened with "@AKP" and an entry of 42 gives the prefix
                    // "KEYP-" and the string "KEYP-42".
                    string = getPrefix();
                    if (string != null && text != null)  {
                        string += text;
                    }
                }
                break;
            default:
                break;
        }

        // Dismissing triggers onDismiss, which is where the listener hears the result.
        dismiss();
    }

    /**
     * Builds arguments in the exact shape update reads. Note that text comes before title in the
     * parameter list.
     */
    public static Bundle createBundle(int passwordProtected, short passwordChannel, String text, String title, String command) {
        Bundle bundle = new Bundle();

        bundle.putInt(PP, passwordProtected);
        bundle.putShort(PC, passwordChannel);
        bundle.putString(TITLE, title);
        bundle.putString(TEXT, text);
        bundle.putString(CMD, command);

        return bundle;
    }

    @SuppressLint("DefaultLocale")
    public static String popupNameForCommand(Bundle bundle) {
        String name = null;
        String command = null;

        if (bundle != null) {
            command = bundle.getString(CMD);
        }

        if (command != null) {
            if (command.equalsIgnoreCase(COMMAND_AKB) || command.equalsIgnoreCase(COMMAND_AKEYB)) {
                name = KEYBOARD_KEYBOARD;
            } else if (command.equalsIgnoreCase(COMMAND_AKP) || command.equalsIgnoreCase(COMMAND_AKEYP)) {
                name = KEYBOARD_KEYPAD;
            } else if (command.equalsIgnoreCase(COMMAND_PKP) || command.equalsIgnoreCase(COMMAND_PKEYP)) {
                name = KEYBOARD_KEYPAD_PRIVATE;
            } else if (command.equalsIgnoreCase(COMMAND_EKP)) {
                name = KEYBOARD_KEYPAD_EXTEND;
            } else if (command.equalsIgnoreCase(COMMAND_TKP)) {
                name = KEYBOARD_KEYPAD_TELE;
            }
        }
        return name;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isCloseDialogCommand(Bundle bundle) {
        boolean result = false;
        String command = null;

        if (bundle != null) {
            command = bundle.getString(CMD);
        }

        if (command != null) {
            if (command.equalsIgnoreCase(COMMAND_AKR) || command.equalsIgnoreCase(COMMAND_AKEYR)) {
                result = true;
            }
        }
        return result;
    }

    private void setTypeByCommand(String command) {
        boolean password = false;
        int type = InputType.TYPE_CLASS_TEXT;

        if (command != null) {
            if (command.equalsIgnoreCase(COMMAND_AKP) || command.equalsIgnoreCase(COMMAND_PKP) || command.equalsIgnoreCase(COMMAND_AKEYP)) {
                type = InputType.TYPE_CLASS_NUMBER;
            } else if (command.equalsIgnoreCase(COMMAND_TKP) || command.equalsIgnoreCase(COMMAND_EKP)) {
                type = InputType.TYPE_CLASS_PHONE;
            }

            if (command.equalsIgnoreCase(COMMAND_PKEYP) || command.equalsIgnoreCase(COMMAND_PKP)) {
                password = true;
            }
        } else {
            password = true;
        }

        if (keyboard_password != password) {
            keyboard_password = password;
        }

        if (keyboard_type != type) {
            keyboard_type = type;
        }
    }

    /**
     * The text class, and any class the switch does not list, gets "KEYB-". Phone and number get
     * "KEYP-". A password-protected dialog gets null.
     */
    private String getPrefix() {
        String result = null;

        if (passwordProtected == 0 && passwordChannel == 0) {
            switch(keyboard_type) {
                default:
                case InputType.TYPE_CLASS_TEXT:
                    result = sKEYB;
                    break;

                case InputType.TYPE_CLASS_PHONE:
                case InputType.TYPE_CLASS_NUMBER:
                    result = sKEYP;
                    break;
            }
        }
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dialogListener != null) {
            dialogListener.onDialogDismissed(pressedButton == R.id.keyboard_done, passwordProtected, passwordChannel, text, string);
        }
    }

}
