/*
 * Collects video playback quality figures on the Java side and hands them, together with queries,
 * to a native quality-monitoring service. That service is reached only through
 * ClientBinder.executeSqm calls, each carrying an action type, an integer key, the session handle
 * and a string payload. sqmInit gets the handle, pushes connection settings, registers and starts
 * a background thread that polls the init state; only when that thread sees state 1 does
 * mSqmIsWorking become true, and until then nearly every report or query does nothing. Player
 * callbacks such as notifyCreate, notifyPrepare, notifyPlay, notifyStartBuffer, notifyBufferFinish
 * and notifyRelease update a bit-flag player state, stall timers and counters, all held in static
 * fields shared by every caller. getParamThroughSQM then serves those counters, averages and
 * histograms, many in a cycle and a once flavour whose read-and-reset getters pass each new count
 * on to the other flavour, so both readers see it.
 */
package com.huawei.sqm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.clientplayer.ClientBinder;
import com.huawei.dmpbase.DmpLog;
import com.huawei.download.DownloadManager;
import com.huawei.remoteplayer.Pair;
import com.huawei.remoteplayer.SqmActionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQM 用来监控视频播放过程中的质量，包括播放卡顿信息，播放视频数据统计信息等。 该类提供了与视频 SQM
 * 相关的接口，包括初始化，上报日志等等。
 * 
 */
public class SQMManager {
    private static final String TAG = "SQM_MANAGER";

    /**
     * Volatile because the init-polling thread writes it while player and reporting threads read
     * it. It becomes true only when the poll sees state 1, and sqmRelease, sqmClear or a new
     * sqmInit set it false again. Nearly every report, setter and query checks it before calling
     * the native side.
     */
    private static volatile boolean mSqmIsWorking = false;

    /**
     * Bit flags combined in mPlayerState. UN_INIT is the empty set and notifyCreate sets INIT
     * alone. PLAYING, ERROR, COMPLETE and SEEKING are ORed in by later notifications, so several
     * can hold at once: an error during playback gives 1|2|4 = 7.
     */
    private static final int UN_INIT = 0;

    private static final int INIT = 1 << 0;

    private static final int PLAYING = 1 << 1;

    private static final int ERROR = 1 << 2;

    private static final int COMPLETE = 1 << 3;

    private static final int SEEKING = 1 << 4;

    public static final int KARDUN_EVENT_CODE = 0x3E8;

    /**
     * Gets the final init state from the polling thread. sqmInit stores it before the thread
     * starts, so the first poll can already deliver the state.
     */
    private static OnInitStateCallBack mCallBack;

    /**
     * Elapsed-realtime stamp set by notifyPrepare and zeroed by notifyCreate and clearAllData.
     * notifyBufferFinish measures the startup time, and the start offset of each stall, from it,
     * but only while it is positive.
     */
    private static long mSwitchChannelTime = 0;

    // 首次起播时间
    private static long startUpTime = 0;

    // 缓冲起始时间戳
    private static long bufferStartTime = 0;

    /**
     * Read by getResult and getDownloadBuffer. notifyStartBuffer tests its SEEKING bit, and
     * notifyCreate and notifyRelease replace the whole value rather than changing single bits.
     */
    private static int mPlayerState = UN_INIT;

    /**
     * Stalls since the last SQM_STALLINGCOUNT_NUMBER read. reportFrozenPictureEvent adds one for
     * each stall it is given.
     */
    private static int mStallingCountCycle = 0;

    /**
     * Redirect counters in the paired once/cycle scheme. Each getter returns its own counter plus
     * the native reply, zeroes its own counter and adds the reply to the other counter.
     */
    private static int mRedirectTimes = 0;

    private static int mRedirectTimesCycle = 0;

    /**
     * Totals of bitrate down switches and up switches, kept in the same paired scheme as the
     * redirect counters and fed from bitrateDownTimes and bitrateUpTimes.
     */
    private static int mProfileSwitchDown = 0;

    private static int mProfileSwitchDownCycle = 0;

    private static int mProfileSwitchUp = 0;

    private static int mProfileSwitchUpCycle = 0;

    /**
     * Stall milliseconds that reportEveryBufferTime adds to both counters; each getter returns and
     * zeroes only its own counter. Because these fields are int, the compound assignment narrows
     * the long increments without a cast.
     */
    private static int mStallingDuration = 0;

    private static int mStallingDurationCycle = 0;

    /**
     * The only channel to the native service. Callers parse its String reply wherever they need a
     * number.
     */
    private static ClientBinder binder = null;

    // 是否加载上EPP库
    private static boolean isLoaded = false;

    /**
     * Handle returned by the native init action and passed as the third executeSqm argument of
     * most calls. It is null after clearAllData, sqmRelease or sqmClear, and when the init reply
     * itself is null.
     */
    private static String sqmHandle;

    /**
     * 质量记录.
     */
    private static Histogram sQualityHistogram;

    /**
     * 流畅性记录.
     */
    private static Histogram sViewHistogram;

    /**
     * 交互性记录.
     */
    private static Histogram sInteractionHistogram;

    /**
     * 下载速度记录.
     */
    private static Histogram sDownloadSpeedHistogram;

    /**
     * Mos值记录.
     */
    private static Histogram sMosHistogram;

    /**
     * 卡顿记录.
     */
    private static Histogram sStallingHistogram;

    /**
     * 播放时长.
     */
    private static Histogram sPlayDurationHistogram;

    static {
        // Fetched when the class loads, so static methods work even before sqmInit. clearAllData
        // fetches it again.
        binder = ClientBinder.getInstance(null);
    }

    /**
     * Returns the session flags, counters, handle and histograms to their starting values, so each
     * sqmInit begins a fresh session. It leaves needQuery, hasInited, the MOS sums, the bitrate
     * switch counts, stallingTrack and the download baselines as they are; those are reset by
     * other methods.
     */
    private static void clearAllData() {
        mSqmIsWorking = false;
        mSwitchChannelTime = 0;
        startUpTime = 0;
        bufferStartTime = 0;
        mPlayerState = UN_INIT;
        mStallingCountCycle = 0;
        mRedirectTimes = 0;
        mRedirectTimesCycle = 0;
        mProfileSwitchDown = 0;
        mProfileSwitchDownCycle = 0;
        mProfileSwitchUp = 0;
        mProfileSwitchUpCycle = 0;
        mStallingDuration = 0;
        mStallingDurationCycle = 0;
        isLoaded = false;
        sqmHandle = null;
        sQualityHistogram = null;
        sViewHistogram = null;
        sInteractionHistogram = null;
        sDownloadSpeedHistogram = null;
        sMosHistogram = null;
        sStallingHistogram = null;
        sPlayDurationHistogram = null;
        binder = ClientBinder.getInstance(null);
    }

    /**
     * 初始化 SQM.
     * 
     * @param param
     *            初始化参数
     * @param cb
     *            回调接口
     */
    public static void sqmInit(SQMInitParam param, OnInitStateCallBack cb) {
        // Resetting first also sets mSqmIsWorking false, so reports stop until the new poll thread
        // sees state 1.
        clearAllData();
        // Set before the handle is known, so that the setParamThroughSQM calls below are not
        // skipped. It is withdrawn when the handle comes back null, and those calls then return
        // early.
        isLoaded = true;

        // The native init takes no handle and no payload. Its reply is the handle string used by
        // every later call.
        sqmHandle = binder.executeSqm(SqmActionType.ACTION_INIT, 0, "", "");
        DmpLog.i(TAG, "sqm init -g_hanlder :" + sqmHandle);
        if (null == sqmHandle) {
            isLoaded = false;
        }
        // 设置证书路径
        setParamThroughSQM(SQMSetParam.SQM_HTTPS_CERT_FULLPATH, param.getCaFile());
        // 设置用户名
        setParamThroughSQM(SQMSetParam.SQM_USER_NAME, param.getUserName());
        // 设置密码
        setParamThroughSQM(SQMSetParam.SQM_USER_PASSWORD, param.getPassword());
        // 是否使用HTTPS，1为使用，0为不使用
        setParamThroughSQM(SQMSetParam.SQM_USE_HTTPS, param.isUseHttps() ? 1 : 0);
        // 是否使用证书，1为使用，0为不使用
        setParamThroughSQM(SQMSetParam.SQM_USE_HTTPS_CERT, param.isUseHttpsCert() ? 1 : 0);
        // 是否使用摘要认证，1为使用，0为不使用
        setParamThroughSQM(SQMSetParam.SQM_USE_DIGEST_AUTH, param.isUseDigestAuthenticate() ? 1 : 0);

        // Stored before getInitState starts the thread, so the thread can find it when the state
        // arrives.
        mCallBack = cb;
        // Registration and polling run only with non-empty init data and a handle. Otherwise
        // mSqmIsWorking stays false and only local counters change. The payload joins the server
        // URL and the init data with "&_&": URL "u" and data "d" give "u&_&d".
        if (!TextUtils.isEmpty(param.getInitData()) && isLoaded) {
            binder.executeSqm(SqmActionType.ACTION_REGISTER, 0, sqmHandle, param.getServerUrl() + "&_&" + param.getInitData());
            DmpLog.i(TAG, "registerSQM");
            // Returns at once. The thread sets mSqmIsWorking and hasInited later.
            getInitState();
            DmpLog.i(TAG, "init the sqm");
        } else {
            DmpLog.i(TAG, "init the sqm failed");
        }
        // The histograms are created whether or not registration ran, so they are non-null after
        // any sqmInit call, even when sqmHandle is null.
        sQualityHistogram = new Histogram(binder, sqmHandle, 31);
        // Every Histogram gets the same binder and handle plus its own integer code. The getters
        // below choose a histogram by its role.
        sViewHistogram = new Histogram(binder, sqmHandle, 32);
        sInteractionHistogram = new Histogram(binder, sqmHandle, 33);
        sDownloadSpeedHistogram = new Histogram(binder, sqmHandle, 14);
        sMosHistogram = new Histogram(binder, sqmHandle, 10);
        sStallingHistogram = new Histogram(binder, sqmHandle, 8);
        sPlayDurationHistogram = new Histogram(binder, sqmHandle, 15);
    }

    /**
     * 每次上报卡顿时长
     * 
     * @param bufferTime
     *            卡顿时长
     */
    private static void reportEveryBufferTime(long bufferTime) {
        // Called only from notifyBufferFinish, already inside its mSqmIsWorking check and only for
        // costs above 200 ms. The local totals grow even when the check below does not pass.
        mStallingDurationCycle += bufferTime;
        mStallingDuration += bufferTime;
        DmpLog.i(TAG, "mStallingDurationCycle==" + mStallingDurationCycle + ";  mStallingDuration==" + mStallingDuration);
        // 如果SQM可用,就使用,不可以用,就不上报kartun数据
        if (mSqmIsWorking && bufferTime > 0) {
            // The native side gets whole seconds, rounded down, with a floor of one: 800 ms and
            // 1000 ms send 1, 1999 ms sends 1, and 2500 ms sends 2.
            int bufferSecond = 1;
            if (bufferTime > 1000L) {
                bufferSecond = (int) (bufferTime / 1000L);
            }
            binder.executeSqm(SqmActionType.ACTION_SET_NOT_BUFFER_TIME, 8, sqmHandle, String.valueOf(bufferSecond));
            DmpLog.i(TAG, "reportEveryBufferTime");
        } else {
            DmpLog.i(TAG, "report bufferTime failed reportEveryBufferTime");
        }
    }

    /**
     * 上报切台时间.
     * 
     * @param switchTime
     *            切台时间
     */
    public static void reportSwitchStreamTime(long switchTime) {
        // Zero and negative durations are not sent. A positive value goes out unchanged as decimal
        // text.
        if (mSqmIsWorking && switchTime > 0) {
            DmpLog.i(TAG, "report switch channel time length is :" + switchTime);
            binder.executeSqm(SqmActionType.ACTION_SET_CHANGE_DELAY_TIME, 9, sqmHandle, String.valueOf(switchTime));
            DmpLog.i(TAG, "reportSwitchStreamTime");
        } else {
            DmpLog.i(TAG, "The sqm dont working,because sqm init failed or loaded epp failed ");
        }
    }

    /**
     * SQM状态回调接口
     */
    public interface OnInitStateCallBack {

        /**
         * 获取初始化状态码 传递状态码的时候是一次性的
         * 
         * @param code
         *            状态码
         */
        void initCallBack(int code);
    }

    /**
     * SQM初始化参数
     */
    public static class SQMInitParam {
        /**
         * Plain holder that sqmInit reads once. initData must be non-empty for registration to
         * happen, and serverUrl is joined to it. caFile, userName and password go to
         * setParamThroughSQM before registration, and the three booleans are sent as 1 or 0.
         */
        private String initData;

        private String serverUrl;

        private String caFile;

        private String userName;

        private String password;

        private boolean useHttps;

        private boolean useHttpsCert;

        private boolean useDigestAuthenticate;

        public String getInitData() {
            return initData;
        }

        public void setInitData(String initData) {
            this.initData = initData;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public String getCaFile() {
            return caFile;
        }

        public void setCaFile(String caFile) {
            this.caFile = caFile;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public boolean isUseHttps() {
            return useHttps;
        }

        public void setUseHttps(boolean useHttps) {
            this.useHttps = useHttps;
        }

        public boolean isUseHttpsCert() {
            return useHttpsCert;
        }

        public void setUseHttpsCert(boolean useHttpsCert) {
            this.useHttpsCert = useHttpsCert;
        }

        public boolean isUseDigestAuthenticate() {
            return useDigestAuthenticate;
        }

        public void setUseDigestAuthenticate(boolean useDigestAuthenticate) {
            this.useDigestAuthenticate = useDigestAuthenticate;
        }
    }

    /**
     * 普通事件记录
     * 
     * @param reportLog
     *            事件数据
     * @return 错误码
     */
    public static int sqmReport(String reportLog) {
        // Returns -1 without contacting the service when the text is empty or SQM is not working.
        // Otherwise it returns the reply parsed as an int; a null or non-numeric reply makes
        // Integer.parseInt throw NumberFormatException to the caller.
        int retCode = -1;
        if (!TextUtils.isEmpty(reportLog) && mSqmIsWorking) {
            DmpLog.i(TAG, "report error log befo");
            // The upload report methods differ only in the integer subtype given to
            // ACTION_UPLOAD_REPORT; here it is 1.
            String retString = binder.executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 1, sqmHandle, reportLog);
            DmpLog.i(TAG, "sqmReport");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "report Log data  failed");
        }
        return retCode;
    }

    /**
     * 上报VMOS事件
     * 
     * @param values
     *            VMOS数据
     */
    public static void reportVmosInfo(String values) {
        // The entry log line is written before the check, so it appears even when nothing is sent.
        // values is passed on as given.
        DmpLog.i(TAG, "reportVmosInfo");
        if (!TextUtils.isEmpty(values) && mSqmIsWorking) {
            binder.executeSqm(SqmActionType.ACTION_SET_VMOS_PARAM, 26, sqmHandle, values);
        } else {
            DmpLog.i(TAG, "reportVmosInfo  failed");
        }
    }

    /**
     * 注册事件.
     * 
     * @param registerLog
     *            注册事件
     * @return 错误码
     */
    public static int registerReport(String registerLog) {
        // Same contract as sqmReport, with subtype 0. sqmInit does not use this method; its
        // registration goes through ACTION_REGISTER.
        int retCode = -1;
        if (!TextUtils.isEmpty(registerLog) && mSqmIsWorking) {
            DmpLog.i(TAG, "register report log befo");
            String retString = binder.executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 0, sqmHandle, registerLog);
            DmpLog.i(TAG, "registersqmReport");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "report Log data  failed");
        }
        return retCode;
    }

    /**
     * 错误事件记录
     * 
     * @param errorLog
     *            事件数据
     * @return 错误码
     */
    public static int sqmErrorReport(String errorLog) {
        // Same contract as sqmReport, with subtype 2: -1 when skipped, otherwise the parsed reply.
        int retCode = -1;
        if (!TextUtils.isEmpty(errorLog) && mSqmIsWorking) {
            String retString = binder
                    .executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 2, sqmHandle, errorLog);
            DmpLog.i(TAG, "sqmErrorReport");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "report error data  failed");
        }
        return retCode;
    }

    /**
     * 崩溃事件记录
     * 
     * @param crashLog
     *            崩溃事件
     * @return 错误码
     */
    public static int sqmCrashReport(String crashLog) {
        // Same contract as sqmReport, with subtype 3.
        int retCode = -1;
        if (!TextUtils.isEmpty(crashLog) && mSqmIsWorking) {
            String retString = binder
                    .executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 3, sqmHandle, crashLog);
            DmpLog.i(TAG, "sqmCrashReport");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "report error data  failed ");
        }
        return retCode;
    }

    /**
     * 实时业务数据记录.
     * 
     * @param realtimeLog
     *            实时业务数据
     * @return 错误码
     */
    public static int sqmRealtimeReport(String realtimeLog) {
        // Same contract as sqmReport, with subtype 4.
        int retCode = -1;
        if (!TextUtils.isEmpty(realtimeLog) && mSqmIsWorking) {
            DmpLog.i(TAG, "report realtime data befo");
            String retString = binder.executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 4, sqmHandle, realtimeLog);
            DmpLog.i(TAG, "sqmRealtimeReport");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "report realtime data failed");
        }
        return retCode;
    }

    /**
     * 告警事件记录.
     * 
     * @param alarmLog
     *            告警事件数据
     * @return 错误码
     */
    public static int sqmAlarmReport(String alarmLog) {
        // Same contract as sqmReport, with subtype 5.
        int retCode = -1;
        if (!TextUtils.isEmpty(alarmLog) && mSqmIsWorking) {
            DmpLog.i(TAG, "report alarm data befo");
            String retString = binder.executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 5, sqmHandle, alarmLog);
            DmpLog.i(TAG, "sqmAlarmReport");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "report alarm data failed");
        }
        return retCode;
    }

    /**
     * 告警事件清除.
     * 
     * @param alarmLogClear
     *            告警事件数据
     * @return 错误码
     */
    public static int sqmAlarmClear(String alarmLogClear) {
        // Same contract as sqmReport, with subtype 6.
        int retCode = -1;
        if (!TextUtils.isEmpty(alarmLogClear) && mSqmIsWorking) {
            String retString = binder.executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 6, sqmHandle,
                    alarmLogClear);
            DmpLog.i(TAG, "sqmAlarmReportClear");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "alarm report clear failed");
        }
        return retCode;
    }

    /**
     * SQM初始化是否成功.
     * 
     * @return 是否初始化成功
     */
    public static synchronized boolean isSQMInitedOK() {
        // hasInited is set by the poll thread when state 1 or state 2 arrives. True therefore
        // means init has finished, not that it succeeded; only state 1 also turns on
        // mSqmIsWorking.
        return hasInited;
    }

    /**
     * 清除SQM相关配置信息.
     */
    public static synchronized void sqmRelease() {
        DmpLog.i(TAG, "release sqm");
        // needQuery is cleared first so the poll loop stops. The poll also checks needQuery before
        // setting mSqmIsWorking, so a poll running alongside this release does not switch the
        // session back on.
        needQuery = false;
        mSqmIsWorking = false;
        hasInited = false;
        // 如果SQM已经注销完成,就不要进行注销操作
        DmpLog.i(TAG, "ACTION_RELEASE");
        // The native release actions run only while a handle exists, ACTION_RELEASE_GETPOT before
        // ACTION_RELEASE. A second sqmRelease therefore sends nothing.
        if (null != sqmHandle) {
            binder.executeSqm(SqmActionType.ACTION_RELEASE_GETPOT, 0, sqmHandle, "");
            binder.executeSqm(SqmActionType.ACTION_RELEASE, 0, sqmHandle, "");
        }
        DmpLog.i(TAG, "release sqm after");
        sqmHandle = null;
    }

    /**
     * 清理SQM状态信息.
     */
    public static synchronized void sqmClear() {
        // Same flag reset as sqmRelease, but without the native release calls. This class simply
        // drops its handle.
        DmpLog.i(TAG, "release sqm");
        needQuery = false;
        mSqmIsWorking = false;
        hasInited = false;
        sqmHandle = null;
    }

    /**
     * 通过SQM获取参数.
     * 
     * @param key
     *            参数key
     * @return 参数值.
     */
    public static Object getParamThroughSQM(SQMGetParam key) {
        // -2 means not working. The same value replaces a null result at the end, so callers get
        // -2 rather than null.
        Object value = -2;
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return value;
        }
        switch (key) {
            // 获取整型数据
            case SQM_SUBSCIBER_SWITCH:
            case SQM_DEVICE_SWITCH:
            case SQM_MOS_TRIGER:
            case SQM_REALTIME_SWITCH:
            case SQM_ALARM_SWITCH:
            case SQM_STATISTICS_CYCLE:
            case SQM_REPORT_LOG_SWITCH:
            case SQM_CRASH_LOG_SWITCH:
            case SQM_ERROR_LOG_SWITCH:
            case SQM_FROZEN_PIC_TRIGER:
            case SQM_ARTEFACT_TRIGER:
            case SQM_LIPSYNC_TRIGER:
            case SQM_THRESHOLD_PROGRAMDURATION:
                // Option values come back as text and are parsed here; an unparsable reply throws
                // NumberFormatException.
                value = Integer.parseInt(binder.executeSqm(SqmActionType.ACTION_GET_OPT_INT, key.getKey(), sqmHandle, ""));
                break;
            // 获取字符串数据
            case DOWNLOADED_SLICE_NUMBER:
            case EXPECTED_DOWNLOAD_SLICE_NUMBER:
            case DOWNLOAD_INTERRUPT_SLICE_NUMBER:
            case DON_NOT_DOWNLOAD_SLICE_NUMBER:
            case SQM_OFFLINE_CHUNCK_RECEIVED_HISTOGRAM:
            case SQM_OFFLINE_CHUNCK_EXPECTED_HISTOGRAM:
            case SQM_OFFLINE_CHUNCK_ABORTED_HISTOGRAM:
            case SQM_OFFLINE_CHUNCK_NONE_AVAILABLE_HISTOGRAM:
            case SQM_SIGNALSTRENGTH_HISTOGRAM:
            case SQM_CPUUSAGR_HISTOGRAGE:
            case SQM_RAMUSAGE_HISTOGRAM:
            case KEY_INDEX_DELAY:
            case RECDATION_DELAY_HISTOGRAM:
            case KEY_SEARCH_DELAY_HISTOGRAM:
            case KEY_HOMEPAGE_DELAY_HISTOGRAM:
            case KEY_TVGUIDE_DElAY_HISTOGRAM:
            case KEY_VODLIST_DELAY_HISTOGRAM:
            case KEY_VODDETAIL_DELAY_HISTOGRAM:
            case LAST_SLICE_IP_ADDRESS:
            case UP_BAND_WIDTH_HISTOGRAM:
            case DOWN_BAND_WIDTH_HISTOGRAM:
            case MEDIA_CHANGED_DELAY_HISTOGRAM:
            case REALTIME_HAS_INFO:
            case RECEIVER_IP:
            case KEY_CHUNK_DELAY:
            case KEY_AVERAGE_DOWNLOAD_SPEED_VALUE:
                // Data-string reads are returned unparsed, with "0" as the payload.
                value = binder.executeSqm(SqmActionType.ACTION_GET_DATA_STRING, key.getKey(), sqmHandle, "0");
                break;
            case SQM_GET_STARTUP_EVENT:
                // Cached value: notifyPlay fills it at the first frame and notifyCreate empties
                // it, so the native read here happens only while nothing is held.
                if (TextUtils.isEmpty(startUpEvent)) {
                    startUpEvent = binder.executeSqm(SqmActionType.ACTION_GET_DATA_STRING, 49, sqmHandle,
                            String.valueOf(0));
                }
                value = startUpEvent;
                break;
            case SQM_GET_STARTUP_TIME:
                // Kept until notifyCreate clears it for the next playback, so later buffer
                // finishes still count as stalls.
                value = startUpTime;
                break;
            case SQM_GET_STALLING_TRACK:
                // Up to twenty "startSec,costMs" entries joined with ';'.
                value = getStallingTrack();
                break;
            case KEY_INDEX_REQUEST:
            case KEY_INDEX_REQUEST_SUCCESSED:
            case KEY_INDEX_AVG_DELAY:
            case KEY_CHUNK_REQUEST:
            case KEY_CHUNK_REQUEST_SUCCESSED:
            case KEY_CHUNK_AVG_DELAY:
            case SECONDS_WITHOUT_ERROR:
            case RECEIVER_PORT:
            case ERROR_CHUNCK_PORT:
                // Integer data reads use ACTION_GET_DATA_INT and parse the reply.
                value = Integer.parseInt(binder.executeSqm(SqmActionType.ACTION_GET_DATA_INT, key.getKey(), sqmHandle, String.valueOf(0)));
                break;
            // In the cases from here on, the plain key uses the cycle figure (true, or a Cycle
            // getter) and the ONCE key uses the once figure. The local counter getters they reach
            // reset the value they return.
            case PROFILE_STREAN_NUMBER:
                value = sPlayDurationHistogram.getHistogram(true);
                break;
            case PROFILE_STREAN_NUMBER_ONCE:
                value = sPlayDurationHistogram.getHistogram(false);
                break;
            case BITRATE_REDUCE_NUMBER:
                value = getProfileSwitchDownCycle();
                break;
            case BITRATE_REDUCE_NUMBER_ONCE:
                value = getProfileSwitchDown();
                break;
            case BITRATE_INCREASE_NUMBER:
                value = getProfileSwitchUpCycle();
                break;
            case BITRATE_INCREASE_NUMBER_ONCE:
                value = getProfileSwitchUp();
                break;
            case SQM_NODATA_HISTOGRAM:
                value = sStallingHistogram.getHistogram(true);
                break;
            case SQM_NODATA_HISTOGRAM_ONCE:
                value = sStallingHistogram.getHistogram(false);
                break;
            case SQM_MOS_HISTOGRAM:
                value = sMosHistogram.getHistogram(true);
                break;
            case SQM_MOS_HISTOGRAM_ONCE:
                value = sMosHistogram.getHistogram(false);
                break;
            case SQM_MOS_AVERAGE:
                value = getMosAvg(true);
                break;
            case SQM_MOS_AVERAGE_ONCE:
                value = getMosAvg(false);
                break;
            case SQM_REDIRECTIMES:
                value = getRedirectTimesCycle();
                break;
            case SQM_REDIRECTIOMES_ONCE:
                value = getRedirectTimes();
                break;
            case SQM_PLAYDURATION:
                value = getPlayDurationCycle();
                break;
            case SQM_PLAYDURATION_ONCE:
                value = getPlayDuration();
                break;
            case SQM_DOWNLOAD_SPEED_AVG:
                value = getDownloadSpeedCycleAVG();
                break;
            case SQM_DOWNLOAD_SPEED_AVG_ONCE:
                value = getDownloadSpeedAVG();
                break;
            case SQM_DOWNLOAD_SPEED_HISTOGRAM:
                value = sDownloadSpeedHistogram.getHistogram(true);
                break;
            case SQM_DOWNLOAD_SPEED_HISTOGRAM_ONCE:
                value = sDownloadSpeedHistogram.getHistogram(false);
                break;
            case SQM_STALLINGCOUNT_NUMBER:
                value = getStallingCountCycle();
                break;
            case SQM_STALLINGCOUNT_NUMBER_ONCE:
                // The once stall count is the size of stallingTrack. Only notifyRelease clears
                // that list, so this read does not reset it.
                value = getStallingCount();
                break;
            case SQM_STALLINGDURATION_TIME:
                value = getStallingDurationCycle();
                break;
            case SQM_STALLINGDURATION_TIME_ONCE:
                value = getStallingDuration();
                break;
            case EOP_GET_SQM_INFO:
                // Offline download figures come from DownloadManager. An empty string gives null
                // here, which becomes -2 after the null check below.
                String json = DownloadManager.getEopSqmInfo();
                DmpLog.i(TAG, "EOP sqm info is:" + json);
                if (TextUtils.isEmpty(json)) {
                    value = null;
                } else {
                    value = parseAndJointEopSqm(json);
                }
                break;
            case SQM_GET_RESULT_CYCLE:
                value = getResult(true);
                break;
            case SQM_GET_RESULT:
                value = getResult(false);
                break;
            case SQM_GET_DOWNLOAD_BUFFER:
                value = getDownloadBuffer();
                break;
            // These option keys are read as character data and returned unparsed.
            case SQM_REPORT_PARAM:
            case SQM_ERROR_EVENT_PARA:
            case SQM_ERROR_EVENT_TYPE:
                value = binder.executeSqm(SqmActionType.ACTION_GET_OPT_CHAR, key.getKey(), sqmHandle, "");
                break;
            default:
                break;
        }
        DmpLog.d(TAG, "getParamThroughSQM() key is " + key + ",return value is:" + value);
        if (value == null) {
            value = -2;
        }
        return value;
    }

    /**
     * 获取缓冲区
     * 
     * @return 缓冲区大小
     */
    private static Long getDownloadBuffer() {
        // Zero until notifyCreate has moved the player out of UN_INIT. After that it is the native
        // received-byte counter, read without the handle and returned boxed as a Long.
        long value = 0;
        if (mPlayerState != UN_INIT) {
            value = Long.parseLong(binder.executeSqm(SqmActionType.ACTION_GET_HTTP_REQUEST_RECEIVED_BYTES, 0, "", ""));
        }
        return value;
    }

    // 根据查询线程获取是否可以查询数据的状态
    private static volatile boolean needQuery = false;

    // 通过该线程去控制查询sqm初始化状态,一直到查询到初始化成功/失败的状态码,才去结束循环
    static Thread mThread;

    /**
     * Set by the poll thread once state 1 or 2 is seen, cleared by sqmRelease and sqmClear, and
     * read by isSQMInitedOK.
     */
    private static boolean hasInited = false;

    /**
     * Starts one polling thread per call, with needQuery as its stop switch. Each pass asks the
     * native side for the state with ACTION_STATE. State 1 turns on mSqmIsWorking, but only while
     * needQuery still holds. States 1 and 2 end init: hasInited is set and, if a callback exists,
     * the callback gets the state and the loop breaks. Any other state waits 100 ms before the
     * next poll.
     */
    private synchronized static void getInitState() {
        needQuery = true;
        mThread = (new Thread(new Runnable() {
            // 获取初始化状态码
            // -1为已经回调给调用者了，不在使用了
            int state = -2;

            @Override
            public void run() {
                while (needQuery) {
                    // A null or non-numeric reply throws NumberFormatException on this thread,
                    // which ends the thread without a callback.
                    state = Integer.parseInt(binder.executeSqm(SqmActionType.ACTION_STATE, 0, sqmHandle, ""));
                    DmpLog.i(TAG, "sqm state is :" + state);
                    if (state == 1 && needQuery) {
                        // 初始化sqm成功
                        mSqmIsWorking = true;
                    }
                    // 状态码为1或2时初始化已结束
                    if (state == 2 || state == 1) {
                        hasInited = true;
                        if (mCallBack != null) {
                            mCallBack.initCallBack(state);
                            DmpLog.i(TAG, "call back the init state code is :" + state);
                            state = -1;
                            break;
                        } else {
                            DmpLog.i(TAG, "OnInitStateCallBack is null");
                        }
                        // continue skips the sleep below. The loop polls again and stops only when
                        // needQuery turns false or a callback is found.
                        continue;
                    }
                    try {
                        // Pause between polls while the state is neither 1 nor 2.
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        DmpLog.e(TAG, e);
                    }
                }
            }

        }));
        mThread.start();
    }

    /**
     * 通过SQM设置参数.
     * 
     * @param key
     *            参数key
     * @param object
     *            参数值
     */
    public static void setParamThroughSQM(SQMSetParam key, Object object) {
        // Gated on isLoaded rather than mSqmIsWorking, so sqmInit can push settings before
        // registration. Keys not listed below are ignored.
        if (!isLoaded) {
            DmpLog.i(TAG, " load EPP.so failed setParamThroughSQM");
            return;
        }

        switch (key) {
            case SQM_USER_NAME:
                // User name and password go through String.valueOf, so a null value is sent as the
                // text "null". The certificate path is cast instead and must be a String.
                binder.executeSqm(SqmActionType.ACTION_SET_OPT_CHAR, 0, sqmHandle, String.valueOf(object));
                DmpLog.i(TAG, "SQM_USER_NAME----  g_hanlder:" + sqmHandle);
                break;
            case SQM_USER_PASSWORD:
                binder.executeSqm(SqmActionType.ACTION_SET_OPT_CHAR, 1, sqmHandle, String.valueOf(object));
                DmpLog.i(TAG, "SQM_USER_PASSWORD------  g_hanlder:" + sqmHandle);
                break;
            case SQM_HTTPS_CERT_FULLPATH:
                binder.executeSqm(SqmActionType.ACTION_SET_OPT_CHAR, 2, sqmHandle, (String) object);
                DmpLog.i(TAG, "-----设置证书类型------  g_hanlder:" + sqmHandle);
                break;
            case SQM_SUBSCIBER_SWITCH:
                // The value goes out through String.valueOf, so either an Integer or a String
                // works here.
                binder.executeSqm(SqmActionType.ACTION_SET_OPT_INT, 113, sqmHandle, String.valueOf(object));
                DmpLog.i(TAG, "-----设置用户级别开关状态------  g_hanlder:" + sqmHandle);
                break;
            case SQM_UPDATE_DOWNLOAD_VALUE:
                // This key also needs a working session, and its value must already be a String
                // for the cast.
                if (!mSqmIsWorking) {
                    DmpLog.i(TAG, "sqm not in working state");
                    break;
                }
                binder.executeSqm(SqmActionType.ACTION_SET_OPT_INT, 14, sqmHandle, (String) object);
                break;
            default:
                break;
        }
    }

    /**
     * 设置推荐延时时间
     * 
     * @param time
     *            时间
     */
    public static void setRecommendDelayTime(long time) {
        // Each delay setter sends its time through ACTION_SET_DATA under its own integer key as
        // decimal text. When SQM is not working it only logs.
        if (mSqmIsWorking) {
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 42, sqmHandle, String.valueOf(time));
            DmpLog.i(TAG, "setRecommendDelayTime");
        } else {
            DmpLog.i(TAG, "set RecommendDelayTime failed ,because SQM init is failed");
        }
    }

    /**
     * 设置搜索延时时间
     * 
     * @param time
     *            时间
     */
    public static void setSearchDelayTime(long time) {
        if (mSqmIsWorking) {
            // Same pattern as setRecommendDelayTime, with key 35.
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 35, sqmHandle, String.valueOf(time));
            DmpLog.i(TAG, "setSearchDelayTime");
        } else {
            DmpLog.i(TAG, "set SearchDelayTime failed ,because SQM init is failed");
        }

    }

    /**
     * 设置首页延时时间
     * 
     * @param time
     *            时间
     */
    public static void setHomepageDelayTime(long time) {
        if (mSqmIsWorking) {
            // Same pattern, with key 36.
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 36, sqmHandle, String.valueOf(time));
            DmpLog.i(TAG, "setSearchDelayTime");
        } else {
            DmpLog.i(TAG, "set SearchDelayTime failed ,because SQM init is failed");
        }

    }

    /**
     * 设置电视指南延时时间
     * 
     * @param time
     *            时间
     */
    public static void setTVGuideDelayTime(long time) {
        if (mSqmIsWorking) {
            // Same pattern, with key 37.
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 37, sqmHandle, String.valueOf(time));
            DmpLog.i(TAG, "setTVGuideDelayTime");
        } else {
            DmpLog.i(TAG, "set TVGuideDelayTime failed ,because SQM init is failed");
        }

    }

    /**
     * 设置vod列表延时时间
     * 
     * @param time
     *            时间
     */
    public static void setVODListDelayTime(long time) {
        if (mSqmIsWorking) {
            // Same pattern, with key 38.
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 38, sqmHandle, String.valueOf(time));
            DmpLog.i(TAG, "setVODListDelayTime");
        } else {
            DmpLog.i(TAG, "set VODListDelayTime failed ,because SQM init is failed");
        }
    }

    /**
     * 设置VOD详情延时时间
     * 
     * @param time
     *            时间
     */
    public static void setVODDetailDelayTime(long time) {
        if (mSqmIsWorking) {
            // Same pattern, with key 39.
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 39, sqmHandle, String.valueOf(time));
            DmpLog.i(TAG, "setVODDetailDelayTime");
        } else {
            DmpLog.i(TAG, "set VODDetailDelayTime failed ,because SQM init is failed");
        }

    }

    /**
     * 设置上行直方统计
     * 
     * @param upBandWidth
     *            速度
     */
    public static void setUpBandWidthHistogram(int upBandWidth) {
        // The value is logged before the check, even when it is not sent.
        DmpLog.i(TAG, "setUpBandWidthHistogram :" + upBandWidth);
        if (mSqmIsWorking) {
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 16, sqmHandle,
                    String.valueOf(upBandWidth));
            DmpLog.i(TAG, "setUpBandWidthHistogram");
        } else {
            DmpLog.i(TAG, "set UpBandWidthHistogram failed ,because SQM init is failed");
        }
    }

    /**
     * 设置下行直方统计
     * 
     * @param downBandWidth
     *            速度
     */
    public static void setDownBandWidthHistogram(int downBandWidth) {
        // Same pattern as setUpBandWidthHistogram, with key 17 instead of 16.
        DmpLog.i(TAG, "setDownBandWidthHistogram :" + downBandWidth);
        if (mSqmIsWorking) {
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 17, sqmHandle,
                    String.valueOf(downBandWidth));
            DmpLog.i(TAG, "setDownBandWidthHistogram");
        } else {
            DmpLog.i(TAG, "set DownBandWidthHistogram failed ,because SQM init is failed");
        }
    }

    /**
     * 设置Wi-Fi信号强度.
     * 
     * @param dbm
     *            信号强度
     */
    public static void setWiFiSignal(double dbm) {
        // dbm goes out as double text: -65 becomes "-65.0".
        if (mSqmIsWorking) {
            binder.executeSqm(SqmActionType.ACTION_SET_DATA, 13, sqmHandle,
                    String.valueOf(dbm));
            DmpLog.i(TAG, "setWiFiSignal");
        } else {
            DmpLog.i(TAG, "set setWiFiSignal failed ,because SQM init is failed");
        }
    }

    /**
     * 设置下载的sqm信息
     * 
     * @param bitrate
     *            码率
     * @param count
     *            数量
     * @param type
     *            0:ChunksReceived 的数据,1:ChunksAborted 的数据 2:ChunkNonavailable 的数据
     *            3:ChunksExpected 的数据
     */
    public static void setDownloadSqmInfo(long bitrate, long count, int type) {
        if (mSqmIsWorking) {
            // The service reads the handle, then "bitrate&_&count".
            binder.executeSqm(SqmActionType.ACTION_SET_TS_INFO, type, sqmHandle, bitrate + "&_&" + count);
            DmpLog.i(TAG, "setDownloadSqmInfo");
        } else {
            DmpLog.i(TAG, "set Sqm Infor failed ,because SQM init is failed");
        }
    }

    /**
     * 初始化下载的sqm信息
     */
    public static void initDownloadSqm() {
        // Sent without the handle. mSqmIsWorking serves only as a gate here.
        if (mSqmIsWorking) {
            binder.executeSqm(SqmActionType.ACTION_EOP_SQM_INIT, 0, "", "");
        } else {
            DmpLog.i(TAG, "initDownloadSqm failed ,because SQM init is failed");
        }
    }

    /**
     * 上报SQM参数.
     * 
     * @param param
     *            SQM参数
     * @return 错误码
     */
    public static int reportSqmParam(String param) {
        // Unlike the other upload methods, this sends even an empty or null param, with subtype 9.
        // A non-numeric reply throws NumberFormatException.
        int retCode = -1;
        if (mSqmIsWorking) {
            String retString = binder.executeSqm(SqmActionType.ACTION_UPLOAD_REPORT, 9, sqmHandle, param);
            DmpLog.i(TAG, "reportSqmParam");
            retCode = Integer.parseInt(retString);
        } else {
            DmpLog.i(TAG, "reportSqmParam failed ,because SQM init is failed");
        }
        return retCode;
    }

    /**
     * 通知准备起播.
     */
    public static void notifyPrepare() {
        // Marks the start of a channel switch. It must come after notifyCreate, which zeroes this
        // stamp; otherwise notifyBufferFinish measures no startup time.
        mSwitchChannelTime = SystemClock.elapsedRealtime();
    }

    /**
     * 通知播放器创建
     */
    public static void notifyCreate() {
        // Starts a new playback. The state becomes INIT alone, dropping any old PLAYING, ERROR,
        // COMPLETE or SEEKING bits, and the startup figures are cleared. Download baselines are
        // created only when missing, so an existing pair keeps measuring from its last reading.
        mPlayerState = INIT;
        startUpTime = 0;
        firstFrameTime = 0;
        startUpEvent = "";
        mSwitchChannelTime = 0;
        if (downloadNodeCycle == null || downloadNodeOnce == null) {
            initDownloadNode(0);
        }
        DmpLog.i(TAG, "notifyCreate:" + mPlayerState);
    }

    /**
     * Elapsed-realtime stamp of the first notifyPlay since notifyCreate; zero means no frame yet.
     */
    private static long firstFrameTime = 0;

    /**
     * Startup event text read at the first play. getParamThroughSQM reads it lazily if it is still
     * empty.
     */
    private static String startUpEvent = "";

    /**
     * 通知开始播放.
     */
    public static void notifyPlay() {
        // PLAYING is set and SEEKING cleared, so a play after a seek lets notifyStartBuffer count
        // stalls again.
        mPlayerState |= PLAYING;
        mPlayerState &= ~SEEKING;
        DmpLog.i(TAG, "notifyCreate firstTime:" + firstFrameTime + " isSqmWorking:" + mSqmIsWorking);
        // Only the first play after notifyCreate records the frame time and fetches the startup
        // event. Later resumes leave both untouched.
        if (firstFrameTime <= 0) {
            firstFrameTime = SystemClock.elapsedRealtime();
            if (mSqmIsWorking) {
                startUpEvent = binder.executeSqm(SqmActionType.ACTION_GET_DATA_STRING, 49, sqmHandle,
                        String.valueOf(0));
            }
        }
        DmpLog.i(TAG, "notifyPlay:" + mPlayerState);
    }

    /**
     * 通知出错.
     */
    public static void notifyError() {
        // Each notification only adds its bit. The bits stay until notifyCreate or notifyRelease
        // replaces the whole state.
        mPlayerState |= ERROR;
        DmpLog.i(TAG, "notifyError:" + mPlayerState);
    }

    /**
     * 通知播放完成.
     */
    public static void notifyComplete() {
        mPlayerState |= COMPLETE;
        DmpLog.i(TAG, "notifyComplete:" + mPlayerState);
    }

    /**
     * 通知Seek状态.
     */
    public static void notifySeek() {
        // While SEEKING is set, notifyStartBuffer ignores buffering; notifyPlay clears the bit.
        mPlayerState |= SEEKING;
        DmpLog.i(TAG, "notifySeek:" + mPlayerState);
    }

    /**
     * 通知停止播放.
     */
    public static void notifyRelease() {
        // Ends playback. The state becomes UN_INIT, so getDownloadBuffer returns 0; the bitrate
        // baseline and the stall list are dropped; and both download baselines restart at zero
        // bytes. Counts pending in bitrateUpTimes and bitrateDownTimes stay until they are read.
        mPlayerState = UN_INIT;
        lastBitrate = 0;
        stallingTrack.clear();
        initDownloadNode(0);
        DmpLog.i(TAG, "notifyRelease:" + mPlayerState);
    }

    /**
     * 通知缓冲开始.
     */
    public static void notifyStartBuffer() {
        DmpLog.i(TAG, "notifyStartBuffer:" + mPlayerState + " mBufferTime:" + bufferStartTime);
        // Seeking不统计
        if (0 == bufferStartTime && (mPlayerState & SEEKING) == 0) {
            bufferStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Switch counts since the last getBitrateProfileTimes read. lastBitrate holds the previous
     * positive bitrate, and 0 means none yet.
     */
    private static int bitrateUpTimes = 0;

    private static int bitrateDownTimes = 0;

    private static int lastBitrate = 0;

    /**
     * 更新码率切换次数.
     * 
     * @param bitrate
     *            码率
     */
    public static void notifyBitrateUpdate(int bitrate) {
        DmpLog.i(TAG, "notifyStartBuffer new bitrate:" + bitrate);
        // A bitrate of zero or less resets all three values, so the next positive bitrate is only
        // a new baseline. Example: 2000, 3000, 3000, 1500 gives one up switch and one down switch;
        // the repeated 3000 counts as neither.
        if (bitrate <= 0) {
            bitrateUpTimes = 0;
            bitrateDownTimes = 0;
            lastBitrate = 0;
            return;
        }

        if (lastBitrate == 0) {
            lastBitrate = bitrate;
            return;
        }

        if (bitrate > lastBitrate) {
            bitrateUpTimes++;
        } else if (bitrate < lastBitrate) {
            bitrateDownTimes++;
        }

        lastBitrate = bitrate;
    }

    /**
     * 获取并清零码率切换次数.
     * 
     * @param bUp
     *            是否统计码率上升次数.
     * @return 统计次数
     */
    private static int getBitrateProfileTimes(boolean bUp) {
        // Read and clear, so each switch reaches exactly one once/cycle getter, which then shares
        // it through the paired counters.
        int times = 0;
        if (bUp) {
            times = bitrateUpTimes;
            bitrateUpTimes = 0;
        } else {
            times = bitrateDownTimes;
            bitrateDownTimes = 0;
        }
        return times;

    }

    /**
     * 通知缓冲结束.
     */
    public static void notifyBufferFinish() {
        long bufferCost = 0;
        DmpLog.i(TAG, "notifyBufferFinish");
        // The first finish after notifyPrepare sets the startup time to now minus the prepare
        // stamp and drops any pending buffer start, so startup buffering never counts as a stall.
        // Later finishes need both a startup time and a buffer start.
        if (0 == startUpTime && mSwitchChannelTime > 0) {
            // first
            startUpTime = SystemClock.elapsedRealtime() - mSwitchChannelTime;
            bufferStartTime = 0;
        } else if (startUpTime > 0 && bufferStartTime > 0) {
            // Example: prepare at 10000 ms, buffer start at 25000 ms and finish at 25600 ms give a
            // cost of 600 ms and an offset of (25000 - 10000) / 1000 = 15 s, so "15,600" is
            // recorded.
            bufferCost = SystemClock.elapsedRealtime() - bufferStartTime;
            // 缓冲时长小于200ms,在界面感知不明显,就过滤该条数据
            if (bufferCost > 200) {
                if (mSqmIsWorking) {
                    DmpLog.i(TAG, "notifyBufferFinish:" + mPlayerState + " bufferedTime:" + bufferCost);
                    long startTime = (bufferStartTime - mSwitchChannelTime) / 1000L;
                    stallingTrack.add(startTime + "," + bufferCost);
                    reportEveryBufferTime(bufferCost);
                    reportFrozenPictureEvent(bufferCost);
                }
            }
            // Cleared even for filtered or unsent stalls, so the next notifyStartBuffer can set a
            // new start.
            bufferStartTime = 0;
        }
    }

    /**
     * 统计卡顿次数
     * 
     * @param bufferTime
     *            卡顿时间
     */
    private static void reportFrozenPictureEvent(long bufferTime) {
        // Adds one only to the cycle stall count. The once count is taken from stallingTrack
        // instead.
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, "reportKartunEvent failed because sqm init failed");
            return;
        }
        mStallingCountCycle++;
    }

    /**
     * 上报播放状态.
     * 
     * @param bitrate
     *            码率
     * @param playTimeSec
     *            播放时长
     * @param playTimeMs
     *            缓冲时长
     */
    public static void notifyPlayStatus(int bitrate, int playTimeSec, int playTimeMs) {
        // The bitrate is divided by 1000 before it is sent, so 2500000 becomes 2500. playTimeMs
        // appears only in the log.
        DmpLog.i(TAG, "playing bitrate is :" + (bitrate / 1000) + ",playTimeSec is:" + playTimeSec + ",bufferingTimeMs is:" + playTimeMs);
        reportBitrateAndPlayTime(bitrate / 1000, playTimeSec);
    }

    /**
     * 上报码率和播放时长
     * 
     * @param iBitrate
     *            码率
     * @param ipalyTimesec
     *            播放时长
     */
    private static void reportBitrateAndPlayTime(int iBitrate, int ipalyTimesec) {
        // The payload is "bitrate,seconds", for example "2500,30".
        if (mSqmIsWorking) {
            binder.executeSqm(SqmActionType.ACTION_SET_PLAYOUT_TIME, 15, sqmHandle,
                    String.valueOf(iBitrate) + "," + String.valueOf(ipalyTimesec));
        }
    }

    /**
     * Takes a JSON object, or with jKey the object under that key, whose keys are bitrates and
     * whose values are counts as text. Each pair goes to ACTION_SET_TS_INFO as "bitrate&_&count"
     * with the given type, so {"2000":"5"} sends "2000&_&5". Only JSONException is caught: a
     * non-numeric key or value throws NumberFormatException after earlier pairs have already been
     * sent.
     */
    private static void setDownloadSqmWithJson(String jSON, String jKey, int type) {
        if (TextUtils.isEmpty(jSON)) {
            DmpLog.i(TAG, "EOP sqm param is null");
            return;
        }
        try {
            DmpLog.i(TAG, "will parse json data is:" + jSON);
            JSONObject object = null;
            if (TextUtils.isEmpty(jKey)) {
                object = new JSONObject(jSON);
            } else {
                object = (JSONObject) new JSONObject(jSON).get(jKey);
            }
            Iterator<?> bitrateKeys = object.keys();
            while (bitrateKeys.hasNext()) {
                DmpLog.i(TAG, "eop ts value is:" + jSON);
                String chunkKey = (String) bitrateKeys.next();
                DmpLog.i(TAG, "eop ts key is:" + chunkKey);
                long count = Long.parseLong(object.getString(chunkKey));
                long bitrate = Long.parseLong(chunkKey);
                binder.executeSqm(SqmActionType.ACTION_SET_TS_INFO, type, sqmHandle, bitrate + "&_&" + count);
                DmpLog.i(TAG, "set eop ts info is:bitrate:" + bitrate + ";number" + count + ";state:" + type);
            }
        } catch (JSONException e) {
            DmpLog.i(TAG, "parse eop ts histrogram failed,because is:" + e.toString());
        }
    }

    /**
     * 解析EOP返回的SQM数据.
     * 
     * 1.解析ChunksReceived， ChunkNonavailable，ChunksAborted， ChunksExpected，将他们设置到SQM 2.从SQM获取各自直方图，
     * 与原数据拼接成新的json
     * 
     * @param sqmJson
     *            SQM 信息
     * @return 合并后信息
     */
    private static String parseAndJointEopSqm(String sqmJson) {
        // Pushes the four chunk tables of the DownloadPlay object to the native side, reads back
        // the four histograms built from them and writes a new JSON text. On a JSON failure it
        // returns null, which getParamThroughSQM turns into -2.
        if (TextUtils.isEmpty(sqmJson)) {
            return null;
        }
        String jointJsonData = null;
        try {
            JSONObject object = new JSONObject(sqmJson).getJSONObject("DownloadPlay");
            // Raw text copy that starts one character before the first "DownloadAborted" and ends
            // two characters before the end of the input. It is placed as it is right after the
            // opening brace of the result, so the input layout decides whether the result is valid
            // JSON.
            String chunkDesString = sqmJson.substring(sqmJson.indexOf("DownloadAborted") - 1, sqmJson.length() - 2);
            DmpLog.i(TAG, "get chilen String is:" + chunkDesString);
            // All four tables are sent before any histogram is read back, so each read reflects
            // the complete upload.
            setDownloadSqmWithJson(object.getString("ChunkNonavailable"), null, 2);
            setDownloadSqmWithJson(object.getString("ChunksAborted"), null, 1);
            setDownloadSqmWithJson(object.getString("ChunksExpected"), null, 3);
            setDownloadSqmWithJson(object.getString("ChunksReceived"), null, 0);
            // Read through getParamThroughSQM as data-string keys.
            String chunkReceiveStr = (String) getParamThroughSQM(SQMGetParam.SQM_OFFLINE_CHUNCK_RECEIVED_HISTOGRAM);
            String chunkNonavailable = (String) getParamThroughSQM(SQMGetParam.SQM_OFFLINE_CHUNCK_NONE_AVAILABLE_HISTOGRAM);
            String chunksAborted = (String) getParamThroughSQM(SQMGetParam.SQM_OFFLINE_CHUNCK_ABORTED_HISTOGRAM);
            String chunksExpected = (String) getParamThroughSQM(SQMGetParam.SQM_OFFLINE_CHUNCK_EXPECTED_HISTOGRAM);
            // The histogram strings are placed between quotes without escaping.
            jointJsonData = "{" + chunkDesString + ",\"ChunkNonavailable\":\"" + chunkNonavailable + "\",\"ChunksAborted\":\""
                    + chunksAborted + "\",\"ChunksExpected\":\"" + chunksExpected + "\",\"ChunksReceived\":\"" + chunkReceiveStr + "\"}";
            DmpLog.i(TAG, "Joint eop sqm data is:" + jointJsonData);
        } catch (JSONException e) {
            DmpLog.i(TAG, "parse json data failed ,because :" + e.toString());
        }
        return jointJsonData;
    }

    /**
     * 获取EPP信息.
     * 
     * @param key
     *            信息key
     * @return 信息值
     */
    public static Object getAgmThroughSQM(SQMGetParam key) {
        // Returns -2 for keys not handled here. Numeric replies are parsed and can throw
        // NumberFormatException.
        Object value = -2;
        String retString = null;
        // Unlike getParamThroughSQM, these queries do not check mSqmIsWorking and pass no SQM
        // handle (222 reads data key 0, chunks received, with handle 0).
        switch (key) {
            // 获取主播放列表文本内容
            case AGM_PLAYLIST_CONTENT:
                retString = binder.executeSqm(SqmActionType.ACTION_GET_PLAYLIST, 0, "", "");
                value = retString;
                break;
            // 获取首个TS URI
            case AGM_FRIST_TS_URI:
                retString = binder.executeSqm(SqmActionType.ACTION_GET_TS_REQUEST_URL, 0, "", "");
                value = retString;
                break;
            // 请求的TS总个数
            case AGM_REQUEST_TS_ALL_NUMBER:
                retString = binder.executeSqm(SqmActionType.ACTION_GET_TS_REQUEST_NUM, 0, "", "");
                value = Integer.parseInt(retString);
                break;
            // 接收到的TS个数
            case AGM_RECEIVED_TS_NUMBER:
                retString = binder.executeSqm(SqmActionType.ACTION_GET_TS_REQUEST_OK_NUM, 0, "0", "0");
                value = Integer.parseInt(retString);
                break;
            // HTTP请求失败的次数
            case AGM_HTTP_REQUEST_FAILED_NUMBER:
                retString = binder.executeSqm(SqmActionType.ACTION_GET_HTTP_REQUEST_FAILED_NUM, 0, "", "");
                value = Integer.parseInt(retString);
                break;
            // 接收到的字节数
            case AGM_RECEIVED_BYTE_NUMBER:
                retString = binder.executeSqm(SqmActionType.ACTION_GET_HTTP_REQUEST_RECEIVED_BYTES, 0, "", "");
                value = Long.parseLong(retString);
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Read and reset. Only reportFrozenPictureEvent raises this count.
     */
    private static int getStallingCountCycle() {
        int value = mStallingCountCycle;
        mStallingCountCycle = 0;
        return value;
    }

    /**
     * Not reset here. The list grows with each reported stall until notifyRelease.
     */
    private static int getStallingCount() {
        return stallingTrack.size();
    }

    /**
     * Once flavour: returns its own pending count plus the native redirect reply (0 when empty),
     * zeroes its own count and credits the reply to the cycle counter. Example: reply 2 with
     * mRedirectTimes 1 returns 3 and raises mRedirectTimesCycle by 2.
     */
    private static int getRedirectTimes() {
        String retString = binder.executeSqm(SqmActionType.ACTION_GET_REDIRECT_NUM, 0, "", "");
    
        int redirectAll = 0;
        if (TextUtils.isEmpty(retString)) {
            redirectAll = 0;
        } else {
            redirectAll = Integer.parseInt(retString);
        }
        int rc = mRedirectTimes + redirectAll;
        
        DmpLog.i(TAG, "mRedirectTimes ==" + mRedirectTimes + ";once==" + redirectAll);
        mRedirectTimes = 0;
        
        mRedirectTimesCycle += redirectAll;
        return rc;
    }

    /**
     * Cycle flavour, the mirror of getRedirectTimes: the reply is added to this result and
     * credited to mRedirectTimes before mRedirectTimesCycle is zeroed.
     */
    private static int getRedirectTimesCycle() {
        String retString = binder.executeSqm(SqmActionType.ACTION_GET_REDIRECT_NUM, 0, "", "");
       
        int redirectAll = 0;
        if (TextUtils.isEmpty(retString)) {
        	redirectAll = 0;
        } else {
            redirectAll = Integer.parseInt(retString);
        }
        int rc = mRedirectTimesCycle + redirectAll;
        
        DmpLog.i(TAG, "mRedirectTimesCycle ==" + mRedirectTimesCycle + ";once==" + redirectAll);
        mRedirectTimes += redirectAll;
        
        mRedirectTimesCycle = 0;

        return rc;
    }

    /**
     * Both play durations are totals from sViewHistogram; the boolean chooses the cycle figure or
     * the once figure.
     */
    private static int getPlayDuration() {
        return sViewHistogram.getTotal(false);
    }

    private static int getPlayDurationCycle() {
        return sViewHistogram.getTotal(true);
    }

    /**
     * Example of the paired scheme: after three down switches a cycle read returns 3 and adds 3 to
     * mProfileSwitchDown. After two more switches a once read returns 3 + 2 = 5 and adds 2 to
     * mProfileSwitchDownCycle, which the next cycle read returns.
     */
    private static int getProfileSwitchDown() {       
        int bitrateDown = getBitrateProfileTimes(false); // 获取码率下降次数并清零
        DmpLog.i(TAG, "mProfileSwitchDown ==" + mProfileSwitchDown + ";once==" + bitrateDown);
        int rc = mProfileSwitchDown + bitrateDown;
        mProfileSwitchDownCycle += bitrateDown;
        mProfileSwitchDown = 0;
        return rc;
    }

    /**
     * Cycle mirror of getProfileSwitchDown: the fresh down switches are added to this result and
     * credited to mProfileSwitchDown.
     */
    private static int getProfileSwitchDownCycle() {
        int bitrateDown = getBitrateProfileTimes(false);
       
        DmpLog.i(TAG, "getProfileSwitchDownCycle == " + mProfileSwitchDownCycle + ";once ==" + bitrateDown);
        
        int rc = mProfileSwitchDownCycle + bitrateDown;
        mProfileSwitchDown += bitrateDown;
        mProfileSwitchDownCycle = 0;
        return rc;
    }

    /**
     * Same scheme for up switches, once flavour.
     */
    private static int getProfileSwitchUp() {       
        int bitrateUp = getBitrateProfileTimes(true);
        DmpLog.i(TAG, "mProfileSwitchUp ==" + mProfileSwitchUp + ";once==" + bitrateUp);
        int rc = mProfileSwitchUp + bitrateUp;
        mProfileSwitchUpCycle += bitrateUp;
        mProfileSwitchUp = 0;
        return rc;
    }

    /**
     * Same scheme for up switches, cycle flavour.
     */
    private static int getProfileSwitchUpCycle() {
        int bitrateUp = getBitrateProfileTimes(true);
        DmpLog.i(TAG, "mProfileSwitchUpCycle ==" + mProfileSwitchUpCycle + ";once==" + bitrateUp);
        int rc = mProfileSwitchUpCycle + bitrateUp;
        mProfileSwitchUp += bitrateUp;
        mProfileSwitchUpCycle = 0;
        return rc;
    }

    /**
     * Two download baselines, each holding bytes and time: one for each speed getter, and each
     * getter moves only its own. initDownloadNode resets both together.
     */
    static DownloadNode downloadNodeCycle = null;

    static DownloadNode downloadNodeOnce = null;

    /**
     * Both nodes get the same byte count and time, so after a reset both getters measure from the
     * same point.
     */
    private static void initDownloadNode(long bytes) {
        long time = SystemClock.elapsedRealtime();
        downloadNodeCycle = new DownloadNode(bytes, time);
        downloadNodeOnce = new DownloadNode(bytes, time);
    }

    /**
     * Speed in kbit/s since the once baseline: bytes times 1000 over elapsed ms gives bytes per
     * second, and times 8 over 1000 gives kbit/s. Example: 250000 bytes in 2000 ms is 125000 B/s,
     * or 1000 kbit/s. A negative native total returns -1, and a total below the baseline restarts
     * both baselines and returns 0.
     */
    private static int getDownloadSpeedAVG() {
        DmpLog.i(TAG, "getDownloadSpeedOnceAVG==");
        
        int avgdownloadSpeed = 0;
        int avgdownloadSpeedbit = 0;
        long dbytes = 0;
       
        long totalbytes = Long.parseLong(binder.executeSqm(SqmActionType.ACTION_GET_HTTP_REQUEST_RECEIVED_BYTES, 0, "", ""));
      
        if (totalbytes < 0) {
            return -1;
        }
       
        if (null == downloadNodeCycle || null == downloadNodeOnce) {
            DmpLog.i(TAG, "getDownloadSpeedOnceAVG== init");
            initDownloadNode(0);
        } else {
            if (totalbytes < downloadNodeOnce.bytes) {
                DmpLog.i(TAG, "getDownloadSpeedOnceAVG== init 1");
                initDownloadNode(0);
            } else {
                long time = SystemClock.elapsedRealtime();
                long dtime = time - downloadNodeOnce.time;
                dbytes = totalbytes - downloadNodeOnce.bytes;

                // With no elapsed time the speed stays 0, but the baseline below still moves to
                // the new reading.
                if (dtime > 0) { // do not include 0 sec
                    avgdownloadSpeed = (int) (((totalbytes - downloadNodeOnce.bytes) * 1000) / dtime);
                }

                downloadNodeOnce.time = time;
                downloadNodeOnce.bytes = totalbytes;
            }
        }
        avgdownloadSpeedbit = avgdownloadSpeed * 8 / 1000;
        // Traffic too small to reach 1 kbit/s still reports 1, so a download that moved bytes
        // never reads as 0.
        if (avgdownloadSpeedbit <= 0 && dbytes > 0) {
            avgdownloadSpeedbit = 1;
        }
        return avgdownloadSpeedbit;
    }

    /**
     * Same calculation against the cycle baseline. A restart triggered here also resets the once
     * baseline.
     */
    private static int getDownloadSpeedCycleAVG() {
        DmpLog.i(TAG, "getDownloadSpeedCycleAVG==");
        
        int avgdownloadSpeed = 0;
        int avgdownloadSpeedbit = 0;
        long dbytes = 0;
        long totalbytes = Long.parseLong(binder.executeSqm(SqmActionType.ACTION_GET_HTTP_REQUEST_RECEIVED_BYTES, 0, "", ""));
       
        if (totalbytes < 0) {
            return -1;
        }
       
        if (null == downloadNodeCycle || null == downloadNodeOnce) {
            DmpLog.i(TAG, "getDownloadSpeedCycleAVG== init");
            initDownloadNode(0);
        } else {
            if (totalbytes < downloadNodeCycle.bytes) {
                DmpLog.i(TAG, "getDownloadSpeedCycleAVG== init1");
                initDownloadNode(0);
            } else {
                long time = SystemClock.elapsedRealtime();
                long dtime = time - downloadNodeCycle.time;
                dbytes = totalbytes - downloadNodeCycle.bytes;

                if (dtime > 0) { // do not include 0 sec
                    avgdownloadSpeed = (int) (((totalbytes - downloadNodeCycle.bytes) * 1000) / dtime);
                }

                downloadNodeCycle.time = time;
                downloadNodeCycle.bytes = totalbytes;
            }
        }
        avgdownloadSpeedbit = avgdownloadSpeed * 8 / 1000;
        if (avgdownloadSpeedbit <= 0 && dbytes > 0) {
            avgdownloadSpeedbit = 1;
        }
        return avgdownloadSpeedbit;
    }

    /**
     * Read and reset the once stall duration. The cycle counter keeps its own total.
     */
    private static int getStallingDuration() {
        int value = mStallingDuration;
        mStallingDuration = 0;
        return value;
    }

    /**
     * Read and reset the cycle stall duration. The once counter keeps its own total.
     */
    private static int getStallingDurationCycle() {
        int value = mStallingDurationCycle;
        mStallingDurationCycle = 0;
        return value;
    }

    /**
     * 卡顿点记录，每条为"起始秒数,卡顿毫秒数"
     */
    private static List<String> stallingTrack = new ArrayList<String>();

    /**
     * 获取播放卡顿列表(最多前20个).
     * 
     * @return 卡顿列表
     */
    private static String getStallingTrack() {
        // Entries "15,600" and "40,1200" give "15,600;40,1200", and an empty list gives "". Only
        // the first twenty entries in the order they were recorded are used.
        String string = "";
        List<String> track = null;
        if (stallingTrack.size() > 20) {
            track = stallingTrack.subList(0, 20);
        } else {
            track = stallingTrack;
        }

        StringBuilder builder = new StringBuilder();
        for (String sting : track) {
            builder.append(sting + ";");
        }

        // Removes the trailing separator.
        if (builder.length() > 1) {
            string = builder.substring(0, builder.length() - 1);
        }
        return string;
    }

    /**
     * Running sum and sample count of positive MOS values, one pair for the once average and one
     * for the cycle average.
     */
    private static Pair<Double, Integer> mosAverage = new Pair<Double, Integer>(0.0, 0);

    private static Pair<Double, Integer> mosAverageCycle = new Pair<Double, Integer>(0.0, 0);

    /**
     * Each call reads one MOS sample and, when it is positive, adds it to both sums. It then
     * returns the requested average and resets only that sum. Example: the cycle pair holds (4.0,
     * 1) and the sample is 3.0, so a cycle read returns 7.0 / 2 = 3.5 and the pair restarts at (0,
     * 0). A non-numeric reply throws NumberFormatException.
     */
    private static double getMosAvg(boolean isCycle) {
        String retString = binder.executeSqm(SqmActionType.ACTION_GET_DATA_STRING, 26, sqmHandle, String.valueOf(0));
        DmpLog.i(TAG, "getMosAvg isCycle:" + isCycle + " value:" + retString);

        if (!TextUtils.isEmpty(retString)) {
            Double mosValue = Double.parseDouble(retString);
            if (mosValue > 0) {
                mosAverage = new Pair<Double, Integer>(mosAverage.first + mosValue, mosAverage.second + 1);
                mosAverageCycle = new Pair<Double, Integer>(mosAverageCycle.first + mosValue, mosAverageCycle.second + 1);
            }

        } else {
            DmpLog.e(TAG, "getMosAvg ACTION_GET_DATA_STRING is NULL!!");
        }
        double average = 0;
        if (isCycle) {
            if (mosAverageCycle.second > 0) {
                average = mosAverageCycle.first / mosAverageCycle.second;
            }
            mosAverageCycle = new Pair<Double, Integer>(0D, 0);
        } else {
            if (mosAverage.second > 0) {
                average = mosAverage.first / mosAverage.second;
            }
            mosAverage = new Pair<Double, Integer>(0D, 0);
        }
        DmpLog.i(TAG, "getMosAvg isCycle:" + isCycle + " ret:" + average);
        return average;
    }

    // 未初始化
    private static int PLAY_RESULT_NOT_INITED = 0;

    // 启动中
    private static int PLAY_RESULT_INPLAY = 1;

    // 启动失败(启动中故障时，需要置位为启动失败)
    private static int PLAY_RESULT_FAIL_START = 2;

    // 启动后故障(启动成功后的故障)
    private static int PLAY_RESULT_ERROR_INPLAY = 3;

    // 播放结束
    private static int PLAY_RESULT_SUCCEED_END = 4;

    /**
     * Maps the state bits to a play result, checking ERROR first, then COMPLETE, then PLAYING.
     * Examples: INIT|PLAYING|ERROR = 7 gives 3, INIT|ERROR = 5 gives 2, INIT|PLAYING = 3 gives 4,
     * and INIT alone gives 0.
     */
    private static int getResult(boolean isCycle) {
        DmpLog.i(TAG, "getResult mPlayerState==" + mPlayerState);
        int value = PLAY_RESULT_INPLAY;
        if ((mPlayerState & ERROR) != 0) {
            if ((mPlayerState & PLAYING) != 0) {
                value = PLAY_RESULT_ERROR_INPLAY;
            } else {
                value = PLAY_RESULT_FAIL_START;
            }
        } else if ((mPlayerState & COMPLETE) != 0) {
            value = PLAY_RESULT_SUCCEED_END;
        } else if ((mPlayerState & PLAYING) != 0) {
            value = PLAY_RESULT_SUCCEED_END;
        } else {
            value = PLAY_RESULT_NOT_INITED;
        }
        DmpLog.i(TAG, "value is:" + value + " status:" + mPlayerState);
        return value;
    }

    /**
     * 注册UvMos服务
     * 
     * @param mediaInfoJson
     *            媒体信息
     * @return 服务句柄
     */
    public static long registerUvMos(String mediaInfoJson) {
        // Returns 0 when not working. Otherwise it returns the reply parsed as a long service
        // handle, which is later passed to calcSegment and unregisterUvMos. The media JSON goes in
        // the argument position that other calls use for the session handle.
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return 0;
        }
        String retString = binder.executeSqm(SqmActionType.ACTION_UVMOS_REGISTER, 0, mediaInfoJson, "");
        DmpLog.i(TAG, "media_info_jstr ==" + mediaInfoJson + " retString:" + retString);
        return Long.parseLong(retString);
    }

    /**
     * 注销UvMos服务
     * 
     * @param service
     *            服务句柄
     */
    public static void unregisterUvMos(long service) {
        // The service handle is sent as decimal text in the third argument.
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return;
        }
        String retString = binder.executeSqm(SqmActionType.ACTION_UVMOS_UNREGISTER, 0, String.valueOf(service), "");
        DmpLog.i(TAG, "uvmos_service ==" + service + " retString:" + retString);
    }

    /**
     * 计算UvMos分段结果
     * 
     * @param service
     *            服务句柄
     * @param segmentInfoJson
     *            分段信息
     * @return 计算结果
     */
    public static String calcSegment(long service, String segmentInfoJson) {
        // Returns an empty string when not working. Otherwise it returns the native result text
        // unchanged.
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return "";
        }
        String result = binder.executeSqm(SqmActionType.ACTION_UVMOS_CALC_SEGMENT, 0, Long.toString(service), segmentInfoJson);
        DmpLog.i(TAG, "uvmos_result:" + result);
        return result;
    }

    /**
     * 计算UvMos网络规划结果
     * 
     * @param mediaInfoJson
     *            媒体信息
     * @param statisticsInfoJson
     *            统计信息
     * @return 计算结果
     */
    public static String calcNetworkPlan(String mediaInfoJson, String statisticsInfoJson) {
        // Returns an empty string when not working. Otherwise both JSON texts go to the native
        // side and its result is returned as it comes.
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return "";
        }
        String result = binder.executeSqm(SqmActionType.ACTION_UVMOS_CALC_NETWORK_PLAN, 0, mediaInfoJson, statisticsInfoJson);
        DmpLog.i(TAG, "media_info_jstr ==" + mediaInfoJson + "uvmos_statistics_info_jstr ==" + statisticsInfoJson + " uvmos_result:" + result);
        return result;
    }

    /**
     * 重置STUN
     */
    public static void resetStun() {
        // Sends the reset with the session handle, and only while the session is working.
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return;
        } else {
            binder.executeSqm(SqmActionType.ACTION_RESET_STUN, 0, sqmHandle, "");
            DmpLog.i(TAG, "resetStun");
        }
    }

    /**
     * 获取质量记录
     * 
     * @param isCycle
     *            是否cycle
     * @return 质量记录(json数据)
     */
    public static String getQualityHistogram(boolean isCycle) {
        // Histogram getters return an empty string when not working. Otherwise they return the
        // text from the matching Histogram for the cycle or once figure.
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return "";
        } else {
            return sQualityHistogram.getHistogram(isCycle);
        }
    }

    /**
     * 获取流畅性记录
     * 
     * @param isCycle
     *            是否cycle
     * @return 流畅性记录(json数据)
     */
    public static String getViewHistogram(boolean isCycle) {
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return "";
        } else {
            return sViewHistogram.getHistogram(isCycle);
        }
    }

    /**
     * 获取交互性记录
     * 
     * @param isCycle
     *            是否cycle
     * @return 交互性记录(json数据)
     */
    public static String getInteractionHistogram(boolean isCycle) {
        if (!mSqmIsWorking) {
            DmpLog.i(TAG, " load EPP.so failed or The registration function sqmInit() does not call sqm");
            return "";
        } else {
            return sInteractionHistogram.getHistogram(isCycle);
        }
    }
}
