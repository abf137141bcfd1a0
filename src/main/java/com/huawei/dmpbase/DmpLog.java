/*
 * Level-tagged logging front end. Every public method funnels through log into DmpBase.writeLog
 * with levels 0 to 3, and e(tag, Throwable) first turns the throwable into its stack-trace text.
 */
package com.huawei.dmpbase;

import android.util.Log;

/**
 * DMP日志: 经DmpBase.writeLog写出, 文件名和行号取自调用方
 **/
public class DmpLog {

    public static final int LOG_DEBUG = 0;
    public static final int LOG_INFO = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_ERROR = 3;

    public static void d(String tag, String msg) {
        log(LOG_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LOG_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LOG_WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LOG_ERROR, tag, msg);
    }

    /**
     * Calls log directly like the other methods, keeping the same stack depth so writeLog still
     * finds this method's caller.
     */
    public static void e(String tag, Throwable t) {
        log(LOG_ERROR, tag, Log.getStackTraceString(t));
    }

    // writeLog reads the caller from stack[4]: getStackTrace, writeLog, log, the public method above.
    private static void log(int level, String tag, String msg) {
        DmpBase.writeLog(level, tag, msg);
    }
}
