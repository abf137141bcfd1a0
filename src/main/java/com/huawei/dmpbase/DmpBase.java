/*
 * Wraps a native base library behind static methods: the class initializer loads two shared
 * libraries, and open() prepares device identifiers, a license and the native side once per
 * process. open() fills static fields for the Wi-Fi MAC, device UID and VMX UID, caching the MAC
 * and VMX UID in private shared preferences so later launches reuse them, and sets isOpened only
 * after the native constructor returns 0. Nearly every other public method checks isOpened first,
 * forwarding to a native call when open and otherwise logging an error and returning a fixed
 * fallback such as DMP_ERR, 0, null or the caller's default. Most public methods are static
 * synchronized, so they share the class lock with open().
 */
package com.huawei.dmpbase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.clientplayer.ClientBinder;
import com.huawei.remoteplayer.RemoteParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * DMP基础库
 **/
public class DmpBase {

    //DMP日志的TAG
    final private static String TAG = "DmpBase";
    /**
     * Library names passed to System.loadLibrary; LIBDMPBASE also names the shared preferences
     * file that caches the identifiers.
     */
    final private static String LIBSTLBASE = "c++_shared";
    final private static String LIBDMPBASE = "dmpbase";
    /**
     * Preference keys under which open() caches the MAC and VMX UID, so each is computed only
     * while its key is absent.
     */
    final private static String DMP_WIFI_MAC = "dmp_wifi_mac";
    final private static String DMP_VMX_UID = "dmp_vmx_uid";

    /**
     * Result codes returned by open() and many wrappers; other fallbacks derive from them, e.g.
     * setLicense returns DMP_ERR - 1, which is -2.
     */
    public final static int DMP_OK = 0;
    public final static int DMP_ERR = -1;

    /**
     * Process-wide state written by open(); while isOpened is false the identifier getters return
     * null instead of these fields.
     */
    private static Context context = null;
    private static String wifi_mac = null;
    private static String dev_uid = null;
    private static String vmx_uid = null;
    /**
     * Native uptime captured right after isOpened becomes true; it stays 0 until then, and
     * getInitialTime() returns it as is.
     */
    private static long initial_uptime = 0;
    // 是否已打开DmpBase
    private static boolean isOpened = false;

    /**
     * 载入DMP基础功能库
     **/
    static {
        // Runs once when the class is first used: the shared C++ runtime is loaded before the base
        // library, then the version is read through a native call that has no isOpened guard, so
        // it works before open(). A failed load throws UnsatisfiedLinkError out of class
        // initialization.
        Log.i(TAG, "DmpBase begin load static code.");
        System.loadLibrary(LIBSTLBASE);
        System.loadLibrary(LIBDMPBASE);
        Log.i(TAG, "Succeed to load library " + DmpBase.getDmpBaseVer());
        isOpened = false;
    }

    /**
     * Reads the flag without the class lock; it is true only after a successful open(), and no
     * shown method resets it.
     */
    public static boolean isLibSuccess(){
        return isOpened;
    }

    /**
     * 打开DMP基础功能. 在应用APP启动时(Application.onCreate()内)调用, 传入应用APP的Application Context
     *
     * @param context
     * @return 成功0，失败小于0
     **/
    public static synchronized int open(Context context, int playerLogLevel, String playerLogPath) {
        // A repeat call returns DMP_OK at once, without touching state or applying the new log
        // arguments. A failed native construct leaves isOpened false, so the next call reruns
        // every step, while fields already set keep their values until overwritten.
        Log.i(TAG, "begin DmpBase.Open() ");

        if (isOpened) {
            Log.i(TAG, "DmpBase.Open() already called.");
            return DMP_OK;
        }

        DmpBase.context = context;

        // Replaces the default uncaught-exception handler for every thread of the process with one
        // bound to this context.
        Thread.setDefaultUncaughtExceptionHandler(new DmpExceptionHandler(context));

        // MAC resolution order: cached preference, WifiManager, the matching network interface,
        // then an address built from ANDROID_ID or build hashes; whatever is chosen is stored so
        // later launches skip the lookups.
        wifi_mac = DmpBase.readSystemSettings(context, DMP_WIFI_MAC);
        if (null == wifi_mac) {
            wifi_mac = loadWifiMacFromManager(context);
            // A null result or the exact string 02:00:00:00:00:00 is treated as unusable and falls
            // through to the interface lookup.
            if (null == wifi_mac || wifi_mac.equals("02:00:00:00:00:00")) {
                wifi_mac = loadWifiMacFromNetworkInterface(context);
            }
            // A still-null address, or one starting with 00:90:4c, is replaced by a pseudo
            // address; createPseudoWifiMac always returns a string, so wifi_mac is non-null when
            // it is cached.
            if (null == wifi_mac || wifi_mac.startsWith("00:90:4c")) {
                wifi_mac = createPseudoWifiMac(context);
            }
            writeSystemSettings(context, DMP_WIFI_MAC, wifi_mac);
        }
        // The device UID is derived natively from the MAC on every open() and is not cached, so it
        // follows whatever wifi_mac ended up as.
        dev_uid = DmpBase.nativeGetDevUid(wifi_mac);
        // The VMX UID is generated natively only when no cached value exists, then persisted for
        // later launches.
        vmx_uid = DmpBase.readSystemSettings(context, DMP_VMX_UID);
        if (null == vmx_uid) {
            vmx_uid = DmpBase.nativeGetVmxUid();
            writeSystemSettings(context, DMP_VMX_UID, vmx_uid);
        }

        // 读取license控制文件，但不对文件内容进行分析
        byte[] buf = new byte[1024];
        // The license asset is read in 1024-byte chunks into a byte stream and decoded as UTF-8;
        // its content is handed to native without any parsing here.
        InputStream fin = null;
        ByteArrayOutputStream bos = null;
        String license = null;
        int r_len;
        try {
            bos = new ByteArrayOutputStream();
            fin = context.getAssets().open("dmp_player.lic");
            while ((r_len = fin.read(buf)) > 0) {
                bos.write(buf, 0, r_len);
            }
            // Reached only after the whole asset is read; any IOException, whether from a missing
            // asset or a failed read, leaves license null.
            license = bos.toString("UTF-8");
        } catch (java.io.IOException e) {
            // 缺少license文件时在下方记录警告
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing one does not
            // skip closing the other.
            if (bos != null) {
                try {
                    bos.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing license only logs a warning; open() continues and can still succeed.
        if (null == license) {
            Log.w(TAG, "The license file for DMP Player (dmp_player.lic) is missing!");
        } else {
            Log.i(TAG, "The license for DMP Player is loaded");
            DmpBase.nativeSetLicense(license);
        }

        // 调用内部初始化函数
        if (0 != DmpBase.nativeOnConstruct()) {
            // Any non-zero native result aborts open() before isOpened is set, so every guarded
            // method keeps taking its fallback path.
            Log.e(TAG, "DMP native construct failed!");
            return DMP_ERR;
        }

        // Set before getUpTime() because that method returns 0 while isOpened is false; swapping
        // the two lines would record 0 as the initial uptime.
        isOpened = true;
        initial_uptime = DmpBase.getUpTime();
        // The process name selects per-process setup: a name with no colon takes the main-process
        // branch, a name containing :player takes the player branch, and other colon-suffixed
        // processes take neither. An unmatched pid yields an empty string, which also takes the
        // main-process branch.
        String processName = getCurProcessName(context);
        Log.i(TAG, "processName:" + processName);
        if ( !processName.contains(":") ) { /** 主进程 **/
            // The main process stops the debug agent and obtains the ClientBinder instance with
            // this context.
            DmpBase.nativeStopDebugAgent();
            ClientBinder.getInstance(context);
        }else if(processName.contains(":player")){
            // In the player process a level of 10 switches both file and logcat logging off; any
            // other value opens both at that level, with playerLogPath as the file log directory.
            if (playerLogLevel == 10) {
                closeLocalFileLog();
                closeLogCatLog();
            } else {
                openLocalFileLog(playerLogPath, playerLogLevel);
                openLogCatLog(playerLogLevel);
            }
        }
        Log.i(TAG, "end DmpBase.Open(): ");
        return DMP_OK;
    }

    /**
     * Returns the uptime recorded at the end of a successful open(), or 0 before then; it takes no
     * lock and does no isOpened check.
     */
    public static long getInitialTime() {
        return initial_uptime;
    }

    /**
     * Searches the running app processes linearly for this pid; returns an empty string, not null,
     * when none matches.
     */
    private static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";

    }

    /**
     * 关闭DmpBase
     **/
    public static synchronized void close() {
        // Only logs: isOpened stays true and nativeOnDestruct is not called here, so every guarded
        // method keeps forwarding to native after close().
        Log.i(TAG, "DmpBase.Close()");
    }

    /**
     * 打开本地文件日志功能
     *
     * @param dir_path 本地保存路径
     * @param level    过滤级别
     */
    public static void openLocalFileLog(String dir_path, int level) {
        // Not synchronized, unlike most wrappers; before open() it only logs an error and returns.
        if (isOpened) {
            DmpBase.nativeOpenLocalFileLog(dir_path, level);
            Log.d(TAG, "DmpBase.openLocalFileLog(" + dir_path + " , " + level + ")");
        } else {
            Log.e(TAG, "Call DmpBase.Open(this) at Application.onCreate() first!");
        }
    }

    /**
     * 更改本地文件日志的过滤级别
     *
     * @param level 本地文件日志的过滤级别
     */
    public static void setLocalFileLogLevel(int level) {
        if (isOpened) {
            DmpBase.nativeSetLocalFileLogLevel(level);
            Log.d(TAG, "DmpBase.SetLocalFileLogLevel(" + level + ")");
        } else {
            Log.e(TAG, "Call DmpBase.Open(this) at Application.onCreate() first!");
        }
    }

    /**
     * 通过ClientBinder通知 DMP 切换日志设置
     * @param level 日志级别
     * @param dir_path 日志保存路径
     */
    public static void switchDmpLog(int level,String dir_path){
        // Builds a two-element argument with the directory at index 0 and the level as decimal
        // text at index 1, e.g. level 3 and /sdcard/log give {"/sdcard/log", "3"}, and sends it as
        // command 1101. There is no isOpened check, and a null context is passed to
        // ClientBinder.getInstance.
        RemoteParameter remoteParameter = null;
        String[] param = new String[2];
        param[0] = dir_path;
        param[1] = String.valueOf(level);
        remoteParameter = new RemoteParameter(param);
        ClientBinder.getInstance(null).executeDmp(1101, remoteParameter);
    }

    /**
     * Unlike closeLogCatLog, it writes no debug line on success.
     */
    public static void closeLocalFileLog() {
        if (isOpened) {
            DmpBase.nativeCloseLocalFileLog();
        } else {
            Log.e(TAG, "Call DmpBase.Open(this) at Application.onCreate() first!");
        }
    }

    /**
     * 打开系统LogCat日志功能
     * 内部将日志镜像到系统logcat终端
     *
     * @param level 过滤级别
     */
    public static void openLogCatLog(int level) {
        if (isOpened) {
            DmpBase.nativeOpenLogCatLog(level);
            Log.d(TAG, "DmpBase.openLogCatLog(" + level + ")");
        } else {
            Log.e(TAG, "Call DmpBase.Open(this) at Application.onCreate() first!");
        }
    }

    /**
     * 更改系统日志功能的过滤级别
     *
     * @param level 系统日志功能的过滤级别
     */
    public static void setLogCatLogLevel(int level) {
        if (isOpened) {
            DmpBase.nativeSetLogCatLogLevel(level);
            Log.d(TAG, "DmpBase.setLogCatLogLevel(" + level + ")");
        } else {
            Log.e(TAG, "Call DmpBase.Open(this) at Application.onCreate() first!");
        }
    }

    public static void closeLogCatLog() {
        if (isOpened) {
            DmpBase.nativeCloseLogCatLog();
            Log.d(TAG, "DmpBase.closeLogCatLog");
        } else {
            Log.e(TAG, "Call DmpBase.Open(this) at Application.onCreate() first!");
        }
    }

    /**
     * 将指定日志信息写入DMP日志
     * 未打开DmpBase时以 level + 3 作为优先级输出到logcat
     *
     * @param level   日志级别
     * @param tag     日志TAG
     * @param file    源文件名
     * @param line    文件行号
     * @param message 日志文本
     */
    public static synchronized void writeRawLog(int level, String tag, String file, int line, String message) {
        // Before open(), the DMP level is shifted by 3 to a logcat priority, e.g. level 1 becomes
        // 4, which is Log.INFO; file and line are dropped on that path.
        if (isOpened) {
            DmpBase.nativeWriteLog(level, tag, file, line, message);
        } else {
            Log.println(level + 3, tag, message);
        }
    }

    /**
     * 将指定日志信息写入DMP日志, 源文件名和行号取自调用方
     * 未打开DmpBase时以 level + 3 作为优先级输出到logcat
     *
     * @param level   日志级别
     * @param tag     日志TAG
     * @param message 日志文本
     */
    public static synchronized void writeLog(int level, String tag, String message) {
        if (isOpened) {
            // The frame at index 4 is taken as the source position; that index counts the frames
            // of the stack walk itself and of this method, so placing a helper between the caller
            // and writeLog shifts the reported file and line.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            StackTraceElement traceElement = stack[4];
            DmpBase.nativeWriteLog(level, tag, traceElement.getFileName(), traceElement.getLineNumber(), message);
        } else {
            Log.println(level + 3, tag, message);
        }
    }

    /**
     * 打开应用APP调试功能
     *
     * @param app_name 本地APP的唯一名称
     **/
    public static synchronized int startDebugAgent(String app_name) {
        // Starts at DMP_ERR so the not-open path returns -1 without any native call.
        int ret = DMP_ERR;
        if (isOpened) {
            ret = DmpBase.nativeStartDebugAgent(app_name);
        } else {
            Log.e(TAG, "StartDebugAgent fail. Should Call DmpBase.Open(this) before !");
        }
        return ret;
    }

    /**
     * 关闭应用APP调试功能
     **/
    public static synchronized void stopDebugAgent() {
        if (isOpened) {
            DmpBase.nativeStopDebugAgent();
        } else {
            Log.e(TAG, "StopDebugAgent fail ");
        }
    }

    /**
     * 获得基础库版本号
     *
     * @return 基础库版本号
     **/
    public static synchronized String getDmpBaseVer() {
        return DmpBase.nativeGetDmpBaseVer();
    }

    /**
     * 获得DMP框架分配的DEVUID
     * 
     * @return DEV UID
     */
    public static synchronized String getDevUid() {
        if (isOpened) {
            return dev_uid;
        } else {
            Log.e(TAG, "GetDevUid fail.Should Call DmpBase.Open(this) before !");
            return null;
        }
    }

    /**
     * 获得VMX UID
     * 
     * @return VMX UID
     */
    public static synchronized String getVmxUid() {
        if (isOpened) {
            return vmx_uid;
        } else {
            Log.e(TAG, "getVmxUid fail.Should Call DmpBase.Open(this) before !");
            return null;
        }
    }

    /**
     * 获得设备的MAC地址
     * 
     * @return MAC地址字符串
     **/
    public static synchronized String getWifiMac() {
        if (isOpened) {
            return wifi_mac;
        } else {
            Log.e(TAG, "getWifiMac fail.Should Call DmpBase.Open(this) before !");
            return null;
        }
    }

    /**
     * 获得手机Root状态
     * 
     * @return true:已拿到系统root权限, false:尚未拿到权限
     */
    public static synchronized boolean isRooted() {
        if (isOpened) {
            return DmpBase.nativeIsRooted();
        } else {
            Log.e(TAG, "isRooted fail.Should Call DmpBase.Open(this) before !");
            return false;
        }
    }

    /**
     * 检查是否处于被调试状态
     * 
     * @return true:处于被调试状态; false:处于通常状态
     */
    public static synchronized boolean isUnderDebug() {
        // An attached Java debugger is checked first and reports true even before open(); only
        // otherwise does the native check run, and that needs isOpened.
        if (Debug.isDebuggerConnected()) {
            return true;
        } else if (isOpened) {
            return DmpBase.nativeIsUnderDebug();
        } else {
            Log.e(TAG, "IsUnderDebug fail.Should Call DmpBase.Open(this) before !");
            return false;
        }
    }

    /**
     * 启动事件跟踪
     * 
     * @param context_name 事件的名称
     * @return 函数调用的结果代码
     */
    public static synchronized int startEventTrace(String context_name) {
        // Before open(), each of the three event-trace calls returns DMP_ERR without reaching
        // native.
        if (isOpened) {
            return DmpBase.nativeStartEventTrace(context_name);
        } else {
            Log.e(TAG, "startEventTrace fail.Should Call DmpBase.Open(this) before !");
            return DMP_ERR;
        }
    }

    /**
     * 写事件跟踪内容
     * 
     * @param context_name 事件的名称
     * @param message 事件内容
     * @return 函数调用的结果代码
     */
    public static synchronized int writeEventTrace(String context_name, String message) {
        if (isOpened) {
            return DmpBase.nativeWriteEventTrace(context_name, message);
        } else {
            Log.e(TAG, "writeDiagTrace fail.Should Call DmpBase.Open(this) before !");
            return DMP_ERR;
        }
    }

    /**
     * 停止事件跟踪
     * 
     * @param context_name 事件名称
     * @return 函数调用的结果代码
     */
    public static synchronized int stopEventTrace(String context_name) {
        if (isOpened) {
            return DmpBase.nativeStopEventTrace(context_name);
        } else {
            Log.e(TAG, "StopDiagTrace fail.Should Call DmpBase.Open(this) before ");
            return DMP_ERR;
        }
    }

    /**
     * 提交黑匣子后台任务
     * @param filter 传给黑匣子任务的字符串数组
     */
    public static synchronized void blackBoxSubmit(String[] filter) {
        if (isOpened) {
            DmpBase.nativeBlackBoxSubmit(filter);
        } else {
            Log.e(TAG, "blackBoxSubmit fail.Should Call DmpBase.Open(this) before !");
        }
    }

    /**
     * 创建技术支持文件
     * @param file 全路径的创建文件名称
     * @return 底层调用结果, 未打开DmpBase时返回-2
     */
    public static synchronized int createTechSupportFile(String file) {
        if (isOpened) {
            return DmpBase.nativeCreateTechSupportFile(file);
        } else {
            Log.e(TAG, "createTechSupportFile fail.Should Call DmpBase.Open(this) before ");
            // Returns -2 rather than DMP_ERR when not open, the same value setLicense uses for
            // that case.
            return -2;
        }
    }

    /**
     * 从APK中加载指定动态链接库
     * @param libname 动态库的名称,例如"libdmpbase.so" 请填写"dmpbase"
     */
    public static synchronized void loadLibrary(String libname) {
        // Has no isOpened guard: the native lookup maps the short name to the string then given to
        // System.loadLibrary, and a null result throws before anything is loaded.
        String library_path = DmpBase.nativeFindLibrary(libname);
        if (library_path == null) {
            throw new UnsatisfiedLinkError("Couldn't load " + libname + ": Integration check failed");
        }
        System.loadLibrary(library_path);

        // The library is already loaded when the native handshake runs, so a non-zero result
        // throws UnsatisfiedLinkError while the library stays in the process.
        if (0 != DmpBase.nativeCheckLibrary(library_path)) {
            throw new UnsatisfiedLinkError("Couldn't load " + libname + ": Hand shake failed");
        }
    }

    /**
     * 获取运行时间
     * @return 运行时间, 未打开DmpBase时为0
     */
    public static synchronized long getUpTime() {
        if (isOpened) {
            return DmpBase.nativeGetUpTime();
        } else {
            Log.e(TAG, "getUpTime fail.Should Call DmpBase.Open(this) before");
            return 0;
        }
    }

    /**
     * 获取系统崩溃ID列表
     * @return ID列表
     */
    public static synchronized String[] getCrashList() {
        if (isOpened) {
            return DmpBase.nativeGetCrashList();
        } else {
            Log.e(TAG, "getCrashList fail.Should Call DmpBase.Open(this) before");
            // Returns an empty array, not null, on the not-open path.
            return new String[0];
        }
    }

    /**
     * 根据系统崩溃ID获取崩溃发生时间
     * @return 崩溃发生时间, 未打开DmpBase时为0
     */
    public static synchronized long getCrashTime(String id) {
        if (isOpened) {
            return DmpBase.nativeGetCrashTime(id);
        } else {
            Log.e(TAG, "getCrashTime fail.Should Call DmpBase.Open(this) before");
            return 0;
        }
    }

    /**
     * 根据系统崩溃ID获取崩溃原因
     * @param id 崩溃ID
     * @return 崩溃原因
     */
    public static synchronized String getCrashCause(String id) {
        if (isOpened) {
            return DmpBase.nativeGetCrashCause(id);
        } else {
            Log.e(TAG, "getCrashCause fail.Should Call DmpBase.Open(this) before");
            return null;
        }
    }

    /**
     * 根据系统崩溃ID获取崩溃时系统启动时间
     * @param id 崩溃ID
     * @return 系统启动时间
     */
    public static synchronized long getCrashBootTime(String id) {
        if (isOpened) {
            return DmpBase.nativeGetCrashBootTime(id);
        } else {
            Log.e(TAG, "getCrashBootTime fail.Should Call DmpBase.Open(this) before");
            return 0;
        }
    }

    /**
     * 根据系统崩溃ID获取崩溃报告内容
     * @param id 崩溃ID
     * @return 崩溃报告内容
     */
    public static synchronized String getCrashReport(String id) {
        if (isOpened) {
            return DmpBase.nativeGetCrashReport(id);
        } else {
            Log.e(TAG, "getCrashReport fail.Should Call DmpBase.Open(this) before");
            return null;
        }
    }

    /**
     * 获取黑匣子异步运行任务数量
     * @return 黑匣子异步任务数量
     */
    public static synchronized int getBlackBoxTaskNum() {
        if (isOpened) {
            return DmpBase.nativeGetBlackBoxTaskNum();
        } else {
            Log.e(TAG, "getBlackBoxTaskNum fail.Should Call DmpBase.Open(this) before");
            return 0;
        }
    }

    /**
     * 获取总内存
     * @return 总内存
     */
    public static synchronized int getTotalMemory() {
        // The fallback return sits after the if here, but the result before open() is still 0, as
        // in the memory and CPU getters that follow.
        if (isOpened) {
            return DmpBase.nativeGetTotalMemory();
        } else {
            Log.e(TAG, "getTotalMemory fail.Should Call DmpBase.Open(this) before");
        }
        return 0;
    }

    /**
     * 获取当前可分配内存
     * @return 可分配内存
     */
    public static synchronized int getFreeMemory() {
        if (isOpened) {
            return DmpBase.nativeGetFreeMemory();
        } else {
            Log.e(TAG, "getFreeMemory fail.Should Call DmpBase.Open(this) before");
        }
        return 0;
    }

    /**
     * 获取APP常驻内存
     * @return APP常驻内存
     */
    public static synchronized int getAppResidentMemory() {
        if (isOpened) {
            return DmpBase.nativeGetAppResidentMemory();
        } else {
            Log.e(TAG, "getAppResidentMemory fail.Should Call DmpBase.Open(this) before");
        }
        return 0;
    }

    /**
     * 获取APP虚拟内存
     * @return APP虚拟内存
     */
    public static synchronized int getAppVirtualMemory() {
        if (isOpened) {
            return DmpBase.nativeGetAppVirtualMemory();
        } else {
            Log.e(TAG, "getAppVirtualMemory fail.Should Call DmpBase.Open(this) before");
        }
        return 0;
    }

    /**
     * 获取CPU占用率
     * @return CPU占用率
     */
    public static synchronized int getCpuUsage() {
        if (isOpened) {
            return DmpBase.nativeGetCpuUsage();
        } else {
            Log.e(TAG, "getCpuUsage fail.Should Call DmpBase.Open(this) before");
        }
        return 0;
    }

    protected static String readSystemSettings(Context context, String key) {
        // Mode 0 is Context.MODE_PRIVATE; all identifier caching goes to the preferences file
        // named by LIBDMPBASE.
        SharedPreferences settings = context.getSharedPreferences(LIBDMPBASE, 0);
        // Returns null for an absent key, which open() treats as not yet cached.
        return settings.getString(key, null);
    }

    protected static void writeSystemSettings(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(LIBDMPBASE, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }

    protected static String createPseudoWifiMac(Context context) {
        StringBuilder strbuf = new StringBuilder();
        // With ANDROID_ID present, its first twelve characters are paired into six colon-separated
        // groups, e.g. 0123456789abcdef gives 01:23:45:67:89:ab after the trailing colon is
        // removed.
        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null != androidid) {
            for (byte i = 0; i < 6; ++i) {
                strbuf.append(androidid.charAt(i * 2)).append(androidid.charAt(i * 2 + 1)).append(":");
            }
            strbuf.deleteCharAt(strbuf.length() - 1);
        } else {
            // Without ANDROID_ID, the hash of Build.TAGS supplies four bytes, most significant
            // first, and the hash of Build.SERIAL its top two, e.g. a TAGS hash of 0x12345678
            // yields the prefix 12:34:56:78: ; the last format has no colon, so no trimming is
            // needed.
            int hashcode;
            hashcode = Build.TAGS.hashCode();
            strbuf.append(String.format("%02x:", (hashcode >> 24) & 0xFF));
            strbuf.append(String.format("%02x:", (hashcode >> 16) & 0xFF));
            strbuf.append(String.format("%02x:", (hashcode >> 8) & 0xFF));
            strbuf.append(String.format("%02x:", (hashcode >> 0) & 0xFF));
            hashcode = Build.SERIAL.hashCode();
            strbuf.append(String.format("%02x:", (hashcode >> 24) & 0xFF));
            strbuf.append(String.format("%02x", (hashcode >> 16) & 0xFF));
        }
        return strbuf.toString();
    }

    /**
     * Formats the hardware address of the interface whose name equals the native Wi-Fi interface
     * name; returns null if enumeration fails, the address read throws, or no matching interface
     * has a non-empty address.
     */
    protected static String loadWifiMacFromNetworkInterface(Context context) {
        String retMac = null;
        Enumeration<NetworkInterface> enum_ni;
        try {
            // 使用JAVA系统API方式获取网卡接口
            enum_ni = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return null;
        }
        String ifname = DmpBase.nativeGetWifiName();
        while (enum_ni.hasMoreElements()) {
            NetworkInterface ni = enum_ni.nextElement();
            // Interfaces with other names are skipped; a matching interface with a null or empty
            // address is skipped too, and the loop continues.
            if (!ni.getName().equals(ifname)) {
                continue;
            }
            byte[] hw_addr;
            try {
                hw_addr = ni.getHardwareAddress();
            } catch (SocketException e) {
                return null;
            }
            if (hw_addr == null || hw_addr.length == 0) {
                continue;
            }
            StringBuilder strbuf = new StringBuilder();
            for (byte b : hw_addr) {
                // Each byte prints as two hex digits; Formatter renders a negative byte as its
                // unsigned value, e.g. (byte)0xAB gives ab rather than a sign-extended int.
                strbuf.append(String.format("%02x:", b));
            }
            if (strbuf.length() > 0) {
                strbuf.deleteCharAt(strbuf.length() - 1);
            }
            retMac = strbuf.toString();
            break;
        }
        return retMac;
    }

    /**
     * Returns null when reading or changing Wi-Fi state throws; otherwise returns whatever was
     * read, which may still be null or empty.
     */
    protected static String loadWifiMacFromManager(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String retMac;
        try {
            // 根据系统API获取无线局域网Mac地址
            retMac = manager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.w(TAG, "Failed to get wifi state, \"android.permission.ACCESS_WIFI_STATE\" maybe missing!");
            return null;
        }
        // 如果成功获取Mac地址字符串，则直接返回地址
        if (!TextUtils.isEmpty(retMac)) {
            return retMac;
        }

        // wifi未打开时临时打开wifi以读取mac地址
        if (!manager.isWifiEnabled()) {
            try {
                manager.setWifiEnabled(true);
            } catch (Exception e) {
                Log.w(TAG, "Failed to change wifi state, \"android.permission.CHANGE_WIFI_STATE\" maybe missing!");
                return null;
            }
            int loop;
            for (loop = 0; loop < 1000; ++loop) {
                retMac = manager.getConnectionInfo().getMacAddress();
                if (!TextUtils.isEmpty(retMac)) {
                    break;
                } else {
                    try {
                        // 让出时间片，准备下一次mac读取
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt is printed and polling continues; the thread's interrupt
                        // status is not restored.
                        e.printStackTrace();
                    }
                }
            }
            // 关闭无线局域网
            manager.setWifiEnabled(false);
        }
        return retMac;
    }

    /* native函数声明 */

    //构造和析构
    protected static native int nativeOnConstruct();

    protected static native void nativeOnDestruct();

    //日志接口
    protected static native void nativeWriteLog(int lvl, String tag, String file, int line, String message);

    //调试接口
    protected static native int nativeStartDebugAgent(String app_name);

    protected static native void nativeStopDebugAgent();

    //日志控制
    protected static native void nativeOpenLocalFileLog(String dir_path, int lvl);

    protected static native void nativeSetLocalFileLogLevel(int lvl);

    protected static native void nativeCloseLocalFileLog();

    protected static native void nativeOpenLogCatLog(int lvl);

    protected static native void nativeSetLogCatLogLevel(int lvl);

    protected static native void nativeCloseLogCatLog();

    //基础库版本号
    protected static native String nativeGetDmpBaseVer();

    //根据Wifi Mac 地址获取设备UID
    protected static native String nativeGetDevUid(String wifi_mac);

    //崩溃信息接口
    protected static native void nativeWriteCrashLog(String crash_log);

    //获取手机Root状态
    protected static native boolean nativeIsRooted();

    //判断是否被调试
    protected static native boolean nativeIsUnderDebug();

    //事件跟踪
    protected static native int nativeStartEventTrace(String context_name);

    protected static native int nativeWriteEventTrace(String context_name, String message);

    protected static native int nativeStopEventTrace(String context_name);

    //黑匣子
    protected static native void nativeBlackBoxSubmit(String[] filter);

    //技术支持文件
    protected static native int nativeCreateTechSupportFile(String filename);

    //动态库检测
    protected static native String nativeFindLibrary(String library_name);

    protected static native int nativeCheckLibrary(String library_path);

    // 系统信息
    protected static native long nativeGetUpTime();

    protected static native String[] nativeGetCrashList();

    protected static native long nativeGetCrashTime(String id);

    protected static native String nativeGetCrashCause(String id);

    protected static native long nativeGetCrashBootTime(String id);

    protected static native String nativeGetCrashReport(String id);

    protected static native int nativeGetBlackBoxTaskNum();

    protected static native String nativeGetVmxUid();

    protected static native int nativeGetTotalMemory();

    protected static native int nativeGetFreeMemory();

    protected static native int nativeGetAppResidentMemory();

    protected static native int nativeGetAppVirtualMemory();

    protected static native int nativeGetCpuUsage();

    protected static native String nativeGetCpuUsageHistory();

    //License设置
    protected static native int nativeSetLicense(String license);

    protected static native boolean nativeGetLicenseBool(String key, boolean def_val);

    protected static native int nativeGetLicenseInt(String key, int def_val);

    protected static native String nativeGetLicenseString(String key, String def_val);

    /**
     * Supplies the interface name that loadWifiMacFromNetworkInterface matches against.
     */
    protected static native String nativeGetWifiName();

    // NTP
    protected static native int nativeOpenNtpClient(String ntp_server);

    protected static native long nativeGetNtpTime();

    protected static native void nativeCloseNtpClient();

    protected static native void nativeSetDomainList(String json_domains);


    /**
     * Before open() it returns DMP_ERR - 1, i.e. -2, and skips the native call; after open() it
     * passes the license text to native again, the same call open() makes for the asset.
     */
    public static synchronized int setLicense(String license)
    {
        PlayerLog.d(TAG, "setLicense called");
        if (isOpened) {
            return DmpBase.nativeSetLicense(license);
        } else {
            return DMP_ERR - 1;
        }
    }

    /**
     * The license getters fall back silently to the caller's default before open(), with no log
     * line, unlike most wrappers.
     */
    public static synchronized boolean getLicenseBool(String key, boolean def_val)
    {
        if (isOpened) {
            return DmpBase.nativeGetLicenseBool(key, def_val);
        } else {
            return def_val;
        }
    }

    public static synchronized int getLicenseInt(String key, int def_val)
    {
        if (isOpened) {
            return DmpBase.nativeGetLicenseInt(key, def_val);
        } else {
            return def_val;
        }
    }

    public static synchronized String getLicenseString(String key, String def_val)
    {
        if (isOpened) {
            return DmpBase.nativeGetLicenseString(key, def_val);
        } else {
            return def_val;
        }
    }

    public static synchronized int openNtpClient(String ntp_server)
    {
        if (isOpened) {
            return DmpBase.nativeOpenNtpClient(ntp_server);
        } else {
            Log.e(TAG, "openNtpClient fail.Should Call DmpBase.Open(this) before");
            return DMP_ERR;
        }
    }

    /**
     * Before open() it returns DMP_ERR widened to long, which is -1.
     */
    public static synchronized long getNtpTime()
    {
        if (isOpened) {
            return DmpBase.nativeGetNtpTime();
        } else {
            Log.e(TAG, "getNtpTime fail.Should Call DmpBase.Open(this) before");
            return DMP_ERR;
        }
    }

    public static synchronized void closeNtpClient()
    {
        if (isOpened) {
            DmpBase.nativeCloseNtpClient();
        } else {
            Log.e(TAG, "closeNtpClient fail.Should Call DmpBase.Open(this) before");
        }
    }

    /**
     * Passes the JSON text through as is; nothing on the Java side parses or checks it.
     */
    public static synchronized void setDomainList(String json_domains)
    {
        if (isOpened) {
            DmpBase.nativeSetDomainList(json_domains);
        } else {
            Log.e(TAG, "setDomainList fail.Should Call DmpBase.Open(this) before");
        }
    }
}
