package com.weltero.tpc.utils;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {
    /**
     * Every message goes out under this one tag. String messages are prefixed with the caller's
     * "[Class:line]: " location.
     */
    public static final String TAG = "TPControl+";

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param msg
     *            The message you would like logged.
     * @param args
     *            Additional parameters
     */
    public static void v(String msg, Object... args) {
        log(Log.VERBOSE, msg, args);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param msg
     *            The message you would like logged.
     */
    public static void v(String msg) {
        log(Log.VERBOSE, msg);
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param msg
     *            The message you would like logged.
     * @param args
     *            Additional parameters
     */
    public static void d(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param msg
     *            The message you would like logged.
     */
    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * @param msg
     *            The message you would like logged.
     * @param args
     *            Additional parameters
     */
    public static void i(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * @param msg
     *            The message you would like logged.
     */
    public static void i(String msg) {
        log(Log.INFO, msg);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param msg
     *            The message you would like logged.
     * @param args
     *            Additional parameters
     */
    public static void w(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param msg
     *            The message you would like logged.
     */
    public static void w(String msg) {
        log(Log.WARN, msg);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message by {@link Throwable}.
     * @param msg
     *            The message you would like logged.
     */
    public static void w(Throwable msg) {
        log(Log.WARN, msg);
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message by {@link Throwable}.
     * @param msg
     *            The message you would like logged.
     */
    public static void d(Throwable msg) {
        log(Log.DEBUG, msg);
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * @param msg
     *            The message you would like logged.
     * @param args
     *            Additional parameters
     */
    public static void e(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    /**
     * Send an {@link android.util.Log#ERROR} log message.
     * @param msg
     *            The message you would like logged.
     */
    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message by {@link Throwable}.
     * @param msg
     *            The message you would like logged.
     */
    public static void e(Throwable msg) {
        log(Log.ERROR, msg);
    }

    /**
     * A Throwable is logged as its full stack trace, with no location prefix, and args are
     * ignored. String.format runs only when args are given, so d("50%") prints "50%" as is, while
     * d("50%", x) is parsed as a format.
     */
    private static void log(int priority, Object message, Object... args) {
        if (message instanceof Throwable) {
            android.util.Log.println(priority, TAG, android.util.Log.getStackTraceString(((Throwable) message)));
        } else {
            // Log string and args
            if (args.length == 0) {
                android.util.Log.println(priority, TAG, getLocation() + message);
            } else {
                android.util.Log.println(priority, TAG, getLocation() + String.format(message.toString(), args));
            }
        }
    }

    /**
     * Skips the frames above the first Logger frame, then returns the first frame after it whose
     * class is not Logger. startsWith also matches nested classes such as Logger$1. Returns "[]: "
     * when no such frame exists.
     */
    private static String getLocation() {
        final String logger = Logger.class.getName();
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        for (StackTraceElement trace : traces) {
            try {
                if (found) {
                    if (!trace.getClassName().startsWith(logger)) {
                        // The class is loaded only to get its simple name. A frame whose class
                        // cannot be loaded is passed over, and the next frame is tried.
                        Class<?> clazz = Class.forName(trace.getClassName());
                        return "[" + getClassName(clazz) + ":" + trace.getLineNumber() + "]: ";
                    }
                } else if (trace.getClassName().startsWith(logger)) {
                    found = true;
                }
            } catch (ClassNotFoundException e) {
                // skip frames whose class cannot be loaded
            }
        }

        return "[]: ";
    }

    /**
     * Anonymous classes have an empty simple name, so the enclosing class is named instead. An
     * anonymous Runnable inside MPlayer is reported as MPlayer. Null yields "".
     */
    private static String getClassName(Class<?> clazz) {
        if (clazz != null) {
            if (!TextUtils.isEmpty(clazz.getSimpleName())) {
                return clazz.getSimpleName();
            }

            return getClassName(clazz.getEnclosingClass());
        }

        return "";
    }
}
