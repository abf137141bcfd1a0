/*
 * Loads a native library through DmpBase and, when the load fails with an UnsatisfiedLinkError,
 * appends a timestamped line naming the library and the error to report.txt in a folder on
 * external storage. loadLib is the entry point; copyErrorReport can also be called directly with
 * any text, and formatTime supplies the line's local-time stamp.
 */
package com.huawei.loadlibrary;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.huawei.dmpbase.DmpBase;
import com.huawei.dmpbase.PlayerLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadLibExceptionManager {

    private static String TAG = "HAPlayer_LoadLibraryManager";

    /**
     * Read once at class initialization, so the report folder stays fixed for the life of the
     * process.
     */
    private static final String REPORT_SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();

    private static final String PEPORT_DIR = REPORT_SDCARD_PATH + "/com.huawei.haplayer/";

    private static final String FILENAME = PEPORT_DIR + "report.txt";


    /**
     * try load library, if failed, record the exception
     *
     * @param libName
     * @return TRUE : load library success, false: load library failed
     */
    public static boolean loadLib(String libName) {
        boolean loadLibSuccess = false;
        // Only UnsatisfiedLinkError is caught; any other error or exception from the load reaches
        // the caller and nothing is written.
        try {
            DmpBase.loadLibrary(libName);
            loadLibSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            PlayerLog.e(TAG, e);
            String reportInfo = "Failed to load library: " + libName + " On:" + e.getMessage();
            copyErrorReport(reportInfo);
        }
        return loadLibSuccess;
    }


    /**
     * record the exception info
     *
     * @param exceptionStr
     */
    public static void copyErrorReport(String exceptionStr) {

        File dir = new File(PEPORT_DIR);
        // mkdir creates only the last folder, so if its parent is missing this fails and the
        // report is dropped.
        if (!dir.exists() && !dir.mkdir()) {
            PlayerLog.i(TAG, "copyErrorReport() makeDir fail:" + PEPORT_DIR);
            return;
        }
        PlayerLog.i(TAG, "copyErrorReport() filename path = " + FILENAME);

        File reportFile = new File(FILENAME);
        RandomAccessFile fileWriter = null;
        try {
            if (!reportFile.exists()) {
                if (!reportFile.createNewFile()) {
                    PlayerLog.e(TAG, "copyErrorReport()  create file fail:" + FILENAME);
                    return;
                }
            }
            String time = formatTime(String.valueOf(System.currentTimeMillis()));
            // Line layout is the formatted time, two tabs, the message, then CRLF.
            String report = time + "\t\t" + exceptionStr + "\r\n";
            fileWriter = new RandomAccessFile(reportFile, "rw");
            // Seeking to the end makes each call append, so two failures give two lines;
            // writeBytes keeps only the low eight bits of each char, one byte per character.
            fileWriter.seek(fileWriter.length());
            fileWriter.writeBytes(report);
        } catch (IOException e1) {
            PlayerLog.e(TAG, "copyErrorReport IOException e1: " + e1.getMessage());
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    PlayerLog.e(TAG, "copyErrorReport IOException: " + e.getMessage());
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String formatTime(String timeMilli) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; it
        // formats in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String ret = "";
        try {
            ret = simpleDateFormat.format(new Date(Long.parseLong(timeMilli)));
        } catch (Exception e) {
            PlayerLog.e(TAG, "FormatTime() exception : " + e.getMessage());
            // On a parse or format failure the raw millisecond string is used as the stamp
            // instead.
            return timeMilli;
        }
        return ret;
    }
}
