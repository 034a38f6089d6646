/*
 * Builds a full-screen modal dialog from a shared base layout, fills its content area with a
 * layout chosen by type, and exposes setters and getters for the title, message, icon, link and
 * buttons. The constructor does all inflation, so every getter afterwards works through
 * findViewById on that one view tree, and most setters skip a view that is not found. Callers set
 * text and icon, then call show, which decides from the title text at that moment whether the
 * title strip is visible. cancel wipes the fields so the same instance can be filled again.
 */
package com.weltero.tpc.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.tpc.R;
import com.weltero.tpc.view.ToastMaker;

public class CustomDialog extends Dialog implements DialogInterface {

    private boolean oneButton;
    private CustomDialogType type;
    private Context context;

    public CustomDialog(Context context, CustomDialogType type) {
        // The translucent full-screen theme lets the dimmed backdrop set up below cover the whole
        // screen instead of a framed window.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.type = type;

        // setContentView must run before any findViewById call, because every getter in the class
        // depends on this layout being in place.
        setContentView(R.layout.custom_dialog_layout);
        LinearLayout content = getContentLayout();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only DEFAULT, LOCKOUT_SETTINGS and LOCKOUT_ENTER_PIN_CODE add a content layout;
        // ONLY_FOR_LICENSE and TOAST leave the content area as the base layout defines it.
        if (this.type == CustomDialogType.DEFAULT) {
            if (content != null && inflater != null) {
                inflater.inflate(R.layout.custom_dialog_content_type1, content);
            }
        } else if (this.type == CustomDialogType.LOCKOUT_SETTINGS) {
            if (content != null && inflater != null) {
                inflater.inflate(R.layout.custom_dialog_content_lockout_settings, content);
                content.setGravity(Gravity.LEFT);
                // The lockout-settings variant relabels the positive button with the enter-PIN
                // string.
                Button positiveButton = getPositiveButton();
                if (positiveButton != null) {
                    positiveButton.setText(R.string.lsEnterPin);
                }
            }
        } else if (this.type == CustomDialogType.LOCKOUT_ENTER_PIN_CODE) {
            if (content != null && inflater != null) {
                inflater.inflate(R.layout.custom_dialog_content_lockout_pincode, content);
                content.setGravity(Gravity.LEFT);
            }
        }

        RelativeLayout externalModal = (RelativeLayout) findViewById(R.id.modalExternal);
        if (externalModal != null) {
            externalModal.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true; // блокируем тач на остальной экран
                }
            });
            externalModal.setBackgroundColor(Color.BLACK);
            // setAlpha acts on the ColorDrawable created by the line above, so the order matters;
            // 125 out of 255 gives a black backdrop at roughly half opacity.
            externalModal.getBackground().setAlpha(125);
        }

        TextView textContent = getDialogContent();
        if (textContent != null) {
            // ScrollingMovementMethod lets a long message scroll inside its TextView.
            textContent.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * Adds the single-button layout on top of the main constructor; when oneButton is false it
     * behaves exactly like the two-argument form.
     */
    public CustomDialog(Context context, boolean oneButton, CustomDialogType type) {
        this(context, type);
        if (oneButton) {
            View negative = findViewById(R.id.negativeButton);
            View positive = findViewById(R.id.positiveButton);
            LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.buttonContainer);
            if (negative != null && positive != null && buttonContainer != null) {
                // With the negative button gone, the positive button gets weight 1, so it takes
                // the row's leftover width.
                negative.setVisibility(View.GONE);
                buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);
                positive.setLayoutParams(params);
            }
        }
    }

    /**
     * Restores the blank state: empty title and message, the warning icon, and a hidden empty
     * link; cancel calls it so a reused instance does not show stale text.
     */
    public void clearFields() {
        ((TextView) findViewById(R.id.titleText)).setText("");
        TextView textContent = getDialogContent();
        if (textContent != null) {
            textContent.setText("");
        }
        final int defaultIconResourceId = R.drawable.icon_warn_message;
        ImageView icon = getIconView();
        if (icon != null) {
            icon.setImageResource(defaultIconResourceId);
        }
        TextView link = getDialogLink();
        if (link != null) {
            link.setText("");
            link.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        TextView titleText = getTitleView();
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setTitle(int title) {
        TextView titleText = getTitleView();
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setContentText(String text) {
        TextView textContent = getDialogContent();
        if (textContent != null) {
            textContent.setText(text);
        }
    }

    public void setContentText(int id) {
        TextView textContent = getDialogContent();
        if (textContent != null) {
            textContent.setText(id);
        }
    }

    public TextView getDialogContent() {
        return (TextView) findViewById(R.id.textContent);
    }
    public TextView getDialogLink() { return (TextView) findViewById(R.id.link); }

    public Button getPositiveButton() { return (Button) findViewById(R.id.positiveButton); }
    public Button getNegativeButton() { return (Button) findViewById(R.id.negativeButton); }
    public TextView getTitleView() { return (TextView) findViewById(R.id.titleText); }
    public ImageView getIconView() { return (ImageView) findViewById(R.id.icon); }

    /**
     * Maps a toast category to its icon drawable; a category without a case here leaves the
     * current image unchanged.
     */
    public void setIcon(ToastMaker.ToastType toastType) {
        ImageView imageView = getIconView();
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

    public LinearLayout getContentLayout() {
        return (LinearLayout) findViewById(R.id.contentLayout);
    }

    @Override
    public void show() {
        // Runs on every show so the title strip and its divider follow the title set since the
        // last call: an empty title hides both, and any text shows them again.
        LinearLayout titleLayer = (LinearLayout) findViewById(R.id.titleLayer);
        if (titleLayer != null) {
            TextView titleView = (TextView) findViewById(R.id.titleText);
            RelativeLayout dividerLayout = (RelativeLayout) findViewById(R.id.dividerLayout);
            if (titleView != null && titleView.getText().length() == 0) {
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

        super.show();
    }

    @Override
    public void cancel() {
        // Clearing before super.cancel means the next show starts from the defaults unless the
        // caller sets new content.
        clearFields();

        super.cancel();
    }
}
