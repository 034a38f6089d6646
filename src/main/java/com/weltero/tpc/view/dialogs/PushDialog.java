/*
 * Shows a pushed message, with an icon, title, text and one or two buttons built from string
 * values in the fragment arguments. update turns an icon code into a ToastMaker.ToastType, which
 * picks both the icon and the title, and a button-type code decides whether the negative button
 * stays. onCreateView finds the views and then calls update. Button clicks, dismissals and cancels
 * are forwarded to the optional listener.
 */
package com.weltero.tpc.view.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltero.tpc.R;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

public class PushDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = "PushDialog";

    /**
     * These are null until onCreateView. Each setter checks for null, so update called earlier
     * leaves them untouched.
     */
    private PushDialogListener dialogListener = null;
    private TextView titleView = null;
    private ImageView iconView = null;
    private TextView msgView = null;
    private LinearLayout buttonContainer = null;
    private Button negativeButton = null;
    private Button positiveButton = null;

    public interface PushDialogListener {
        public void onDialogDismissed();
        public void onDialogCanceled();
        /**
         * which is the id of the clicked button view, because both button listeners pass
         * v.getId().
         */
        public void onButtonClicked(int which);
    }

    /**
     * Without a listener, clicks and dismissals are reported to no one.
     */
    public PushDialog() {
        dialogListener = null;
    }

    public PushDialog(PushDialogListener listener) {
        dialogListener = listener;
    }

    /**
     * The default branch gives the info icon to INFORMATION and to any unlisted type.
     */
    public void setIcon(ToastMaker.ToastType type) {

        if (iconView != null) {
            switch (type) {
                case INFORMATION:
                default:
                    iconView.setImageResource(R.drawable.icon_info_message);
                    break;
                case WARNING:
                    iconView.setImageResource(R.drawable.icon_warn_message);
                    break;
                case SETTINGS:
                    iconView.setImageResource(R.drawable.icon_settings_message);
                    break;
                case TPCLOUD:
                    iconView.setImageResource(R.drawable.icon_tpcloud_message);
                    break;
            }
        }
    }

    /**
     * Sets the icon for the same type first, so the title and the icon always agree.
     */
    private void setTitle(ToastMaker.ToastType type) {

        setIcon(type);
        if (titleView != null) {
            switch (type) {
                case INFORMATION:
                default:
                    titleView.setText("Info message");
                    break;
                case WARNING:
                    titleView.setText("Warn Message");
                    break;
                case SETTINGS:
                    titleView.setText("Settings");
                    break;
                case TPCLOUD:
                    titleView.setText("TPCloud Message");
                    break;
            }
        }

    }

    /**
     * A null Bundle changes nothing. All the values arrive as strings and are parsed here.
     */
    public void update(Bundle bundle) {

        if (bundle != null) {
            int icon = 0;
            try {
                // A missing or non-numeric "icon" throws, is logged, and leaves icon at 0, which
                // the default branch turns into INFORMATION.
                icon = Integer.valueOf(bundle.getString("icon")).intValue();
            } catch (Exception e) {Logger.d(e.toString());}

            ToastMaker.ToastType type = ToastMaker.ToastType.INFORMATION;

            // 2 gives SETTINGS, 3 gives TPCLOUD and 4 gives WARNING. Any other value, including a
            // negative one that skips the switch, stays INFORMATION.
            if (icon >= 0) {
                switch (icon) {
                    case 1:
                    default:
                        type = ToastMaker.ToastType.INFORMATION;
                        break;
                    case 2:
                        type = ToastMaker.ToastType.SETTINGS;
                        break;
                    case 3:
                        type = ToastMaker.ToastType.TPCLOUD;
                        break;
                    case 4:
                        type = ToastMaker.ToastType.WARNING;
                        break;
                }
            }
            setTitle(type);

            if (positiveButton != null) positiveButton.setText(bundle.getString("button"));

            if (msgView != null) msgView.setText(bundle.getString("mesg"));


            int buttonType = 0;
            try {
                buttonType = Integer.valueOf(bundle.getString("type")).intValue();
            } catch (Exception e) {Logger.d(e.toString());}

            // Only "1" keeps both buttons. Any other value, including a missing one, hides the
            // negative button.
            if (buttonType != 1) {

                if ((negativeButton != null) && (positiveButton != null) && (buttonContainer != null)) {
                    negativeButton.setVisibility(View.GONE);
                    buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);

                    // Fresh params with weight 1 replace the positive button's own params, letting
                    // it grow into the space the hidden button left.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    positiveButton.setLayoutParams(params);

                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("onCreate");
        // Set in onCreate, so the frame and theme are in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomFragment);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("onCreateView");
        View v = inflater.inflate(R.layout.custom_dialog_layout, container, false);

        LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.contentLayout);
        // Passing contentLayout as the root attaches the message content inside the common frame.
        inflater.inflate(R.layout.custom_dialog_content_type1, contentLayout);

        titleView = (TextView) v.findViewById(R.id.titleText);
        iconView = (ImageView) v.findViewById(R.id.icon);
        msgView = (TextView) v.findViewById(R.id.textContent);
        if (msgView != null)
            msgView.setMovementMethod(new ScrollingMovementMethod());
        negativeButton = (Button) v.findViewById(R.id.negativeButton);
        positiveButton = (Button) v.findViewById(R.id.positiveButton);
        buttonContainer = (LinearLayout) v.findViewById(R.id.buttonContainer);


        if (negativeButton != null) {
            negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    PushDialog.this.onClick(null, v.getId());
                }
            });
        }

        if (positiveButton != null) {
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    PushDialog.this.onClick(null, v.getId());
                }
            });
        }
        // Runs last, after every view is found, so the null checks in update pass for the views
        // the layout provides.
        update(getArguments());

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.i("onDismiss");
        super.onDismiss(dialog);

        if (dialogListener != null) {
            dialogListener.onDialogDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.i("onCancel");
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDialogCanceled();
        }
    }

    public void onClick(DialogInterface dialog, int which) {

        if (dialogListener != null) {
            dialogListener.onButtonClicked(which);
        }

        // The dialog closes after any button, whatever id was reported.
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i("Fragment2 onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.i("Fragment2 onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.i("Fragment2 onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("Fragment2 onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.i("Fragment2 onDetach");
    }
}
