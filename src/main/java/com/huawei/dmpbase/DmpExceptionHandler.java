/*
 * Crash hook for uncaught exceptions. It writes the package name, thread name and stack trace
 * through DmpBase.nativeWriteCrashLog. It then hands the exception to the default handler that
 * existed when it was constructed.
 */
package com.huawei.dmpbase;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理: 记录崩溃信息后交给原有的默认处理器
 **/
public class DmpExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public DmpExceptionHandler(Context context) {
        this.context = context;
        // Read once at construction, so this chains to whatever was the default at that moment.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            DmpBase.nativeWriteCrashLog(context.getPackageName() + " thread " + thread.getName() + ": "
                    + Log.getStackTraceString(ex));
        } finally {
            if (previous != null) {
                // Inside finally, so the earlier handler still runs when writing the crash log
                // throws.
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
