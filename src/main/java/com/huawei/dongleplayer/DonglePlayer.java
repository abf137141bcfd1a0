/*
 * Static wrapper over a native dongle player library. The static initializer loads five native
 * libraries and records in one flag whether all of them loaded. Each public method checks that
 * flag before calling its native counterpart. Commands return DONGLE_OK or DONGLE_ERR, and queries
 * return the native value or a fallback. No instance is ever created.
 */
package com.huawei.dongleplayer;

import com.huawei.dmpbase.DmpBase;
import com.huawei.dmpbase.DmpLog;

public final class DonglePlayer {

    private static final String TAG = "HAPlayer_DongPlayer";

    public static final int DONGLE_OK = 0;
    public static final int DONGLE_ERR = -1;

    //dongle player status
    public static final int DONGLE_STATUS_STOP = 0;//停止
    /**
     * Status codes run from 0 to 6 and are what getPlayerStatus returns.
     */
    public static final int DONGLE_STATUS_PLAY = 1;//播放
    public static final int DONGLE_STATUS_TPLAY = 2;//正在转换
    public static final int DONGLE_STATUS_PAUSE = 3;//暂停
    public static final int DONGLE_STATUS_EOS = 4;//播放结束
    public static final int DONGLE_STATUS_SEEK = 5;//正在跳转
    public static final int DONGLE_STATUS_UNDEFINED = 6;//未定义

    /**
     * Every public wrapper reads this flag to decide whether its native call may run; it starts
     * false so nothing reaches native code before loading finishes.
     */
    private static boolean loadSuccess = false;

    static {
        DmpLog.i(TAG, "DonglePlayer begin load static code.");
        try {
            DmpLog.i(TAG, "Begin to load DonglePlayer library loadSuccess = " + loadSuccess);
            DmpBase.loadLibrary("stlport_shared");
            DmpBase.loadLibrary("PELog");
            DmpBase.loadLibrary("OTTPR");
            DmpBase.loadLibrary("OttHsspk");
            DmpBase.loadLibrary("DonglePlayer");
            // This line is reached only if all five loads above returned. An UnsatisfiedLinkError
            // from any of them skips the remaining loads, so the flag stays false even if earlier
            // libraries did load.
            loadSuccess = true;
            DmpLog.i(TAG, "load so successfully loadSuccess = " + loadSuccess);
        } catch (UnsatisfiedLinkError e) {
            DmpLog.w(TAG, "Failed to load library " + "DonglePlayer" + " :" + e.getMessage());
        }
    }

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private DonglePlayer() {
    }

    /**
     * Arguments are forwarded in this order, with height before width, and nothing here checks
     * their range.
     */
    public static void setWinRect(int x, int y, int height, int width) {
        if (loadSuccess) {
            native_dongle_set_win_rect(x, y, height, width);
            DmpLog.i(TAG, "setWinRect x:" + x + " y:" + y + " height:" + height + " width:" + width);
        } else {
            DmpLog.e(TAG, "setWinRect fail: load so fail");
        }
    }

    /**
     * The native start returns nothing, so DONGLE_OK only means the call was made, not that
     * playback began; for example, a bad URL still yields 0.
     */
    public static int start(String vurl, String aurl, String username, String password) {
        if (loadSuccess) {
            native_dongle_start(vurl, aurl, username, password);
        } else {
            DmpLog.e(TAG, "start fail so load fail");
            return DONGLE_ERR;
        }

        return DONGLE_OK;
    }

    public static int close() {
        if (loadSuccess) {
            native_dongle_close();
        } else {
            DmpLog.e(TAG, "close fail so load fail");
            return DONGLE_ERR;
        }

        return DONGLE_OK;
    }

    public static int pause() {
        if (loadSuccess) {
            native_dongle_pause();
        } else {
            DmpLog.e(TAG, "pause fail so load fail");
            return DONGLE_ERR;
        }

        return DONGLE_OK;
    }

    public static int resume() {
        if (loadSuccess) {
            native_dongle_resume();
        } else {
            DmpLog.e(TAG, "resume fail so load fail");
            return DONGLE_ERR;
        }

        return DONGLE_OK;
    }

    /**
     * The fallback of 0 on load failure looks the same as a real zero duration from native code.
     */
    public static int getDuration() {
        if (loadSuccess) {
            return native_dongle_get_duration();
        } else {
            DmpLog.e(TAG, "getDuration fail so load fail");
        }

        return 0;
    }

    public static int getPlayerStatus() {
        if (loadSuccess) {
            return native_dongle_get_player_status();
        } else {
            DmpLog.e(TAG, "getPlayerStatus fail so load fail");
        }

        // A load failure reads as a stopped player.
        return DONGLE_STATUS_STOP;
    }

    /**
     * As with getDuration, 0 is returned on load failure and cannot be told apart from a genuine
     * position of 0.
     */
    public static int getCurrentPosition() {
        if (loadSuccess) {
            return native_dongle_get_player_position();
        } else {
            DmpLog.e(TAG, "getCurrentPosition fail so load fail");
        }
        return 0;
    }

    /**
     * The time value is passed unchanged to native code, with no range or sign check here.
     */
    public static int seek(int time) {
        if (loadSuccess) {
            native_dongle_seek(time);
        } else {
            DmpLog.e(TAG, "seek fail so load fail");
            return DONGLE_ERR;
        }

        return DONGLE_OK;
    }

    //interface
    public native static void native_dongle_start(String vurl, String aurl, String username, String password);

    public native static void native_dongle_close();

    public native static void native_dongle_pause();

    public native static void native_dongle_resume();

    public native static void native_dongle_set_win_rect(int x, int y, int height, int weight);

    /**
     * These native queries return their int directly, and the wrappers pass it through untouched.
     */
    public native static int native_dongle_get_duration();

    public native static int native_dongle_get_player_status();

    public native static int native_dongle_get_player_position();

    public native static void native_dongle_seek(int time);
}
