/*
 * Routes every message through android.util.Log under the one LOGTAG, with one static method per
 * log level. It also formats epoch milliseconds as a time-of-day string.
 */
package com.obtatec.gncustomerservice;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <br>类描述: 自定义的打印日志类
 */
public class Log {
    public static final String LOGTAG = "CustomerService_New";
    public static final boolean LOGV = true;

    public static void v(String logMe) {
            android.util.Log.v(LOGTAG, logMe);
    }

    public static void i(String logMe) {
            android.util.Log.i(LOGTAG, logMe);
    }

    public static void e(String logMe) {
        android.util.Log.e(LOGTAG, logMe);
    }

    public static void e(String logMe, Exception ex) {
        android.util.Log.e(LOGTAG, logMe, ex);
    }

    public static void wtf(String logMe) {
        android.util.Log.wtf(LOGTAG, logMe);
    }

    public static void d(String logMe) {
            android.util.Log.d(LOGTAG, logMe);
    }

    /**
     * A new formatter is built on each call, so callers share no formatter state. The pattern
     * keeps only the clock time and AM/PM marker in the default time zone.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm:ss.SSS aaa").format(new Date(time));
    }
}
