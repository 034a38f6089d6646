/*
 * Shows the same dialog layout as CustomDialog, but as a DialogFragment whose content comes from
 * Intent extras. setArgumentsFromIntent must run before the fragment is shown: it copies title,
 * message, type, icon and button count into the arguments Bundle, which onCreateView later reads
 * to inflate and fill the view. Once the view exists, resetArguments rewrites the message and
 * title in place from a newer Intent. Button clicks route to onClick, which only logs and
 * dismisses, and the remaining lifecycle overrides just log after calling super.
 */
package com.weltero.tpc.view.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.tpc.R;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

public class CustomFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The type and icon arrive as ordinal ints and are stored as Serializable enums, so
     * onCreateView can cast them back directly; a missing DialogButtons extra defaults to 1, the
     * single-button layout.
     */
    public void setArgumentsFromIntent(Intent intent) {
        Bundle args = new Bundle();

        String dialogTitle;
        dialogTitle = intent.getStringExtra("DialogTitle");
        args.putString("DialogTitle", dialogTitle);

        String dialogMsg;
        dialogMsg = intent.getStringExtra("DialogMsg");
        args.putString("DialogMsg", dialogMsg);

        CustomDialogType dialogType;
        dialogType = CustomDialogType.detachFrom(intent, "DialogType");
        args.putSerializable("DialogType", dialogType);

        ToastMaker.ToastType toastType;
        toastType = ToastMaker.ToastType.detachFrom(intent, "DialogIcon");
        args.putSerializable("DialogIcon", toastType);

        int buttons;
        buttons = intent.getIntExtra("DialogButtons", 1);
        args.putInt("DialogButtons", buttons);

        Logger.d("setArgumentsFromIntent:" + dialogTitle + dialogMsg +
                dialogType + toastType + buttons);

        setArguments(args);
    }

    // TODO это дубликат того же в CustomDialog. нужно избавиться от дубликата
    public void setIcon(ToastMaker.ToastType toastType, ImageView imageView) {
        // Uses the same mapping as CustomDialog.setIcon, but takes the ImageView as a parameter
        // because the fragment's views exist only inside onCreateView; categories without a case
        // leave the image unchanged.
        if (imageView != null) {
            switch (toastType) {
                case INFORMATION:
                    imageView.setImageResource(R.drawable.icon_info_message);
                    break;
                case WARNING:
                    imageView.setImageResource(R.drawable.icon_warn_message);
                    break;
                case STT:
                    imageView.setImageResource(R.drawable.icon_stt_message);
                    break;
                case TPCLOUD:
                    imageView.setImageResource(R.drawable.icon_tpcloud_message);
                    break;
                case MOBILE_CONNECTION:
                    imageView.setImageResource(R.drawable.icon_mobile_message);
                    break;
                case SETTINGS:
                    imageView.setImageResource(R.drawable.icon_settings_message);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the framework dialog frame, so the layout and the CustomFragment
        // style control the whole look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("savedInstanceState=" + savedInstanceState
        + "this=" + this);

        Bundle args;
        // getArguments is expected to hold the Bundle from setArgumentsFromIntent; the fragment
        // does not build one itself.
        args = getArguments();

        String dialogTitle;
        dialogTitle = args.getString("DialogTitle");
        String dialogMsg;
        dialogMsg = args.getString("DialogMsg");
        CustomDialogType dialogType;
        // The casts match the Serializable enums written by setArgumentsFromIntent; a Bundle from
        // elsewhere must hold the same types under these keys.
        dialogType = (CustomDialogType)(args.getSerializable("DialogType"));
        ToastMaker.ToastType dialogIcon;
        dialogIcon = (ToastMaker.ToastType)(args.getSerializable("DialogIcon"));
        int buttons;
        // getInt returns 0 for a missing key, which would land in the two-listener branch below;
        // setArgumentsFromIntent always writes this key.
        buttons = args.getInt("DialogButtons");
        Logger.d("dialogTitle:" + dialogTitle + dialogMsg +
                dialogType + dialogIcon + buttons);

        View view;
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.custom_dialog_layout, container, false);

        LinearLayout content;
        content = (LinearLayout) view.findViewById(R.id.contentLayout);

        // As in CustomDialog, only three types add a content layout; ONLY_FOR_LICENSE and TOAST
        // keep the base content area.
        if (dialogType == CustomDialogType.DEFAULT) {
            if (content != null && inflater != null) {
                inflater.inflate(R.layout.custom_dialog_content_type1, content);
            }
        } else if (dialogType == CustomDialogType.LOCKOUT_SETTINGS) {
            if (content != null && inflater != null) {
                inflater.inflate(R.layout.custom_dialog_content_lockout_settings, content);
                content.setGravity(Gravity.LEFT);
            }
        } else if (dialogType == CustomDialogType.LOCKOUT_ENTER_PIN_CODE) {
            if (content != null && inflater != null) {
                inflater.inflate(R.layout.custom_dialog_content_lockout_pincode, content);
                content.setGravity(Gravity.LEFT);
            }
        }

        TextView message;
        message = (TextView) view.findViewById(R.id.textContent);
        if (message != null) {
            message.setMovementMethod(new ScrollingMovementMethod());
            // A null message leaves the TextView empty.
            message.setText(dialogMsg);
        }

        // The single-button case hides the negative button. For any other count, both buttons get
        // a listener that dismisses the dialog.
        if (buttons == 1) {
            View negative;
            Button positive;
            LinearLayout buttonContainer;
            negative = view.findViewById(R.id.negativeButton);
            positive = (Button) view.findViewById(R.id.positiveButton);
            buttonContainer = (LinearLayout) view.findViewById(R.id.buttonContainer);
            // The positive button's listener is attached only when all three views are found;
            // weight 1 lets it take the row's leftover width.
            if (negative != null && positive != null && buttonContainer != null) {
                negative.setVisibility(View.GONE);
                buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);
                positive.setLayoutParams(params);
                final CustomFragment fragment = this;
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's id is passed as which, with a null DialogInterface;
                        // onClick uses which only for logging.
                        fragment.onClick(null, v.getId());
                    }
                });
            }
        } else {
            final CustomFragment fragment = this;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onClick(null, v.getId());
                }
            };
            View negative = view.findViewById(R.id.negativeButton);
            View positive = view.findViewById(R.id.positiveButton);
            if (negative != null) {
                negative.setOnClickListener(listener);
            }
            if (positive != null) {
                positive.setOnClickListener(listener);
            }
        }
        TextView titleText;
        titleText = (TextView) view.findViewById(R.id.titleText);
        // A missing title with the TPCLOUD icon falls back to the cloud notification title string;
        // any other null title gives empty text, which hides the title strip below.
        if (dialogTitle == null && dialogIcon == ToastMaker.ToastType.TPCLOUD) {
            titleText.setText(R.string.tpcloud_notification_title);
        } else {
            titleText.setText(dialogTitle);
        }

        ImageView imageView;
        imageView = (ImageView) view.findViewById(R.id.icon);
        setIcon(dialogIcon, imageView);

        LinearLayout titleLayer;
        titleLayer = (LinearLayout) view.findViewById(R.id.titleLayer);
        // Applies the same visibility rule as CustomDialog.show, here at view creation since there
        // is no show override: empty title text hides the title layer and the divider.
        if (titleLayer != null) {
            RelativeLayout dividerLayout = (RelativeLayout) view.findViewById(R.id.dividerLayout);
            if (titleText != null && titleText.getText().length() == 0) {
                titleLayer.setVisibility(View.GONE);
                if (dividerLayout != null) {
                    dividerLayout.setVisibility(View.GONE);
                }
            } else {
                titleLayer.setVisibility(View.VISIBLE);
                if (dividerLayout != null) {
                    dividerLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is reused and only adjusted; its window takes the style set in onCreate.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Logger.d("onCreateDialog=" + dialog);
        // Touches outside the window do not cancel the dialog; setCancelable is left at its
        // default here.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Updates the already-created view from a newer Intent without touching the arguments Bundle,
     * so call it only after onCreateView. The message is always replaced, and a missing DialogMsg
     * extra clears it, while the title changes only when DialogTitle is present.
     */
    public void resetArguments(Intent intent) {
        View view;
        view = getView();

        TextView message;
        message = (TextView) view.findViewById(R.id.textContent);
        String dialogMsg;
        dialogMsg = intent.getStringExtra("DialogMsg");
        message.setText(dialogMsg);

        String dialogTitle;
        dialogTitle = intent.getStringExtra("DialogTitle");
        if (dialogTitle != null) {
            TextView titleText;
            titleText = (TextView) view.findViewById(R.id.titleText);
            titleText.setText(dialogTitle);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every wired button, whatever its id, ends up here and dismisses the fragment; which is
        // logged but not otherwise used.
        Logger.d("Dialog 2: " + which);
        dismiss();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.d("Dialog 2: onDismiss");
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Logger.d("Dialog 2: onCancel");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super.onActivityCreated runs first; this and the following lifecycle overrides only add
        // a log line after the framework work.
        super.onActivityCreated(savedInstanceState);
        Logger.d("Fragment1 onActivityCreated");
    }
    @Override
    public void onStart() {
        super.onStart();
        Logger.d("Fragment1 onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        Logger.d("Fragment1 onResume");
    }
    @Override
    public void onPause() {
        super.onPause();
        Logger.d("Fragment1 onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        Logger.d("Fragment1 onStop");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d("Fragment1 onDestroyView");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("Fragment1 onDestroy");
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("Fragment1 onDetach");
    }

}
