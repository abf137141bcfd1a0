package com.huawei.ca;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.PEPlayerInterface.VeriMatrixCaInfo;
import com.huawei.dmpbase.PlayerLog;
import com.huawei.loadlibrary.LoadLibExceptionManager;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTTCA类
 */
public final class OTTCA
{
    // 日志标签
    /**
     * TAG
     */
    static final String TAG = "HAPlayer_ottca";

    // so库名称
    /**
     * LIBOTTCA
     */
    static final String LIBOTTCA = "OttCaInterface";

    // 是否加载成功
    /**
     * loaded
     */
    private static boolean loaded = false;

    //Playready 用户参数


    /**
     * 请求头数据
     */
    public static final int PLAYREADY_REQ_LICENSE_HEADER = 0;

    /**
     * 请求自定义数据index
     */
    public static final int PLAYREADY_REQ_LICENSE_CDATA = 1;

    /**
     * 许可服务器地址
     */
    public static final int PLAYREADY_LICENSE_SERVER_URL = 2;

    /**
     * license服务器白名单
     */
    public static final int PLAYREADY_LICENSE_SERVER_WHITELIST = 3;

    
    //Novel
    /**
     * server传入index
     */
    public static final int NOVEL_PARAM_SERVER = 0;
    /**
     * data
     */
    public static final int NOVEL_PARAM_DATA = 1;

    /**
     * These keys are read by getPlayConfig. A non-empty config must hold the first three, and
     * cit_digital_enabled is read only on the path that reaches it.
     */
    private static final String HDCP = "hdcp_enabled";

    private static final String ANTI_MIRRORING = "anti_mirroring_enabled";

    private static final String BEST_EFFPRT_ENABLE = "best_effort_enabled";

    private static final String CIT_DIGITAL_ENABLED = "cit_digital_enabled";


    /**
     * 播放
     */
    public static final int NORMAL_PLAY = 0;

    /**
     * 降低分辨率
     */
    public static final int DROP_BITRATE = 1;

    /**
     * 禁止输出
     */
    public static final int BAN_OUT_DISPLAY = 2;

    /**
     * 禁止播放
     */
    public static final int PLAY_ERROR = 3;

    // 加载库
    static
    {
        // 首先加载Curl库
        System.loadLibrary("curl");
        // Execution only gets here if curl loaded. System.loadLibrary throws UnsatisfiedLinkError
        // rather than returning, and that fails class initialisation. The CA library's outcome is
        // only recorded in loaded.
        PlayerLog.i(TAG, "OTTCA begin load static code.");

        // 加载OttCa接口库
        loaded = LoadLibExceptionManager.loadLib(LIBOTTCA);
        PlayerLog.i(TAG, "load library" + LIBOTTCA + ",loaded =" + loaded);
    }

    // ///////////////////////////////////////////
    // 对外接口声明
    // ///////////////////////////////////////////

    // 统一接口 //////////////
    /**
     * 统一获取版本号
     * 
     * @return 版本号
     */
    protected static native String nativeGetOTTCAVer();

    // vmx ////////////////
    /**
     * nativeRegVmx
     * 
     * @param server
     *            server
     * 
     * @param storePath
     *            path
     * 
     * @param companyName
     *            name
     * @param deviceId
     *            id
     * @return result
     */
    protected static native int nativeRegVmx(String server, String storePath, String companyName, String deviceId);

    // Playready ////////////
    /**
     * 
     * @param para
     *            para
     * @param data
     *            data
     */
    protected static native void nativeSetDrmPara(int para, String data);

    /**
     * 
     * @param joinUrl
     *            joinUrl
     * @param strNT
     *            strNT
     * @param strHeader
     *            strHeader
     * @return retult
     */
    protected static native int nativeJoinDomain(String joinUrl, String strNT, String strHeader);

    /**
     * 
     * @param leaveUrl
     *            leaveUrl
     * 
     * @param strNT
     *            strNT
     * 
     * @param strHeader
     *            strHeader
     * 
     * @return result
     */
    protected static native int nativeLeaveDomain(String leaveUrl, String strNT, String strHeader);

    /**
     * 
     * @param licenseUrl
     *            licenseUrl
     * 
     * @param challengeData
     *            challengeData
     * 
     * @param strHeader
     *            strHeader
     * 
     * @param strCustomData
     *            strCustomData
     * 
     * @return result
     */
    protected static native int nativeGetRootLicense(String licenseUrl, String challengeData, String strHeader,
            String strCustomData);

    /**
     * 
     * @param challengeData
     *            challengeData
     * 
     * @return result
     */
    protected static native int nativeGetLicense(String challengeData);

    //Novel
    /**
     * 
     * @param type
     *            type
     * @param data
     *            data
     * @param len
     *            len
     * @return result
     */
    protected static native int nativeSetNovelPara(int type, byte[] data, short len);

    /**
     * 
     * @return result
     */
    protected static native int nativeRegNovel();

    /**
     * 
     * @return ret
     */
    protected static native int nativeUnReg();


    // ///////////////////////////////////////////
    // 构造函数
    // ///////////////////////////////////////////

    /**
     * 构造函数
     */
    private OTTCA()
    {

    }

    // ///////////////////////////////////////////
    // Function Implements
    // ///////////////////////////////////////////

    // 统一接口 /////////////

    /**
     * 统一获取版本号
     * 
     * @return 版本号
     */
    public static String getVer()
    {
        // Every native entry point is guarded by loaded. A native call without the library would
        // throw UnsatisfiedLinkError, so each wrapper returns a fallback instead.
        if (true == loaded)
        {
            return nativeGetOTTCAVer();
        }
        else
        {
            // Callers get this text, never null, when the library is absent.
            return "not support";
        }

    }

    // vmx //////////////

    /**
     * Vmx注册
     * 
     * @param caInfo
     *            caInfo
     * @return 0:成功，其他：失败
     */
    public static int vmxRegister(VeriMatrixCaInfo caInfo)
    {
        // caInfo must not be null, because it is dereferenced here before any check.
        PlayerLog.i(TAG, "vmxRegister para, server:" + caInfo.toString());

        // This runs before loaded is checked, so bad parameters give -1 even when the library is
        // present.
        if (caInfo.hasEmptyValue())
        {
            PlayerLog.e(TAG, "vmxRegister fail para err");
            return -1;
        }

        if (true == loaded)
        {
            return nativeRegVmx(caInfo.getServer(), caInfo.getStorePath(), caInfo.getCompanyName(),
                    caInfo.getDeviceId());
        }
        else
        {
            PlayerLog.e(TAG, "vmxRegister fail ca loaded fail");
            return -1;
        }

    }

    // playReady
    //////////////

    /**
     * 设置PlayReady参数
     * 
     * @param nID
     *            na
     * @param strValue
     *            na
     * @return 0:成功，其他：失败 na
     */
    public static int playReadySetPara(int nID, String strValue)
    {
        if (true == loaded)
        {
            // A null value is skipped, yet 0 is still returned. A result of 0 therefore does not
            // prove the value reached native code.
            if (null != strValue)
            {
                nativeSetDrmPara(nID, strValue);
            }
            return 0;
        }
        else
        {
            PlayerLog.w(TAG, "SetPlayReadyPara fail (load lib fail)");
            return -1;
        }
    }

    /**
     * 加域接口
     * 
     * @param joinUrl
     *            加域服务器地址（非浏览器）
     * @param strNT
     *            域名
     * @param strHeader
     *            请求头
     * @return 0:成功，其他：失败
     */
    public static int playReadyJoinDomain(String joinUrl, String strNT, String strHeader)
    {

        // The native result is passed through unchanged. -1 below is only the load-failure code,
        // and a native call could return the same value.
        if (true == loaded)
        {
            return nativeJoinDomain(joinUrl, strNT, strHeader);
        }
        else
        {
            PlayerLog.w(TAG, "joinDomain fail (load lib fail)");
            return -1;
        }

    }

    /**
     * 退域接口
     * 
     * @param leaveUrl
     *            退域服务器地址（非浏览器）
     * 
     * @param strNT
     *            域名
     * 
     * @param strHeader
     *            请求头
     * 
     * @return 0:成功，其他：失败
     */
    public static int playReadyLeaveDomain(String leaveUrl, String strNT, String strHeader)
    {

        if (true == loaded)
        {
            return nativeLeaveDomain(leaveUrl, strNT, strHeader);
        }
        else
        {
            PlayerLog.w(TAG, "leaveDomain fail (load lib fail)");
            return -1;
        }

    }

    /**
     * 申请根许可
     * 
     * @param licenseUrl
     *            许可服务器地址（非浏览器）
     * 
     * @param challengeData
     *            license申请内容
     * 
     * @param strHeader
     *            请求头
     * 
     * @param strCustomData
     *            自定义数据
     * 
     * @return 0:成功，其他：失败
     */
    public static int playReadyGetRootLicense(String licenseUrl, String challengeData, String strHeader,
            String strCustomData)
    {

        if (true == loaded)
        {
            return nativeGetRootLicense(licenseUrl, challengeData, strHeader, strCustomData);
        }
        else
        {
            PlayerLog.w(TAG, "getRootLicense fail (load lib fail)");
            return -1;
        }
    }

    /**
     * 申请许可
     * 
     * @param challengeData
     *            challenge数据
     * 
     * @return 0:成功，其他：失败
     */
    public static int playReadyGetLicense(String challengeData)
    {

        if (true == loaded)
        {
            return nativeGetLicense(challengeData);
        }
        else
        {
            PlayerLog.w(TAG, "playReadyGetLicense fail (load lib fail)");
            return -1;
        }
    }

    // Novel
    /**
     * 设置许可服务器地址
     * @param url
     *            url
     * @return 0:成功，其他：失败
     */
    public static int setNovelServer(String url)
    {
        if (true == loaded)
        {
            // 地址按UTF-8编码后以二进制串传入
            byte[] serverAddrBytes = url.getBytes(Charset.forName("UTF-8"));
            // The length passed is the UTF-8 byte count, not url.length(). For example, "é" is one
            // character but two bytes, so it passes 2.
            return nativeSetNovelPara(NOVEL_PARAM_SERVER, serverAddrBytes, (short) serverAddrBytes.length);
        }
        else
        {
            PlayerLog.w(TAG, "setNovelServer fail (load lib fail)");
            return -1;
        }
    }

    /**
     * 设置Novel所需数据
     * @param data
     *            data
     * @return 0:成功，其他：失败
     */
    public static int setNovelData(byte[] data)
    {
        if (true == loaded)
        {
            // data must not be null, and the whole array length is passed.
            return nativeSetNovelPara(NOVEL_PARAM_DATA, data, (short) data.length);
        }
        else
        {
            PlayerLog.w(TAG, "setNovelData fail (load lib fail)");
            return -1;
        }
    }

    /**
     * 注册或注销
     * @param type
     *            大于0：注册，其他：注销
     * 
     * @return 0:成功，其他：失败
     */
    public static int registNovel(int type)
    {
        if (true == loaded)
        {
            // Only positive values register, so 0 and negative values both unregister.
            if (type > 0)
            {
                return nativeRegNovel();
            }
            else
            {
                return nativeUnReg();
            }
        }
        else
        {
            PlayerLog.w(TAG, "registNovel fail (load lib fail)");
            return -1;
        }
    }

    /**
     * 获取是否播放的标志 0：播放，1：降低分辨，2：禁止输出，3：禁止播放
     * @param jsonConfig
     *            jsonConfig
     * 
     * @return reason
     * @throws JSONException
     *             jsonConfig
     */
    public static int getPlayConfig(String jsonConfig) throws JSONException
    {
        // A null or empty config means no restriction.
        if (TextUtils.isEmpty(jsonConfig))
        {
            return NORMAL_PLAY;
        }
        // Malformed text throws JSONException to the caller.
        JSONObject config = new JSONObject(jsonConfig);
        // "{}" skips every check and yields NORMAL_PLAY.
        if (config.length() > 0)
        {
            // get throws JSONException for a missing key. Boolean.valueOf(String) is true only for
            // "true" in any case, so 1 or "yes" read as false.
            boolean hdcp = Boolean.valueOf(config.get(HDCP).toString());
            boolean anti = Boolean.valueOf(config.get(ANTI_MIRRORING).toString());
            boolean best = Boolean.valueOf(config.get(BEST_EFFPRT_ENABLE).toString());

            if (hdcp || anti)
            {
                // API 17及以上禁止外部输出
                if (android.os.Build.VERSION.SDK_INT >= 17)
                {
                    // On API 17 and above this wins whatever the cit and best-effort flags say.
                    return BAN_OUT_DISPLAY;
                }

                // This key is read only below API 17, so newer devices accept a config without it.
                if (Boolean.valueOf(config.get(CIT_DIGITAL_ENABLED).toString()))
                {
                    return DROP_BITRATE;
                }

                // Example: hdcp true on API 16, cit false and best_effort false gives PLAY_ERROR.
                // With best_effort true, play continues normally.
                if (best == false)
                {
                    return PLAY_ERROR;
                }

            }
        }

        // This is reached when neither hdcp nor anti mirroring is set, or when best effort allows
        // play on older devices.
        return NORMAL_PLAY;
    }
}
