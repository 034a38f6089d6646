/*
 * Holds the device's default Bluetooth adapter and the audio service in static fields so that
 * intercom audio can be routed over a Bluetooth SCO link. init fills both fields lazily.
 * isAvailable scans the paired devices for one that can carry audio. enable starts or stops SCO
 * through the audio service, and isSupported asks whether SCO can be used outside a call. enable
 * reads the audio service directly, so init or isSupported must have run first.
 */
package com.weltero.tpc.net.intercom;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.utils.Logger;

import java.util.Set;

public class Bluetooth {
    /**
     * Stays null until init gets an adapter; isAvailable treats null as having no usable device.
     */
    static BluetoothAdapter ba;

    static AudioManager am;

    /**
     * Only does work while ba is still null, so a device without an adapter repeats the lookup on
     * each call. Exceptions are logged and swallowed, which leaves both fields as they were.
     */
    public static void init() {
        if (ba == null) {
            try {
                ba = BluetoothAdapter.getDefaultAdapter();
                am = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
            } catch (Exception ex) {
                Logger.d(ex.toString());
            }
        }
    }

    /**
     * true opens the SCO audio link and false closes it; am must already be set by init.
     */
    public static void enable(boolean mode) {
        if (mode) am.startBluetoothSco();
        else am.stopBluetoothSco();
    }

    public static boolean isAvailable() {
        boolean result = false;
        if (ba != null) {
            if (ba.isEnabled()) {
                Set<BluetoothDevice> set = ba.getBondedDevices();

                // Look for a paired device that can play audio
                for (BluetoothDevice dv : set) {
                    BluetoothClass bc = dv.getBluetoothClass();
                    if (bc != null) {
                        // result is overwritten for each paired device, so the break is what keeps
                        // a match. For example, a headset listed first sets true and ends the scan
                        // before any later non-audio device can reset it.
                        result = bc.hasService(BluetoothClass.Service.RENDER) ||
                                bc.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                                bc.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                                bc.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET;
                        if (result) break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isSupported() {
        // Ensures am is set before it is used on the next line.
        init();
        return am.isBluetoothScoAvailableOffCall();
    }

    public static boolean isBluetoothSupported() {
        return isSupported();
    }
}
