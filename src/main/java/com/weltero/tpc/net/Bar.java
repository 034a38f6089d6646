/*
 * Keeps the app's licence and device-identity state in static fields and in two private
 * SharedPreferences files, and also exposes native audio and cipher routines. barStart or set
 * loads the stored licence text, the native cbar transforms it, and sort parses it, checking an
 * optional expiry through checkDate and matching its embedded identifier against the device udid.
 * The result is held in the static days field, which getState, isValid and getDayOff interpret and
 * which is saved back as the "sccolor" value when parsing fails. Outcomes are announced by
 * broadcasting an LState extra, 1 for success and 2 for failure, to the helperReceiver1Name
 * action. The native library must load before any native method is called.
 */
package com.weltero.tpc.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;
import com.weltero.tpc.net.tptransfer.socket.TCPSocketServer;
import com.weltero.tpc.prefs.TP4FileOptions;
import com.weltero.tpc.receivers.helper.HelperReceiver1;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Vector;

public class Bar {

    /**
     * Number of length digits that sort must extract from a licence, and the longest identifier
     * that can be matched against the sorted entries.
     */
    private final static int MAX_BAR_SIZE = 40;
    private final static int COLOR_MIN = 0;
    private final static int COLOR_MAX = 1000;
    private final static int COLOR_MIX = -1000;
    private final static int COLOR_MIX3 = -1511;
    /**
     * Licence state shared by every method: above COLOR_MAX is invalid, COLOR_MAX is undated, 0 to
     * COLOR_MAX-1 are days remaining, COLOR_MIX3 is expired, and other negatives are invalid.
     * Starting at COLOR_MAX + 1 keeps the state invalid until a licence parses.
     */
    static private int days = COLOR_MAX + 1;
    /**
     * name and date are filled by sort and checkDate and are cleared by setDefault when parsing
     * fails.
     */
    private static String name = "";
    private static String date = "";

    static {
        // Runs once when the class is initialised, so every native method below can rely on the
        // library being loaded.
        System.loadLibrary("Bar");
    }

    public static int getColorIndex() {
        return colorIndex;
    }

    private static boolean force = false;

    private static void setDefault() {
        name = "";
        date = "";
    }

    /**
     * One-shot flag: a true result clears the flag, so the next call returns false. Only on that
     * true call does it request clearing user pages, restoring all settings, and notifying
     * MainActivity.
     */
    public static boolean getForce() {
        boolean rslt = Bar.force;
        if (Bar.force) {
            Bar.force = false;
        }
        if (rslt) {
            Application.getPrefs().setTP4FileOptions(TP4FileOptions.CLEAR_USER_PAGES);
            Application.getPrefs().setRestoreAllSettings(true);
            MainActivity.receiveSettingsChangedMessage();
        }
        return rslt;
    }

    public final static short DEVICE_UID1 = 100;
    public final static short DEVICE_AMX1 = 355;

    public final static String DEVICE_INF = "DEVICE_INF";

    private final static String DEVICE_UID = "DEVICE_UID";
    private final static String DEVICE_AMX = "DEVICE_AMX";
    private final static String DEVICE_TAB = "DEVICE_TAB";

    public final static short DEVICE_UIDSMRT = 101;
    public final static short DEVICE_UIDTAB = 102;

    /**
     * Set by initColor and reset to 0 by set; paletteDefined moves it from 1 to 2, and bar sends
     * the failure broadcast only while it is 0.
     */
    private static int colorIndex = 0;

    /**
     * Writes all three values in one commit and mirrors tab into AnswerSearchV1.deviceType; any
     * failure is silently ignored.
     */
    public synchronized static void setDeviceInfo(int uid, int amx, int tab) {
        try {
            SharedPreferences settings = Application.getContext().getSharedPreferences(DEVICE_INF,
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(DEVICE_UID, uid);
            editor.putInt(DEVICE_AMX, amx);
            editor.putInt(DEVICE_TAB, tab);
            editor.commit();
            AnswerSearchV1.deviceType = tab;
        } catch (Exception e) {
        }
    }

    public synchronized static void setDeviceTab(short tab) throws Exception {
        try {
            short t = getDeviceTab();
            // Skips the write when tab is the default DEVICE_UID1 or equals the stored value, so
            // the tab name and deviceType change only for a new value.
            if (tab != Bar.DEVICE_UID1 && tab != t) {
                SharedPreferences settings = Application.getContext().getSharedPreferences(DEVICE_INF,
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(DEVICE_TAB, tab);
                editor.commit();
                AnswerSearchV1.deviceType = tab;
                Application.getPrefs().setDeviceTabName(tab);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Falls back to DEVICE_AMX1 when the key is missing or the read fails; the stored int is
     * narrowed to short.
     */
    public synchronized static short getDeviceAmx() {
        short amx = DEVICE_AMX1;
        try {
            amx = (short) Application.getContext().getSharedPreferences(DEVICE_INF,
                    Activity.MODE_PRIVATE).getInt(DEVICE_AMX, DEVICE_AMX1);
        } catch (Exception e) {
        }
        return amx;
    }

    /**
     * Unlike the other getters, there is no try here, so a failed read propagates to the caller.
     */
    public synchronized static short getDeviceUid() {
        short uid = (short) Application.getContext().getSharedPreferences(DEVICE_INF,
                Activity.MODE_PRIVATE).getInt(DEVICE_UID, DEVICE_UID1);
        return uid;
    }

    public synchronized static short getDeviceTab() {
        short tab = DEVICE_UID1;
        try {
            tab = (short) Application.getContext().getSharedPreferences(DEVICE_INF,
                    Activity.MODE_PRIVATE).getInt(DEVICE_TAB, DEVICE_UID1);
        } catch (Exception e) {
        }
        return tab;
    }

    /**
     * forceParam decides the one-shot force flag. A positive value also becomes a saved state:
     * 0x201 is treated as 0x200, and for example force 5 gives days = -1000 - 5 = -1005, which
     * getState reports as invalid.
     */
    public static void setPacket(int force) {
        Bar.force = TCPSocketServer.forceParam(force);
        if (force > 0) {
            if (force == 0x201) {
                force = 0x200;
            }
            days = -COLOR_MAX - force;
            setSccolor(days);
        }
        // Called for its side effects: if forceParam set the flag, getForce applies the settings
        // reset now and clears the flag.
        Bar.getForce();
        Bar.setScname("".getBytes());
        // Storing an empty licence makes get throw inside bar, so set only logs the failure; bar
        // has already saved days as the colour and sent LState 2.
        Bar.set("".getBytes());
        // Passing null clears the stored email and token.
        setET(null);

        Intent intent = new Intent();
        intent.setAction("com.weltero.tpc.helperReceiver1Name");
        intent.putExtra("LState", 2);
        Application.getContext().sendBroadcast(intent);
    }

    /**
     * SCINFO is both the preferences file name and the key for the licence text; the name, date
     * and colour keys live in the same file.
     */
    private static final String SCINFO = "scinfo";
    private static final String SCNAME = "scname";
    private static final String SCDATE = "scdate";
    private static final String SCCOLOR = "sccolor";

    public static void setScinfo(String scinfo) {
        try {
            SharedPreferences settings = Application.getContext().getSharedPreferences(SCINFO,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SCINFO, scinfo);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the licence text, resets the saved colour and colorIndex, then re-parses it through
     * bar. On success it records the current time for a dated licence or 0 for an undated one and
     * broadcasts LState 1; any failure skips both steps and is only logged.
     */
    public static void set(byte[] _checksum) {
        try {
            String m = new String(_checksum);
            setScinfo(m);
            setSccolor(0);
            colorIndex = 0;
            bar(false);
            switch (getState()) {
                case 6231512:
                    setScdate(true);
                    break;
                case 6231580:
                    setScdate(false);
                    break;
            }
            Intent intent = new Intent();
            intent.setAction("com.weltero.tpc.helperReceiver1Name");
            intent.putExtra("LState", 1);
            Application.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            Logger.d("Bar set" + e.getMessage());
        }
    }

    /**
     * An empty stored value is treated like a missing one, and both throw a bare Exception, so
     * callers cannot tell a missing licence from a failed read.
     */
    public static String get() throws Exception {
        String _checksum = null;
        try {
            _checksum = Application.getContext().getSharedPreferences(Bar.SCINFO,
                    Context.MODE_PRIVATE).getString(Bar.SCINFO, "");
            if (_checksum.equalsIgnoreCase("")) {
                _checksum = null;
            }
        } catch (Exception e) {
        }
        if (_checksum == null) {
            throw new Exception();
        }
        return _checksum;
    }

    public static void setScname(byte[] _checksum) {
        try {
            Logger.i("Bar setScname", new String(_checksum));
            SharedPreferences settings = Application.getContext().getSharedPreferences(Bar.SCINFO,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(Bar.SCNAME, new String(_checksum));
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when the key is missing and null when the read itself fails.
     */
    public static String getScname() {
        String _checksum = null;
        try {
            _checksum = Application.getContext().getSharedPreferences(Bar.SCINFO,
                    Context.MODE_PRIVATE).getString(Bar.SCNAME, "");
            Logger.i("Bar getScname", _checksum);
        } catch (Exception e) {
        }
        return _checksum;
    }

    public static Long getScdate() {
        Long l = 0L;
        try {
            l = (long) Application.getContext().getSharedPreferences(Bar.SCINFO, Context.MODE_PRIVATE).getLong(Bar.SCDATE, 0L);
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * true stores the current time in milliseconds, false stores 0; barStart treats 0 as having no
     * saved date.
     */
    public static void setScdate(boolean d) {
        try {
            SharedPreferences settings = Application.getContext().getSharedPreferences(Bar.SCINFO,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (d) {
                GregorianCalendar gc = new GregorianCalendar();
                editor.putLong(Bar.SCDATE, gc.getTimeInMillis());
                Logger.d("setScdate=" + gc.getTimeInMillis());
            } else {
                editor.putLong(Bar.SCDATE, 0L);
                Logger.d("setScdate=0L");
            }
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns COLOR_MAX + 2 when the key is missing, which paletteDefined checks for, and
     * COLOR_MAX + 1 when the read fails, for example when a non-long value is stored under the
     * key.
     */
    public static int getSccolor() {
        int l = COLOR_MAX + 1;
        try {
            l = (int) Application.getContext().getSharedPreferences(Bar.SCINFO, Context.MODE_PRIVATE)
                    .getLong(Bar.SCCOLOR, COLOR_MAX + 2);
        } catch (Exception e) {
        }
        return l;
    }

    public static void setSccolor(int _sccolor) {
        try {
            SharedPreferences settings = Application.getContext().getSharedPreferences(Bar.SCINFO,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(Bar.SCCOLOR, _sccolor);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Input must be "email;token". Exactly two parts are stored as-is, so "user;tok" stores user
     * and tok; null, "" or "a;b;c" clears both keys.
     */
    public static void setET(byte[] _m) {
        try {    // ET=email;token
            String m = "";
            if (_m != null) {
                m = new String(_m);
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                    Application.getContext());
            SharedPreferences.Editor editor = preferences.edit();
            String[] sET = m.split(";");
            if (sET.length == 2) {
                editor.putString(Application.getContext().getResources().
                        getString(R.string.key_email), sET[0]);
                editor.putString(Application.getContext().getResources().
                        getString(R.string.key_token), sET[1]);
            } else {
                editor.putString(Application.getContext().getResources().getString(R.string.key_email), "");
                editor.putString(Application.getContext().getResources().
                        getString(R.string.key_token), "");
            }
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Only runs when the length is a positive multiple of 16. For 32 bytes of hex text, bytes 0-15
     * receive the decoded hex pairs and bytes 16-31 are zeroed, all in place; cbar2's result is
     * then returned. Any other length is returned unchanged, and a non-hex pair throws
     * NumberFormatException.
     */
    public static int diag(byte[] word) {
        int i = word.length;
        if (i > 0 && i % 16 == 0) {
            // The text is copied first, so overwriting word during decoding does not disturb the
            // pairs still to be read.
            String m = new String(word);
            int k;
            for (int j = 0; j < i / 2; j++) {
                k = j * 2;
                word[j] = (byte) Integer.parseInt(m.substring(k, k + 2), 16);
            }
            for (int j = i / 2; j < i; j++) {
                word[j] = 0;
            }
            i = cbar2(word);
        }
        return i;
    }

    public static int cppp(byte[] word) {
        return cpp(word);
    }

    /**
     * Loads the saved colour into days. Only a non-negative or expired state checks the saved
     * date: a date earlier than now is refreshed to the current time, while a date at or after now
     * erases the licence text and saves COLOR_MIX. bar then re-validates and rethrows any failure.
     */
    public static void barStart() throws Exception {
        try {
            days = getSccolor();
            if (days >= 0 || days == COLOR_MIX3) {
                Long l = getScdate();
                Logger.v("Bar barStart l=" + l);
                if (l > 0) {
                    GregorianCalendar gc = new GregorianCalendar();
                    Long ll = gc.getTimeInMillis();
                    Logger.d("Bar barStart ll=" + ll);
                    if (l < ll) {
                        l = 0L;
                        setScdate(true);
                    } else {
                        setScinfo("");
                    }
                }
                Logger.v("Bar barStart llast=" + l);
                if (l > 0) {
                    days = COLOR_MIX;
                    setSccolor(days);
                }
            }
            bar(true);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * get throws rather than returning null, so every failure lands in the catch block. There days
     * is saved as the colour, name and date are cleared, and LState 2 is sent only while
     * colorIndex is 0 before the exception is rethrown.
     */
    public static void bar(boolean fromBackground) throws Exception {
        try {
            String m = get();
            if (m != null) {
                byte[] b = m.getBytes();
                Bar.bar(b);
            }
        } catch (Exception e) {
            Logger.d("bar e=" + e);
            setSccolor(days);
            setDefault();
            if (colorIndex == 0) {
                Intent intent = new Intent();
                intent.setAction("com.weltero.tpc.helperReceiver1Name");
                intent.putExtra("LState", 2);
                Application.getContext().sendBroadcast(intent);
            }
            throw e;
        }
    }

    /**
     * cbar's return value is used as the number of leading bytes of word that sort parses.
     */
    public static void bar(byte[] word) throws Exception {
        int i = cbar(word);
        try {
            sort(word, i);
        } catch (Exception e) {
            if (days == COLOR_MAX) {
            }
            throw e;
        }
    }

    /**
     * Expected layout: identifier entries, then a step digit, then an optional byte 1 followed by
     * a name. When the last byte equals 0b01100011, ten more characters come before it: six date
     * digits, three offset digits, and that byte. The method throws on any mismatch, leaving days
     * describing the outcome.
     */
    private static void sort(byte[] _word, int size) throws Exception {
        int i, j, k, l;
        String s;
        boolean ok;
        s = new String(_word, 0, size);
        Logger.v("size=" + size);
        if (_word[size - 1] == 0b01100011) {
            // The six characters are read by checkDate as day, month and two-digit year; the three
            // digits before the last byte are added to the day count.
            date = s.substring(size - 10, size - 4);
            int msize = size - 4;
            int msize1 = size - 1;
            try {
                checkDate(Integer.parseInt(s.substring(msize, msize1)));
            } catch (Exception e) {
                throw e;
            }
            size = size - 10;
        } else {
            Logger.d("bar 1days=" + days);
            // Without the trailing date block the licence counts as undated.
            days = COLOR_MAX;
            Logger.d("bar 2days=" + days);
        }
        // Everything after the first byte of value 1 is the name, and the entry data ends just
        // before it.
        i = s.indexOf(0b01);
        if (i != -1) {
            name = s.substring(i + 1, size);
            size = i;
        }
        // Catches an expired dated licence, because checkDate sets COLOR_MIX3 for a negative
        // count.
        if (days < 0) {
            throw new Exception();
        }
        // The last remaining character must be a non-zero digit; a non-digit throws
        // NumberFormatException.
        int step = Integer.parseInt(s.substring(size - 1, size));
        if (step == 0) {
            throw new Exception();
        }

        byte[] se = new byte[size];
        byte[] sc = new byte[size];
        byte[] sparray = s.getBytes();
        // With step 2, the characters at indexes 2, 5, 8 and so on (k grows by step + 1) are taken
        // as length digits until 40 are collected; every other character goes to sc in order.
        for (k = step, l = 0, j = 0, i = 0; i < size; i++) {
            if (k == i && l < MAX_BAR_SIZE) {
                se[l++] = sparray[i];
                k = k + step + 1;
            } else {
                sc[j++] = sparray[i];
            }
        }

        // Fewer than 40 length digits means the text is too short, so it is rejected.
        if (l != MAX_BAR_SIZE) {
            throw new Exception();
        }
        Vector<Vector<String>> vc = new Vector<Vector<String>>(MAX_BAR_SIZE);
        // Each digit n takes the next n characters of sc as the sort key, then one more character
        // as the value, so the entries are packed back to back in sc.
        for (j = 0, i = 0; i < l; i++) {
            try {
                k = Integer.parseInt(new String(se, i, 1));
            } catch (Exception e) {
                throw e;
            }
            Vector<String> v = new Vector<String>(2);
            v.addElement(new String(sc, j, k));
            j = j + k;
            v.addElement(new String(sc, j++, 1));
            vc.addElement(v);
        }
        // Sorting the entries by key recovers the order in which the value characters must spell
        // the identifier.
        Collections.sort(vc, new BarComparator());
        byte[] bar = AnswerSearchV1.getUdid();
        j = bar.length;
        ok = false;
        if (j > MAX_BAR_SIZE) {
            ok = false;
        } else {
            ok = true;
        }
        // The value characters of the first j sorted entries must equal the device udid, and when
        // j < 40 the next value must be '_'; an empty udid therefore only needs the first value to
        // be '_'.
        for (i = 0; ok && i < j; i++) {
            if (bar[i] != vc.elementAt(i).elementAt(1).getBytes()[0]) {
                ok = false;
            }
        }
        if (ok && i < MAX_BAR_SIZE) {
            if (vc.elementAt(i).elementAt(1).getBytes()[0] != '_') {
                ok = false;
            }
        }
        // Falls back to matching the licence udid saved in the app preferences, using the same
        // rule.
        if (!ok) {
            bar = Application.getPrefs().getLicenseUdid().getBytes();
            j = bar.length;
            ok = false;
            if (j > MAX_BAR_SIZE) {
                ok = false;
            } else {
                ok = true;
            }
            for (i = 0; ok && i < j; i++) {
                if (bar[i] != vc.elementAt(i).elementAt(1).getBytes()[0]) {
                    ok = false;
                }
            }
            if (ok && i < MAX_BAR_SIZE) {
                if (vc.elementAt(i).elementAt(1).getBytes()[0] != '_') {
                    ok = false;
                }
            }
        }

        // When neither identifier matches, the licence is accepted only if the udid string is
        // exactly "undefudid"; a null udid string is rejected.
        if (!ok) {
            s = AnswerSearchV1.getUdidString();
            if (s != null) {
                if (s != null && !"undefudid".equals(s)) {
                    throw new Exception();
                }
            } else {
                throw new Exception();
            }
        }
    }

    /**
     * Counts the days from now to the licence date at midnight, with years taken as 2000 plus two
     * digits, and adds d. Division truncates toward zero: a date 3.5 days ago gives -3, and with d
     * = 2 days becomes -1, which is replaced by COLOR_MIX3.
     */
    private static void checkDate(int d) throws Exception {
        Logger.d("lic checkDate" + name + " " + d + " " + date);
        try {
            // GregorianCalendar months start at 0, hence the subtraction of 1.
            GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(date.substring(4, 6))
                    + 2000, Integer.parseInt(date.substring(2, 4)) - 1,
                    Integer.parseInt(date.substring(0, 2)));
            GregorianCalendar gcc = new GregorianCalendar();
            // The millisecond difference is divided down to seconds before the int cast, so only
            // the seconds value must fit in an int.
            days = (int) ((gc.getTimeInMillis() - gcc.getTimeInMillis()) / 1000);
            days = days / (60 * 60 * 24) + d;
            Logger.d("lic checkDate days=" + days);
            if (days < 0) {
                days = COLOR_MIX3;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static int getDays() {
        return days;
    }

    /**
     * Returns days only when it is strictly between 0 and COLOR_MAX; undated, expired, invalid and
     * exactly 0 all give 0.
     */
    public static int getDayOff() {
        int ret = 0;
        if (days > 0 && days < COLOR_MAX) {
            ret = days;
        }
        return ret;
    }

    public static String getName() {
        Logger.v("Bar name=" + name);
        return name;
    }

    public static void initColor(int _colorIndex) {
        colorIndex = _colorIndex;
    }

    /**
     * Returns true from the background when days still holds the missing-colour value COLOR_MAX +
     * 2. Otherwise a background call with colorIndex above 0 resets it to 0, and a foreground call
     * with colorIndex 1 fires once by advancing it to 2. Each true result sends the s4 information
     * message.
     */
    public static boolean paletteDefined(boolean fromBackground) {
        Logger.d("Bar paletteDefined colorIndex=" + colorIndex + "days=" + days + ",fromBackground="
                + fromBackground);
        boolean res = false;
        if (days == COLOR_MAX + 2 && fromBackground) {
            res = true;
        }
        if (!res) {
            if (fromBackground && colorIndex > 0) {
                colorIndex = 0;

            } else if (colorIndex == 1) {
                res = true;
                colorIndex = colorIndex + 1;
            }
        }
        if (res) {
            HelperReceiver1.receiveMessage(8,
                    "DialogMsg",
                    Application.getContext().getResources().getString(
                            R.string.s4), "DialogIcon",
                    ToastMaker.ToastType.INFORMATION.toString());
        }
        return res;
    }

    // 6231512: dated licence, 6231580: licence without date,
    // 6231513: expired, 6231572: invalid
    public static int getState() {
        // Negative values other than COLOR_MIX3, such as COLOR_MIX or the values set by setPacket,
        // fall into the same invalid code as values above COLOR_MAX.
        int s;
        if (days > COLOR_MAX) {
            s = 6231572;
        } else if (days == COLOR_MAX) {
            s = 6231580;
        } else if (days >= 0) {
            s = 6231512;
        } else if (days == COLOR_MIX3) {
            s = 6231513;
        } else {
            s = 6231572;
        }
        Logger.v("Bar.getState days=" + days + ",s=" + s);
        return s;
    }

    public static boolean isValid() {
        int s = getState();
        return (s == 6231580 || s == 6231512);
    }

    /**
     * The String is built from all 128 buffer bytes, so any bytes mac leaves at zero are included
     * in the result.
     */
    public static String getMac() {
        byte[] mac = new byte[128];
        mac(mac);
        return new String(mac);
    }

    /**
     * cbar's result is the parse length for bar(byte[]), cbar2's result is returned by diag, and
     * cpp is reached only through cppp.
     */
    private native static int cbar(byte[] word);

    private native static int cbar2(byte[] word);

    private native static int mac(byte[] mac);

    private native static int cpp(byte[] word);

    public native static short pcm2mulaw(short[] word, byte[] data, float db);

    public native static short mulaw2pcm(byte[] word, short[] data);

    public native static int arcInitKey();

    public native static int arcDisturbKey(byte[] key);

    public native static int arcSetKey(byte[] key, byte[] additional, byte[] mkey);

    public native static int arcCrypt(byte[] data, int len);

    public native static String decodeDes(String param);

    public native static String encodeDes(String param);

    /**
     * Orders entries by their key, ignoring case; null entries compare equal. Collections.sort is
     * stable, so entries with equal keys keep their extraction order.
     */
    static class BarComparator implements Comparator<Vector<String>> {

        @Override
        public int compare(Vector<String> obj1, Vector<String> obj2) {
            if (obj1 != null && obj2 != null) {
                return ((String) (obj1.elementAt(0)))
                        .compareToIgnoreCase(((String) (obj2.elementAt(0))));
            } else {
                return 0;
            }
        }
    }
}
