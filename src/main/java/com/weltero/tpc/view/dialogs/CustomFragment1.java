/*
 * Shows a non-cancelable three-button dialog whose title and message are string resource ids from
 * the arguments Bundle. Each button forwards its view id to onClick, which first dismisses the
 * dialog and then runs one action for that button: device verification, a message to
 * HelperReceiver1, or a color reset on Bar. Dismissal then reaches onDismiss, which tells the
 * optional FragmentListener.
 */
package com.weltero.tpc.view.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltero.tpc.R;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.receivers.helper.HelperReceiver1;
import com.weltero.tpc.tp4.manager.VerifyDeviceManager;
import com.weltero.tpc.utils.Logger;

public class CustomFragment1 extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Null unless the one-argument constructor is used; the framework re-creates fragments through
     * the no-argument constructor, so after such a re-creation no listener is notified.
     */
    private FragmentListener fragmentListener = null;

    public CustomFragment1(){ this.fragmentListener = null;}

    public CustomFragment1(FragmentListener fragmentListener){
        this.fragmentListener = fragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomFragment);
        // With setCancelable(false), back presses and outside touches do not close the dialog;
        // only the three buttons do.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("savedInstanceState=" + savedInstanceState
        + "this=" + this);

        Bundle args;
        args = getArguments();

        int dialogTitle;
        // Both values are read with getInt, so the Bundle must hold string resource ids under
        // DialogTitle and DialogMsg.
        dialogTitle = args.getInt("DialogTitle");
        int dialogMsg;
        dialogMsg = args.getInt("DialogMsg");

        View view;
        view = inflater.inflate(R.layout.fragment1, container, false);

        TextView message;
        message = (TextView) view.findViewById(R.id.textContent);
        message.setMovementMethod(new ScrollingMovementMethod());
        message.setText(dialogMsg);

        TextView titleText;
	        titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setText(dialogTitle);

        final CustomFragment1 fragment = this;
        Button negative;
        negative = (Button) view.findViewById(R.id.negativeButton);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClick(null, v.getId());
            }
        });

        Button three;
        three = (Button) view.findViewById(R.id.button3);
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClick(null, v.getId());
            }
        });

        Button positive;
        positive = (Button) view.findViewById(R.id.positiveButton);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClick(null, v.getId());
            }
        });

        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dismiss is requested before the action runs, and an exception from verifyDevice is
        // caught and logged, so a failed verification does not stop the dialog from closing.
        dismiss();

        switch (which) {
            case R.id.positiveButton:
                try {
                    VerifyDeviceManager.getInstance().verifyDevice();
                } catch (Exception e) {
                    Logger.d(e);
                }
                break;
            case R.id.negativeButton:
                HelperReceiver1.receiveMessage(3);
                break;
            case R.id.button3:
                Bar.initColor(1);
                Bar.paletteDefined(false);
                break;
        }
    }

    /**
     * Rewrites the title and message on the existing view from new resource ids; getView is
     * non-null only after onCreateView, so call this once the dialog is showing.
     */
    public void resetArguments(Bundle args) {
        int dialogTitle;
        dialogTitle = args.getInt("DialogTitle");
        int dialogMsg;
        dialogMsg = args.getInt("DialogMsg");

        View view;
        view = getView();

        TextView message;
        message = (TextView) view.findViewById(R.id.textContent);
        message.setText(dialogMsg);

        TextView titleText;
	        titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setText(dialogTitle);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.d("onDismiss");
        super.onDismiss(dialog);
        // The listener is told only after super.onDismiss has run.
        if (fragmentListener != null) {
            fragmentListener.onFragmentDismissed();
        }
    }

    /**
     * Implemented by the owner that needs to know when this dialog closes.
     */
    public interface FragmentListener {
        void onFragmentDismissed();
    }
}
