/*
 * Holds process-wide objects in static fields that onCreate fills once, so any code can reach the
 * context, script renderer, handler, preferences and Bluetooth adapter through static getters;
 * these return null, or getters that use them fail, until onCreate has run. The instance also
 * becomes the default uncaught-exception handler, writing a heap dump before exiting. Static
 * helpers derive a device identifier through a chain of fallbacks, classify the screen as phone or
 * tablet by its diagonal in inches, and gather Wi-Fi netmask, gateway and host name.
 */
package com.weltero.tpc;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.weltero.tpc.net.Bar;
import com.weltero.tpc.net.TPCNetworkInfo;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.receivers.pushnotification.C2DMReceiver;
import com.weltero.tpc.tp4.script.RenderScripts;
import com.weltero.tpc.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Implements the handler interface itself so onCreate can install this instance as the default
 * handler for every thread.
 */
public final class Application extends android.app.Application implements Thread.UncaughtExceptionHandler{
    private static Context context;
    private static RenderScripts renderScripts;
    private static WifiManager wifiManager;
    private static BluetoothAdapter bluetoothAdapter;
    private static Handler handler;
    private static Preferences preferences;
    /**
     * Integer.MIN_VALUE marks "not yet read", so getFreeMemory queries the runtime only once.
     */
    private static int freeMemory = Integer.MIN_VALUE;
    /**
     * Reads through the preferences object, so it throws if called before onCreate has created it.
     */
    public static String getDevId() {
        return Application.getPrefs().getLicenseUdid();
	}

    @Override
    public void uncaughtException(Thread th, Throwable ex) {
        // Naming the dump by the current time in milliseconds keeps successive crashes from
        // overwriting each other in the external cache directory.
        File fileOut = new File(Application.this.getExternalCacheDir(),
                System.currentTimeMillis() + ".hprof");
        try {
            Debug.dumpHprofData(fileOut.getAbsolutePath());
        } catch (IOException e) {
            Logger.w(e);
        }
        ex.printStackTrace();
        // Exits after dumping so the process does not continue in an undefined state.
        System.exit(0);
    }


    public static Context getContext() {
        return context;
    }

    public static RenderScripts getScripts() {
		return renderScripts;
	}

    public static WifiManager getWifiManager() {
		// Created lazily from the context set in onCreate, then reused.
		if (wifiManager == null) {
			wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		}
		return wifiManager;
	}

	public static Handler getHandler() {
		return handler;
	}
	
	public static BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}
	
	public static int getFreeMemory() {
		if (freeMemory == Integer.MIN_VALUE) {
			Runtime runtime = Runtime.getRuntime();
			// Stores the runtime's maximum heap size, cast to int, not the currently free amount.
			freeMemory = (int)runtime.maxMemory();
		}
		return freeMemory;
	}

    public static void quit(){
        System.exit(0);
    }

    private static String udid=null;
    /**
     * Tries sources in order and keeps the first non-blank one: telephony device id, the system
     * serial property, the Wi-Fi MAC, then a MAC found by Bar.getMac, then a fixed fallback.
     */
    public static String getUdid() {
        String myUDID;
        if(udid!=null){
            myUDID=udid;
        }else {
            TelephonyManager TelephonyMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            myUDID = TelephonyMgr.getDeviceId();
            if (myUDID != null) {
                myUDID = myUDID.trim();
                if (myUDID.length() < 1) {
                    myUDID = null;
                }
            }
            if (myUDID == null) {
                //Серийный номер устройства через системные свойства
                Logger.d("TelephonyManager.getDeviceId() don't work");
                try {

                    // android.os.SystemProperties is not public API, so it is reached by
                    // reflection; any failure is logged and leaves the id null for the next
                    // fallback.
                    Class myClass = Class.forName("android.os.SystemProperties");
                    Method myMethod = myClass.getMethod("get", new Class[]{String.class});
                    myUDID = (String) myMethod.invoke(myClass, new Object[]{"ro.serialno"});
                    if (myUDID != null) {
                        myUDID = myUDID.trim();
                        if (myUDID.length() < 1) {
                            myUDID = null;
                        }
                    }
                } catch (Exception ex) {
                    Logger.d(ex.toString());
                }
            }
            // A serial equal to this specific value is treated as unusable, just like a missing
            // one.
            if (myUDID == null || myUDID.equalsIgnoreCase("003456789012456")) {
                //MAC-адрес Wi-Fi

                Logger.d("serialno don't work id=" + myUDID);
                try {
                    WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
                    myUDID = wm.getConnectionInfo().getMacAddress();
                    if (myUDID != null) {
                        myUDID = myUDID.trim();
                        if (myUDID.length() < 1) {
                            myUDID = null;
                        } else {

                            // For example "aa:bb:cc:dd:ee:ff" becomes "macwfaabbccddeeff".
                            myUDID = "macwf" + myUDID.replaceAll(":", "");
                        }
                    }
                } catch (Exception ex) {
                    Logger.d(ex.toString());
                }
            }
            if (myUDID == null) {
                //MAC-адрес сетевого интерфейса en0 или wlan0
                Logger.d("wifi don't work");
                try {
                    String addr = Bar.getMac();
                    if (addr != null) {
                        addr = addr.trim();
                        // Whatever follows the "en0" or "wlan0" marker is appended after a "macen"
                        // or "macwf" prefix; if neither marker is present the id stays null.
                        int indexEn = addr.indexOf("en0");
                        if (indexEn >= 0) {
                            myUDID = "macen" + addr.substring(indexEn + 3);
                        } else {
                            indexEn = addr.indexOf("wlan0");
                            if (indexEn >= 0) {

                                myUDID = "macwf" + addr.substring(indexEn + 5);
                            }
                        }

                    }
                } catch (Exception ex) {
                    Logger.d(ex.toString());
                }
            }
            if (myUDID == null) {
                Logger.d("My emulator id");
                myUDID = "sampleemulator";
            }
            if (myUDID == null) {
                Logger.d("macen don't work");
                myUDID = "undefudid";
            } else {
                // Strips underscores from every id that reaches this point.
                myUDID = myUDID.replace("_", "");
            }
        }
        return myUDID;
    }





    /**
     * Non-static inner class, so it can only be created from an instance method such as
     * smartOrTab.
     */
    public class SmartOrTab{
        public int width;
        public int height;
        public float xdpi;
        public float ydpi;
        public double size;
        /**
         * Set from the diagonal computed in smartOrTab: 102 for five inches or more, otherwise
         * 101.
         */
        public short type; // 101 smart; 102 tablet;
        public float screenWidth;
        public float screenHeight;
    }

    private static SmartOrTab smartTab = null;
    public static SmartOrTab smartTab() {
        return smartTab;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before any HTTP connection is opened.
        System.setProperty("http.maxConnections", "5");
        //Проинициализируем все тут.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Context is stored before RenderScripts and Preferences are built from it.
        context = getApplicationContext();
        renderScripts = new RenderScripts(context);
        handler = new Handler();
        C2DMReceiver.registerInC2dm();
        preferences = new Preferences (context);
        smartOrTab();
        // With false, defaults from the XML are applied only if they have not been applied before.
        PreferenceManager.setDefaultValues(context, R.xml.old_settings,false);
        // Installed last, so failures during the steps above use the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void smartOrTab(){
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Physical width and height in inches are pixels divided by dots per inch.
        float x = ((float) dm.widthPixels) / dm.xdpi;
        float y = ((float) dm.heightPixels) / dm.ydpi;
        // For these two models a fixed density of 240 replaces the reported one.
        if(Build.MODEL.equalsIgnoreCase("Milestone")||
                Build.MODEL.equalsIgnoreCase("Droid")){
           x = dm.widthPixels / 240;
           y = dm.heightPixels / 240;
        }
        // Example: 480 by 720 pixels at 240 dpi gives 2 and 3 inches, a diagonal of about 3.61, so
        // type 101.
        double size = Math.sqrt(x*x+y*y);
        short type;
        if( size >= 5){

            type = 102;
        }else{

            type = 101;
        }

        // Reuses the existing object on repeated calls and overwrites every field.
        if(smartTab==null){
            smartTab = new SmartOrTab();
        }



        smartTab.width = dm.widthPixels;
        smartTab.height = dm.heightPixels;
        smartTab.xdpi = dm.xdpi;
        smartTab.ydpi = dm.ydpi;
        smartTab.screenWidth = x;
        smartTab.screenHeight = y;
        smartTab.size = size;
        smartTab.type = type;





    }

    public static Preferences getPrefs() {
		return preferences;
	}

    public static TPCNetworkInfo getNetworkInfo() {
        TPCNetworkInfo info = new TPCNetworkInfo();
        Context context = Application.getContext();
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = cm.getActiveNetworkInfo();
        // Netmask and gateway are filled only when the active network is Wi-Fi and Wi-Fi is
        // enabled; otherwise they are left unset.
        if (i != null && i.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiInfo = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifiInfo.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                ContentResolver cr = context.getContentResolver();
                int staticIp = 0;
                try {
                    // If the setting is missing the exception is logged and staticIp stays 0,
                    // which takes the DHCP path.
                    staticIp = Settings.System.getInt(cr, Settings.System.WIFI_USE_STATIC_IP);
                } catch (Settings.SettingNotFoundException e) {
                    Logger.d(e.toString());
                }
                if (staticIp == 1) {
                    info.netMask = Settings.System.getString(cr, Settings.System.WIFI_STATIC_NETMASK);
                    info.gateway = Settings.System.getString(cr, Settings.System.WIFI_STATIC_GATEWAY);
                } else {
                    DhcpInfo dhcp = wifiInfo.getDhcpInfo();
                    info.isDhcp = true;
                    // DhcpInfo holds addresses as ints; formatIpAddress turns them into
                    // dotted-quad strings.
                    info.netMask = String.valueOf(Formatter.formatIpAddress(dhcp.netmask));
                    info.gateway = String.valueOf(Formatter.formatIpAddress(dhcp.gateway));
                }
            }
        }
        try {
            // The host name is looked up on every call, whatever the network type; on failure
            // netHost is left unset.
            InetAddress addr = InetAddress.getLocalHost();
            info.netHost = addr.getHostName();
        } catch (UnknownHostException e) {
            Logger.d(e.toString());
        }
        return info;
	}
}
