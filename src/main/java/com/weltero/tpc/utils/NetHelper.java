/*
 * Builds the User-Agent header value from the version string in the default shared preferences and
 * from device build fields.
 */
package com.weltero.tpc.utils;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;

import java.util.ArrayList;

public class NetHelper {

    public static final String USER_AGENT_HEADER = "User-Agent";

    /**
     * Builds the User-Agent header value
     * @return Http header
     */
    public static String getHttpHeader() {
        String version = null;
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
            // The version stored under the version key is used, falling back to the current
            // version resource. If reading fails, the header keeps "TPControl/" with no version.
            version = pref.getString(Application.getContext().getResources().getString(R.string.key_version), Application.getContext().getResources()
                    .getString(R.string.current_version));
        } catch (Exception ex) {
            Logger.d(ex.toString());
        }

        StringBuilder userAgentInfo = new StringBuilder();
        userAgentInfo.append("TPControl/");
        if (version != null) {
            userAgentInfo.append(version);
        }
        userAgentInfo.append(" ");
        ArrayList<String> secondInfo = new ArrayList<String>();
        secondInfo.add(Build.BRAND);
        secondInfo.add(Build.MODEL);
        secondInfo.add(Build.DEVICE);
        secondInfo.add(Build.PRODUCT);
        secondInfo.add(Build.TYPE);
        // Each field gets a trailing slash, giving "TPControl/<version>
        // brand/model/device/product/type/Android-<release>".
        for (String info : secondInfo) {
            userAgentInfo.append(info);
            userAgentInfo.append("/");
        }
        userAgentInfo.append("Android-");
        userAgentInfo.append(Build.VERSION.RELEASE);
        return userAgentInfo.toString();

    }
}
