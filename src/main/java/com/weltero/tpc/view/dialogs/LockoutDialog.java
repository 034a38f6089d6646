/*
 * Shows toggles for Wi-Fi, Bluetooth and airplane mode that mirror the current system state, and
 * writes each change straight back to the system. The first press of the OK button swaps the
 * toggles for a PIN field. The second press compares the entry with the stored menu PIN and, on a
 * match, either opens settings or quits the main activity, depending on forSettings. forSettings
 * is kept across re-creation through the saved instance state. update refreshes the toggles on
 * every resume.
 */
package com.weltero.tpc.view.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.utils.ActivityUtils;
import com.weltero.tpc.utils.Logger;

public class LockoutDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {


    public static final String TAG = "LockoutDialog";


    /**
     * Only one layer is shown at a time. onClick uses the visibility of layoutCheck to tell the
     * first OK press from the second.
     */
    private LinearLayout layoutPin = null;
    private LinearLayout layoutCheck = null;

    private EditText editPin = null;
    private Button buttonOk = null;

    /**
     * Left package-visible and kept as fields because the airplane-mode listener changes the other
     * two boxes.
     */
    CheckBox cbAirMode = null;
    CheckBox cbBlueTooth = null;
    CheckBox cbWifi = null;

    /**
     * True means a correct PIN opens settings; false means it quits MainActivity.
     */
    private boolean forSettings = true;

    /**
     * The no-argument constructor is the one the framework uses on re-creation, so a re-created
     * dialog starts with forSettings set to true until onCreate restores the saved value.
     */
    public LockoutDialog() {
        forSettings = true;
    }

    public LockoutDialog(boolean forSettings) {
        this.forSettings = forSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.i("onCreate " + savedInstanceState);
        int style = DialogFragment.STYLE_NO_FRAME;
        int theme = R.style.CustomFragment;

        super.onCreate(savedInstanceState);
        // The restored value overrides the default, and the current value is the fallback if the
        // key is absent.
        if (savedInstanceState != null) {
            forSettings = savedInstanceState.getBoolean("forSettings", forSettings);
        }
        setStyle(style, theme);


    }

    @Override
    public void onResume() {
        Logger.i("onResume");
        super.onResume();



        // Refreshes the boxes, so changes made outside the app show when the dialog returns.
        update(null);


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putBoolean("forSettings", forSettings);
    }

    @Override
    public void onDestroy() {
        Logger.i("onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.i("onCreateView");
        View v = inflater.inflate(R.layout.custom_dialog_content_lockout_settings, container, false);

        layoutCheck = (LinearLayout) v.findViewById(R.id.checkLayer);
        layoutPin = (LinearLayout) v.findViewById(R.id.pinLayer);

        editPin = (EditText) v.findViewById(R.id.editTextPin);
        cbWifi = (CheckBox) v.findViewById(R.id.checkBoxWiFi);
        cbAirMode = (CheckBox) v.findViewById(R.id.checkBoxAirplaneMode);
        cbBlueTooth = (CheckBox) v.findViewById(R.id.checkBoxBlueTooth);


        // setChecked calls from update also fire this listener, but they pass back the state the
        // system already reports.
        cbWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WifiManager wifiManger = (WifiManager) Application.getContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManger != null)
                    wifiManger.setWifiEnabled(isChecked);
            }
        });

        // The adapter is fetched once here and captured by the Bluetooth listener.
        final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        cbBlueTooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBtAdapter.enable();
                } else {
                    mBtAdapter.disable();
                }
            }
        });

        // Below KitKat the airplane box writes the setting itself. From KitKat on it only shows
        // the state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            cbAirMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // While airplane mode is on, the other two boxes are locked, matching what
                    // update does.
                    cbWifi.setEnabled(!isChecked);
                    cbBlueTooth.setEnabled(!isChecked);

                    // Writes the stored value from isChecked, so the box and the setting stay in step.
                    Settings.System.putInt(Application.getContext().getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, isChecked ? 1 : 0);

                    // The Wi-Fi state is read again after the change so its box follows it. That
                    // setChecked in turn fires the Wi-Fi listener with the same state.
                    WifiManager wifiManger = (WifiManager) Application.getContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManger != null)
                        cbWifi.setChecked(wifiManger.isWifiEnabled());

                }
            });

        } else {

            cbAirMode.setEnabled(false);

        }


        buttonOk = (Button) v.findViewById(R.id.positiveButton);
        buttonOk.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                LockoutDialog.this.onClick(null, v.getId());
            }
        });

        Button button = (Button) v.findViewById(R.id.negativeButton);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                LockoutDialog.this.onClick(null, v.getId());
            }
        });


        return v;
    }

    /**
     * Runs from onResume, so the boxes reflect system state every time the dialog comes back. The
     * Wi-Fi and Bluetooth boxes are enabled only while airplane mode is off.
     */
    public void update(Bundle bundle) {
        // The stored value 1 counts as on. A missing value defaults to 0, which counts as off.
        boolean isEnabled = Settings.System.getInt(Application.getContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        cbAirMode.setChecked(isEnabled);

        final BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // The Bluetooth and Wi-Fi boxes take their state from the system, not from anything this
        // dialog stored.
        cbBlueTooth.setChecked(mBtAdapter.isEnabled());

        WifiManager wifiManger = (WifiManager) Application.getContext().getSystemService(Context.WIFI_SERVICE);
        cbWifi.setChecked(wifiManger.isWifiEnabled());

        cbWifi.setEnabled(!isEnabled);
        cbBlueTooth.setEnabled(!isEnabled);

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case R.id.positiveButton:
                if (layoutCheck.getVisibility() == View.VISIBLE) {
                    layoutCheck.setVisibility(View.GONE);
                    layoutPin.setVisibility(View.VISIBLE);
                    editPin.requestFocus();

                    // The OK button is relabelled for the PIN step.
                    buttonOk.setText(R.string.s0);


                    // A synthetic press and release at the field's origin make it handle a tap, as
                    // if the user had touched it.
                    editPin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    editPin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

                } else {
                    String enteredPin = editPin.getText().toString();
                    // Needs an exact string match. A wrong PIN takes no action and only closes the
                    // dialog below.
                    if (enteredPin.equals(Application.getPrefs().getPinForMenu())) {
                        if (forSettings) {
                            ActivityUtils.showSettings(getActivity());
                        } else {
                            Activity activity = getActivity();
                            if (activity != null) {
                                // Quitting happens only when the host is MainActivity. Any other
                                // host, or a detached fragment, does nothing.
                                if (activity instanceof MainActivity) {
                                    ((MainActivity) activity).quit();
                                }
                            }

                        }
                    }

                    dismiss();

                }
                break;
            default:
                dismiss();
        }


    }


}
