/*
 * Builds the device's discovery reply and its XML device description from static identity state.
 * Callers set the port, udid, device ID and name through the static setters, calling
 * makeDeviceName after setDeviceID since it embeds the ID. getBytes then joins that state with
 * values from Bar and the license preferences into a length-prefixed block, optionally preceded by
 * a fixed-offset legacy block. xmlData embeds build and screen properties plus getProfileXML,
 * which gathers hardware identifiers, stores them as verification data and returns the encoded
 * plist.
 */
package com.weltero.tpc.net.tptransfer.answers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.net.tptransfer.util.TransferFactory;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.utils.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnswerSearchV1 {
    /**
     * size9 is the fixed part of the length-prefixed block: 13 ints of 4 bytes (id9, total length,
     * port, udid length, state, day offset, device-name length, type, zero, version, Bar name
     * length and the two license lengths) = 52.
     */
    private static final int id9 = 45558714;
    private static final int id = 45558713;
    /**
     * size is the legacy block length; its fields sit at fixed offsets, leaving 40 bytes for the
     * udid (12 to 51), 32 for the device name (60 to 91) and 68 for the Bar name (104 to 171).
     */
    private static final int size = 172;
    private static final int size9 = 52;
    private static final int version = 2;

    /**
     * 100 marks the type as not yet known; setDeviceType replaces it from Bar or from a caller.
     */
    public static int deviceType = 100;
    private static int tptPort;
    private static byte[] udid;
    private static byte[] deviceName;
    private static String deviceWCName;
    private static int deviceID;

    private ByteBuffer buffer;

    public AnswerSearchV1() {
    }

    public AnswerSearchV1(final int port) {
        // The port is static, so constructing an instance changes it for every instance.
        tptPort = port;
        setDeviceType((short) 0);
    }

    /**
     * While the type is still 100 it is loaded from Bar; a non-zero caller type is adopted and
     * persisted only if Bar also gave 100. Once any other value is set, later calls change
     * nothing; setDeviceType((short) 0) only tries the lookup.
     */
    public synchronized static void setDeviceType(short type) {
        try {
            if (deviceType == 100) {
                deviceType = Bar.getDeviceTab();
            }
            if (type != 0 && deviceType == 100) {
                deviceType = type;
                Bar.setDeviceTab(type);
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    public static void setTptPort(Integer port1) {
        tptPort = port1;
    }

    public static byte[] getUdid() {
        return udid;
    }

    public static String getUdidString() {
        return udid != null? new String(udid) : null;
    }

    public static void setUdid(byte[] cs) {
        udid = cs;
    }

    /**
     * The parameter shadows the static field, which receives the encoded result: name "Tab", ID 7
     * and version "1.2" give "Tab (7) v1.2", a null name gives " (7) v1.2" and a null version adds
     * no suffix.
     */
    public static void makeDeviceName(String deviceName, String version) {
        deviceName = deviceName != null? deviceName : "";
        deviceName += " (" + getDeviceID() + ")";
        deviceName += version != null? " v" + version : "";
        AnswerSearchV1.deviceName = deviceName.getBytes();
    }

    public static final int cTrialLicence = 6231512;
    public static final int cValidLicence = 6231580;
    public static final int cInvalidLicence = 6231572;
    public static final int cExpiredLicence = 6231513;

    /**
     * packetVersion 9 returns only the length-prefixed block; any other value returns the 172-byte
     * legacy block followed by that same block.
     */
    public byte[] getBytes(int packetVersion) {
        try {
            final int dev = Bar.getState();
            final int dateOff = Bar.getDayOff();
            final String _name = Bar.getName();

            // Missing values count as length 0, so the length-prefixed block writes only their
            // length field and no content.
            final int usize = udid == null ? 0 : udid.length;
            final int dsize = deviceName == null ? 0 : deviceName.length;
            final int nsize = _name == null ? 0 : _name.length();
            // The license strings are read from preferences on every call, so a change shows up in
            // the next packet.
            final String devidh = Application.getPrefs().getLicenseDevId();
            final int devish = devidh == null ? 0 : devidh.length();
            final String devidi = Application.getPrefs().getLicenseUdid();
            final int devisi = devidi == null ? 0 : devidi.length();

            switch (packetVersion) {
                case 9:
                    this.buffer = ByteBuffer.allocate(
                            size9 + usize + nsize + dsize + devish + devisi);
                    this.buffer.put(TransferFactory.makeByte4FromInt(id9));
                    this.buffer.put(TransferFactory.makeByte4FromInt(
                            size9 + nsize + usize + dsize + devish + devisi));
                    this.buffer.put(TransferFactory.makeByte4FromInt(tptPort));
                    this.buffer.put(TransferFactory.makeByte4FromInt(usize));
                    if (usize > 0) {
                        this.buffer.put(udid, 0, usize);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(dev));
                    this.buffer.put(TransferFactory.makeByte4FromInt(dateOff));
                    this.buffer.put(TransferFactory.makeByte4FromInt(dsize));
                    if (dsize > 0) {
                        this.buffer.put(deviceName, 0, dsize);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(deviceType));
                    this.buffer.put(TransferFactory.makeByte4FromInt(0));
                    this.buffer.put(TransferFactory.makeByte4FromInt(version));
                    this.buffer.put(TransferFactory.makeByte4FromInt(nsize));
                    if (nsize > 0) {
                        this.buffer.put(_name.getBytes(), 0, nsize);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(devish)); //devidh
                    if (devish > 0) {
                        this.buffer.put(devidh.getBytes(), 0, devish);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(devisi)); //devidi
                    if (devisi > 0) {
                        this.buffer.put(devidi.getBytes(), 0, devisi);
                    }
                    break;
                default:
                    // legacy fixed-layout block followed by the version 9 block
                    this.buffer = ByteBuffer.allocate(
                            size + size9 + usize + nsize + dsize + devish + devisi);
                    // The legacy block writes udid, deviceName and the Bar name without null
                    // checks, so a null in any of them throws and goes to the catch below.
                    this.buffer.put(TransferFactory.makeByte4FromInt(id));
                    this.buffer.put(TransferFactory.makeByte4FromInt(size));
                    this.buffer.put(TransferFactory.makeByte4FromInt(tptPort));
                    // Each variable field is written from the current position, then position()
                    // jumps to the next fixed offset (52, 92, 172), so shorter values leave zero
                    // padding in their slot.
                    this.buffer.put(udid);
                    ((Buffer) this.buffer).position(52);
                    this.buffer.put(TransferFactory.makeByte4FromInt(dev));
                    this.buffer.put(TransferFactory.makeByte4FromInt(dateOff));
                    this.buffer.put(deviceName);
                    ((Buffer) this.buffer).position(92);
                    this.buffer.put(TransferFactory.makeByte4FromInt(deviceType));
                    this.buffer.put(TransferFactory.makeByte4FromInt(0));
                    this.buffer.put(TransferFactory.makeByte4FromInt(version));
                    this.buffer.put(_name.getBytes());
                    ((Buffer) this.buffer).position(172);
                    // From offset 172 on, the same layout as case 9 follows.
                    this.buffer.put(TransferFactory.makeByte4FromInt(id9));
                    this.buffer.put(TransferFactory.makeByte4FromInt(
                            size9 + nsize + usize + dsize + devish + devisi));
                    this.buffer.put(TransferFactory.makeByte4FromInt(tptPort));
                    this.buffer.put(TransferFactory.makeByte4FromInt(usize));
                    if (usize > 0) {
                        this.buffer.put(udid, 0, usize);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(dev));
                    this.buffer.put(TransferFactory.makeByte4FromInt(dateOff));
                    this.buffer.put(TransferFactory.makeByte4FromInt(dsize));
                    if (dsize > 0) {
                        this.buffer.put(deviceName, 0, dsize);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(deviceType));
                    this.buffer.put(TransferFactory.makeByte4FromInt(0));
                    this.buffer.put(TransferFactory.makeByte4FromInt(version));
                    this.buffer.put(TransferFactory.makeByte4FromInt(nsize));
                    if (nsize > 0) {
                        this.buffer.put(_name.getBytes(), 0, nsize);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(devish));
                    if (devish > 0) {
                        this.buffer.put(devidh.getBytes(), 0, devish);
                    }
                    this.buffer.put(TransferFactory.makeByte4FromInt(devisi));
                    if (devisi > 0) {
                        this.buffer.put(devidi.getBytes(), 0, devisi);
                    }
                    break;
            }
        } catch (Exception e) {
            // clear() only resets position and limit, so the array returned below still holds
            // whatever was written before the failure, with zeros after it.
            Logger.d(e);
            ((Buffer) this.buffer).clear();
        }
        return this.buffer.array();
    }

    public static void setDeviceWCName(String _deviceName) {
        deviceWCName = _deviceName;
    }

    public static String getDeviceWCName() {
        return deviceWCName;
    }

    public static void setDeviceID(int deviceID) {
        AnswerSearchV1.deviceID = deviceID;
    }

    public static int getDeviceID() {
        return deviceID;
    }

    /**
     * Each call runs getProfileXML, which also replaces the stored verification data; its encoded
     * output becomes the PROFILE property.
     */
    public static String xmlData() {
        return String.format("<device>" +
                        "<prop name=\"MANUFACTURER\">%s</prop>" +
                        "<prop name=\"BRAND\">%s</prop>" +
                        "<prop name=\"MODEL\">%s</prop>" +
                        "<prop name=\"VERSION.CODENAME\">%s</prop>" +
                        "<prop name=\"VERSION.RELEASE\">%s</prop>" +
                        "<prop name=\"ID\">%s</prop>" +
                        "<prop name=\"VERSION.SDK_INT\">%d</prop>" +
                        "<prop name=\"PRODUCT\">%s</prop>" +
                        "<prop name=\"TYPE\">%d</prop>" +
                        "<prop name=\"ST.TYPE\">%d</prop>" +
                        "<prop name=\"ST.SIZE\">%f</prop>" +
                        "<prop name=\"ST.WIDTH\">%d</prop>" +
                        "<prop name=\"ST.HEIGHT\">%d</prop>" +
                        "<prop name=\"ST.XDPI\">%f</prop>" +
                        "<prop name=\"ST.YDPI\">%f</prop>" +
                        "<prop name=\"ST.SCREENWIDTH\">%f</prop>" +
                        "<prop name=\"ST.SCREENHEIGHT\">%f</prop>" +
                        "<prop name=\"PROFILE\">%s</prop>" +
                        "</device>",
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                Build.VERSION.CODENAME,
                Build.VERSION.RELEASE,
                Build.ID,
                Build.VERSION.SDK_INT,
                Build.PRODUCT,
                deviceType,
                Application.smartTab().type,
                Application.smartTab().size,
                Application.smartTab().width,
                Application.smartTab().height,
                Application.smartTab().xdpi,
                Application.smartTab().ydpi,
                Application.smartTab().screenWidth,
                Application.smartTab().screenHeight,
                getProfileXML());
    }

    /**
     * Reads the IMEI, Android ID and the Wi-Fi and Bluetooth MACs, normalises and filters them,
     * and writes a plist dict holding the raw site response plus an entry for each non-empty
     * identifier. Each included identifier also adds a token to the verification set. The plist is
     * returned through Bar.encodeDes; udid must be set, since new String(udid) throws on null.
     */
    public static String getProfileXML() {
        final Context cntx = Application.getContext();
        final TelephonyManager TelephonyMgr = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = TelephonyMgr.getDeviceId();  // requires <uses-permission android:name="android.permission.READ_PHONE_STATE"/>
        final String android_id = Settings.Secure.getString(cntx.getContentResolver(), Settings.Secure.ANDROID_ID);

        final WifiManager wm = (WifiManager) cntx.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wm.getConnectionInfo();
        String wifiMac = wifiInfo == null? null : wifiInfo.getMacAddress();
        // For example "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", the form getFilteredMac accepts.
        wifiMac = wifiMac != null? wifiMac.toUpperCase().replace(":", "") : null;

        final BluetoothAdapter mAdapter = Application.getBluetoothAdapter();
        String btMac = mAdapter != null? mAdapter.getAddress() : null;
        btMac = btMac != null? btMac.toUpperCase().replace(":", "") : null;

        wifiMac = getFilteredMac(wifiMac);
        btMac = getFilteredMac(btMac);
        imei = getFilteredImei(imei);

        final Preferences prefs = Application.getPrefs();
        final String siteRaw = prefs.getLicenseRawResponse();
        // Tokens take the form value|interface for MACs and name|value for the other identifiers,
        // e.g. "AABBCCDDEEFF|wifi" or "imei|" followed by the IMEI.
        final HashSet<String> verifyData = new HashSet<>(5);

        final String udidString = new String(udid);
        final StringBuilder profileXml = new StringBuilder();
        profileXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        profileXml.append("<!DOCTYPE plist PUBLIC \"-//Apple Computer//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
        profileXml.append("<plist>\n");
        profileXml.append("<dict>\n");
        if (!TextUtils.isEmpty(siteRaw)) {
            profileXml.append("<key>site</key>\n");
            // The stored site response is placed inside the dict as it is, with no escaping.
            profileXml.append("<dict>").append(siteRaw).append("</dict>\n");
        }
        if (!TextUtils.isEmpty(wifiMac)) {
            verifyData.add(wifiMac + "|wifi"); // "ID" | "Interface"
            profileXml.append("<key>macen0</key>\n");
            profileXml.append("<dict>\n");
            profileXml.append("<key>").append(wifiMac).append("</key>\n"); // ("ID")
            profileXml.append("<string>wifi</string>\n"); // Interface
            profileXml.append("</dict>\n");
        }
        if (!TextUtils.isEmpty(btMac)) {
            verifyData.add(btMac + "|bluetooth");
            profileXml.append("<key>macen1</key>\n");
            profileXml.append("<dict>\n");
            profileXml.append("<key>").append(btMac).append("</key>\n");
            profileXml.append("<string>bluetooth</string>\n");
            profileXml.append("</dict>\n");
        }
        if (!TextUtils.isEmpty(udidString)) {
            verifyData.add("udid|" + udidString);
            profileXml.append("<key>udid</key>\n");
            profileXml.append("<string>").append(udidString).append("</string>\n");
        }
        if (!TextUtils.isEmpty(imei)) {
            verifyData.add("imei|" + imei);
            profileXml.append("<key>imei</key>\n");
            profileXml.append("<string>").append(imei).append("</string>\n");
        }
        if (!TextUtils.isEmpty(android_id)) {
            verifyData.add("android_id|" + android_id);
            profileXml.append("<key>android_id</key>\n");
            profileXml.append("<string>").append(android_id).append("</string>\n");
        }
        profileXml.append("</dict>\n");
        profileXml.append("</plist>");
        // The stored set is replaced on every call, so it holds only the identifiers found this
        // time.
        prefs.setLicenseVerifyData(verifyData);

        Logger.v("Profile decoded data: %s", profileXml);

        return Bar.encodeDes(profileXml.toString());
    }

    private static String getFilteredMac(String mac) {
        String filtered;
        if (mac == null) {
            filtered = null;
        } else {
            // matches() must cover the whole input, so the pattern needs no anchors:
            // "AABBCCDDEEFF" is kept, while an 11-digit or lowercase value becomes null.
            final String macRegex = "[\\dA-F]{12}"; // pattern ^[\dA-F]{12}$
            final Pattern p = Pattern.compile(macRegex);
            final Matcher m = p.matcher(mac); // get a matcher object
            filtered = m.matches()? mac : null;
        }
        return filtered;
    }

    private static String getFilteredImei(String imei) {
        // Null, empty or shorter-than-10 values become null, e.g. "12345", so no imei entry or
        // token is written.
        return TextUtils.isEmpty(imei) || imei.length() < 10 ? null : imei;
    }
}
