/*
 * Adapts a native PEPlayer engine, optionally fed through a local PlayerProxy, to the playback API
 * of PlayerLogic. Callers set a data source, properties and a surface, then prepare, start, pause,
 * seek, suspend, resume, stop and release. Each call becomes engine parameters and commands, and
 * on the proxied path the URL is first rewritten by playerProxy. Engine callbacks arrive through
 * the listener methods and notifyEvent, and handlePeEvent turns engine event codes into buffering
 * progress, automatic play, bitrate, error and end reports. Behaviour branches on the content type
 * in playParams, and type 2 keeps a TimeShiftTimer and seeks by restarting the engine.
 */
package com.huawei.playerinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.huawei.PEPlayerInterface.PEAspectRatio;
import com.huawei.PEPlayerInterface.PEBWSwitchInfo;
import com.huawei.PEPlayerInterface.PECCMulLangs;
import com.huawei.PEPlayerInterface.PEDisplay;
import com.huawei.PEPlayerInterface.PEError;
import com.huawei.PEPlayerInterface.PEFontStyle;
import com.huawei.PEPlayerInterface.PEHttpDownInfo;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.PEPlayerInterface.PEPlayerListener;
import com.huawei.PEPlayerInterface.PESegDownInfo;
import com.huawei.PEPlayerInterface.PESubtitle;
import com.huawei.PEPlayerInterface.PEVideoInfo;
import com.huawei.ca.OTTCA;
import com.huawei.dmpbase.DmpBase;
import com.huawei.dmpbase.DmpLock;
import com.huawei.dmpbase.PlayerLog;
import com.huawei.playerinterface.dteit.DtEit;
import com.huawei.playerinterface.entity.DRMInfo;
import com.huawei.playerinterface.parameter.HAGetParam;
import com.huawei.playerinterface.parameter.HASetParam;
import com.huawei.util.StringUtil;
import com.huawei.vr.VRInterface;
import com.huawei.vr.VRPosition;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements PEPlayerListener to receive engine events and monitor reports, and
 * TimeShiftTimer.TimeSource so the timer created in prepare can read the engine clock through
 * currentTime. Shared state lives in playParams, the buffering fields, blackOut and the subtitle
 * map, and release must be the last call because it nulls pePlayer and playerProxy.
 */
@SuppressLint("NewApi")
public class PowerPlayer extends PlayerLogic implements PEPlayerListener, TimeShiftTimer.TimeSource {
    private static final String TAG = "HAPlayer_PowerPlayer";
    /**
     * Kept after the DRM property is applied so restoreParams can hand the same DRM data to the
     * engine again whenever restartPlayer rebuilds playback.
     */
    private DRMInfo drmInfo = null;
    /**
     * Set true by the buffering-finished event and reset to false by a seek, a designated bitrate
     * switch or an audio track switch. While it is false and bufferPercent is below 100, start()
     * returns without playing, and once it is true the buffering-update handler forces the
     * percentage to 100.
     */
    private boolean bufferFinished = false;
    /**
     * Given its type by the VIDEO_TYPE property and its source URL by updateEitSource, parsed
     * against the playback position in checkEitInfo, and released at the end of release().
     */
    DtEit eitParser = new DtEit();
    /**
     * Null until initPlayer runs and again after release; onPEPlayerEvent and reportTraceTick test
     * for null before touching it.
     */
    protected PEPlayer pePlayer = null;
    /**
     * Held while the engine is released and while getDuration and currentPlaybackPosition query
     * it, so those reads never interleave with pePlayer_Release.
     */
    private DmpLock playerLock = new DmpLock();

    /**
     * The decode type is stored before initPlayer because initPlayer passes it to the engine
     * through setPEPara. Context, proxy switch and cache mode are applied only when initPlayer
     * returns a positive result. On failure the error event has already been sent and the object
     * is left without an attached context.
     */
    public PowerPlayer(Context context, int decodeType, int useProxy) {
        PlayerLog.i(TAG, "Startup_KPI PowerPlayer init: decodeType = " + decodeType + " needProxy:" + useProxy);
        playParams.setDecodeType(decodeType);
        initLogic();
        int initRet = initPlayer();
        if (initRet > 0) {
            attachContext(context);
            enableProxy(useProxy);
            playerProxy.setCacheMode(0);
        }
    }

    /**
     * Returns 1 on success, -1 when engine initialisation fails and -2 when the proxy is not
     * ready. Each failure sends error 100/116 with detail 1 or 2 and a trailing argument of 50.
     * The listener registrations come right after a successful init, and the proxy is created only
     * after the engine and initialised with the logic's handle.
     */
    private int initPlayer() {
        pePlayer = new PEPlayer();
        PlayerLog.i(TAG, "Startup_KPI pePlayer_Init ");
        if (pePlayer.pePlayer_Init(this, this) < 0) {
            notifyEvent(100, 116, 1, null, 50);
            return -1;
        }
        pePlayer.setPEPlayerSetBWSwitchMonitorListener(this);
        pePlayer.setPEPlayerSetSegMonitorListener(this);
        // Key 376006110 starts at 2; the HLS_LIVE_PLAYLIST_SIZE_LIMIT property later overwrites
        // this same key with the caller's value.
        pePlayer.pePlayer_SetParam(376006110, Integer.valueOf(2));
        pePlayer.setPEPara(playParams.getDecodeType());
        PlayerLog.i(TAG, "Startup_KPI initProxy ");
        playerProxy = new PlayerProxy();
        playerProxy.init(handle);
        if (!playerProxy.isReady()) {
            notifyEvent(100, 116, 2, null, 50);
            return -2;
        }
        return 1;
    }

    /**
     * An empty or null URI reports error 100/2 and returns before the state check. Otherwise the
     * URI is trimmed, the engine is pointed at the app's native library directory under dataDir +
     * "/lib/", and the URL is stored for prepare to read. The proxy is started here, while proxy
     * loading and URL rewriting wait for prepare.
     */
    public void setDataSource(String uri) {
        if (TextUtils.isEmpty(uri)) {
            PlayerLog.e(TAG, " setDataSource() : path is empty");
            notifyEvent(100, 2, 0, null);
            return;
        }
        if (!checkState(TAG, "setDataSource()")) {
            return;
        }
        uri = uri.trim();
        playParams.setLoaded(false);
        String libDir = getContext().getApplicationInfo().dataDir + "/lib/";
        pePlayer.pePlayer_SetParam(442045340, libDir);
        PlayerLog.i(TAG, "setDataSource() plugin path " + libDir + " playrul: " + uri);
        playParams.setUrl(uri);
        // Routed through setProperties rather than straight to the engine, so the value is also
        // recorded in playParams. The Integer 1 must match the key's declared value class or the
        // call is rejected with -1.
        setProperties(HASetParam.PERFORMANCE_ADAPTIVE, 1);
        playerProxy.start();
    }

    /**
     * The surface and rectangle are stored before applySurface because applySurface reads both
     * back, through getSurface and displayRect, and passes the rectangle to setDisplayRect.
     */
    public void setSurfaceSize(Surface surface, Rect rect) {
        PlayerLog.e(TAG, "setSurfaceSize()");
        setSurface(surface);
        displayRect = rect;
        applySurface();
        super.setContext(getContext());
    }

    /**
     * Logs only; a surface reaches the engine through setSurfaceSize instead.
     */
    public void setDisplay(SurfaceView surface) {
        PlayerLog.e(TAG, "setDisplay(),should not be involk ");
    }

    /**
     * Returns null when checkState fails. The keys in the first group pass straight to
     * pePlayer_GetInfo with the key's own engine key, the following cases compute or look up a
     * value, and unknown keys fall through to PlayerLogic. Each result is logged before it is
     * returned.
     */
    @Override
    public synchronized Object getProperties(HAGetParam type) {
        if (!checkState(TAG, "getProperties():" + type)) {
            return null;
        }

        Object ret = null;
        switch (type) {
            case BUFFER_LENTH:
            case PLAY_BITRATE:
            case AUDIO_TRACK_INFO:
            case VIDOE_FPS:
            case I_FRAME_NUM:
            case VIDEO_DROPPED_FRAMES:
            case VIDEO_INFO_FPS:
            case SMPTE_SWITCH_STATUS:
            case CC_PRESENT_CCID:
            case PRESENT_AUDIO:
            case PLAYING_ABSOLUTE_TIME:
            case CC_SWITCH:
            case DOLBY_DAA_END_POINT:
            case DOLBY_DAA_DAP_ONOFF:
            case DOLBY_DAA_DIALOG_ENHANCEMENT:
            case GET_QP_FOR_UVMOS:
                ret = pePlayer.pePlayer_GetInfo(type.getPeKey());
                break;
            case PRESENT_SUBTITLE:
                ret = getCurrentSubtitle();
                break;
            case SUBTITLES_TRACK_INFO:
                ret = getSubtitleTracks();
                break;
            case SMPTE_PRESENT_ID:
                ret = "";
                break;
            case SMPTE_SUBTITLE_DATA:
                ret = new String[0];
                break;
            case CC_SUBTITLE_DATA:
                PECCMulLangs peCCMulLangs;
                // Yields the distinct CC language names in the engine's order, with the first
                // entry kept for a repeated name, or null when the engine reports no CC languages.
                peCCMulLangs = (PECCMulLangs) pePlayer.pePlayer_GetInfo(288675286);
                if (peCCMulLangs != null) {
                    Map<String, Integer> ccLangMap = buildCcLangMap(peCCMulLangs);
                    ret = new ArrayList(ccLangMap.keySet());
                }
                break;
            case REAL_TIME_BITRATE:
                // Reports -1 when the engine has no video info yet, rather than null.
                PEVideoInfo tmpVideoInfo = (PEVideoInfo) pePlayer.pePlayer_GetInfo(541951001);
                if (null != tmpVideoInfo) {
                    ret = tmpVideoInfo.bitrate;
                } else {
                    ret = -1;
                }
                break;
            case MEDIA_CODEC_TYPE:
                // Without video info the result stays null.
                PEVideoInfo videoInfo = (PEVideoInfo) pePlayer.pePlayer_GetInfo(541951001);

                if (videoInfo != null) {
                    ret = videoInfo.getVmosCodecType();
                }
                break;
            case PLAYER_VERSION:
                ret = PEPlayer.pePlayer_GetVersion();
                break;
            case MEDIA_BITRATES:
                ret = playerProxy.getBitrates();
                break;
            case DOWNLOAD_SPEED:
                ret = (int) playerProxy.getDownloadSpeed();
                break;
            case DOWNLOADED_SIZE:
            case PLAYER_RECEIVED_BYTE_NUMBER:
                ret = playerProxy.getReceivedBytes();
                break;
            case PRESENT_STATE:
                ret = pePlayer.pePlayer_GetState();
                break;
            case BITRATE_NUMBER:
                // Counts the proxy's bitrate list; the same list is searched by
                // BITRATE_IDENTIFIER.
                int[] bitrates = playerProxy.getBitrates();
                ret = bitrates.length;
                break;
            case ORIGINAL_URL:
                ret = playParams.getUrl();
                break;
            case FINAL_URL:
                ret = playerProxy.getFinalUrl();
                break;
            case PLAY_TYPE:
                ret = playParams.getParam(HASetParam.VIDEO_TYPE);
                break;
            case BITRATE_IDENTIFIER:
                // Yields the index of the engine's current bitrate within the proxy's list, and 0
                // when the engine reports none or the value is not listed. For example, with the
                // list {500000, 1000000, 2000000} and a current bitrate of 1000000, the result is
                // 1.
                Integer currentBitrate = (Integer) pePlayer.pePlayer_GetInfo(442118945);
                ret = 0;
                if (currentBitrate != null) {
                    int[] points = playerProxy.getBitrates();
                    for (int x = 0; x < points.length; x++) {
                        if (points[x] == currentBitrate) {
                            ret = x;
                            break;
                        }
                    }
                }
                break;
            case PLAYER_CHUNCK_SOURCE_IP:
                ret = playerProxy.getChunkIp();
                break;
            case PLAYER_CHUNCK_SOURCE_PORT:
                ret = playerProxy.getChunkPort();
                break;
            case PLAYER_CHUNCK_SOURCE_HOST:
                ret = playerProxy.getChunkHost();
                break;
            case MEDIA_PLAYING_STATUS:
                ret = playParams.isActive();
                break;
            case LAST_ERROR:
                ret = getLastError();
                break;
            case FIRST_PACKAGE_TIME:
                ret = playerProxy.getFirstPackageTime();
                break;
            default:
                ret = super.getProperties(type);
                break;
        }

        PlayerLog.d(TAG, "getProperties:" + type + "  value:" + StringUtil.objectToString(ret));
        return ret;
    }

    /**
     * Returns -1 when the state check fails, the key is null or the value's class differs from the
     * key's value type, and 803 while blackOut is set. A case that returns its own result
     * overrides the default, otherwise the result is 0. Accepted values are stored in playParams
     * before dispatch, so restoreParams and replayPendingParams can apply them again after a
     * restart.
     */
    @Override
    public synchronized int setProperties(HASetParam type, Object value) {
        if (!checkState(TAG, "setProperties():" + type + " value:" + value)) {
            return -1;
        }

        if (null == type) {
            PlayerLog.e(TAG, " setProperties() : key is null ");
            return -1;
        }

        // while blacked out only the black switch itself may be changed
        if (blackOut && type != HASetParam.SET_BLACK_SWITCH) {
            PlayerLog.i(TAG, "setProperties unExcute: status: BlackOut");
            return 803;
        }

        PlayerLog.d(TAG, " setProperties() : key = " + type + ",value is :" + value);
        Class valueType = type.getValueType();
        // The class must equal the declared type exactly. A null value, a subclass or an Integer
        // passed for a Long key all take the -1 branch below.
        if (value != null && value.getClass().equals(valueType)) {

            // Stored even for keys whose case below does nothing, such as SET_SUBSCRIBE_ID and
            // SET_CONTENT_CODE, which prepare later reads back for its trace record.
            playParams.setParam(type, value);
            switch (type) {
                case PERFORMANCE_ADAPTIVE:
                case HTTP_MONITOR:
                case SEGMENT_MONITOR:
                case BWSWITCH_MONITOR:
                case NETWORK_SUSPEND:
                case SET_LOCALCACHE:
                case SET_LOCALCACHE_PARAM:
                case SET_LOCALCACHE_THREAD_NUM:
                case SET_AUDIO_FADE_OUT:
                case SET_LOG_OUTPUT_DIR:
                case SET_LOG_LEVEL:
                case SET_VOLUME:
                case SET_VIDEO_SCALING:
                case SET_DOLBY_DAA_END_POINT:
                case SET_DOLBY_DAA_DAP_ONOFF:
                case SET_DOLBY_DAA_DIALOG_ENHANCEMENT:
                case SET_BUFFERING_SIZE_LIMIT:
                case SET_THREE_TCP_THREADS:
                case SET_THREE_TCP_SLICE_SIZE:
                case SWITCH_BANDWIDTH_MODE:
                case MAX_PLAYER_BITRATE:
                case MIN_PLAYER_BITRATE:
                case SET_QP_FOR_UVMOS_ENABLE:
                case DEFAULT_BITRATE:
                    // These keys are handed to the engine unchanged under the key's own engine
                    // key.
                    pePlayer.pePlayer_SetParam(type.getPeKey(), value);
                    break;
                case TIME_DIFF_UTC:
                    // The Long is narrowed with intValue, so a difference outside the int range
                    // wraps.
                    setTimeDiffUtc(((Long) value).intValue());
                    break;
                case VIDEO_TYPE:
                    eitParser.setType((Integer) value);
                    break;
                case TSTV_LENGTH:
                    playParams.setDuration((Integer) value);
                    break;
                case MAX_BITRATE:
                    playerProxy.setMaxBitrate((Integer) value);
                    break;
                case MIN_BITRATE:
                    playerProxy.setMinBitrate((Integer) value);
                    break;
                case DRM:
                    this.drmInfo = (DRMInfo) value;
                    // A negative result from setDRMInfo reports error 100/116 with detail 3, yet
                    // the DRM info stays stored and setProperties still returns 0.
                    if (drmInfo.setDRMInfo(pePlayer) < 0) {
                        notifyEvent(100, 116, 3, null);
                    }
                    break;
                case SCALE_MODE:
                    setScalingMode((Integer) value);
                    break;
                case DESIGNATED_BITRATE:
                    // A nonzero Integer clears bufferFinished so start() waits for new buffering,
                    // sets engine key 210073166 to 1 and switches to the requested bitrate. Zero
                    // only sets that key to 0 and switches nothing. For content type 2 with engine
                    // state 5 the method returns 0 before the 0% progress notice, as the log line
                    // states.
                    notifyEvent(1100, 0, null);
                    if (value instanceof Integer) {
                        playerProxy.setSwitchMode(1);
                        playParams.setSwitchingTrack(false);
                        if ((Integer) value != 0) {
                            bufferFinished = false;

                            pePlayer.pePlayer_SetParam(210073166, (Integer) 1);
                            pePlayer.pePlayer_Switch(204309409, value);
                            if (playParams.getContentType() == 2) {
                                if (pePlayer.pePlayer_GetState() == 5) {
                                    PlayerLog.d(TAG, "switch bitrate  when pause tstv ,so do not send 0% !!!");
                                    return 0;
                                }
                            }
                            notifyProgress(this, 0);
                        } else {
                            pePlayer.pePlayer_SetParam(210073166, (Integer) 0);
                            PlayerLog.d(TAG, "switch bitrate value is :" + value);
                        }
                    }

                    break;
                // smooth bitrate switch
                case SWITCH_BANDWIDTH_SMOOTH:
                    // Switches under key 210098066 without touching bufferFinished or the proxy
                    // switch mode, unlike DESIGNATED_BITRATE.
                    notifyEvent(1100, 0, null);
                    if (value instanceof Integer) {
                        int biterate = (Integer) value;
                        pePlayer.pePlayer_Switch(210098066, biterate);
                    }

                    break;
                case SWITCH_AUDIO_TRACK:
                    playParams.setSwitchingTrack(false);
                    // An empty string only clears the switching flag. A non-empty language resets
                    // buffering, sends ready and switches the track, and switchAudioTrack also
                    // records the language as the audio preference. The content type 2 check after
                    // this block only logs.
                    if (((String) value).length() > 0) {
                        playerProxy.setSwitchMode(1);
                        bufferFinished = false;
                        notifyEvent(1100, 0, null);
                        notifyReady(this);
                        switchAudioTrack(value);
                    }
                    if (playParams.getContentType() == 2) {
                        if (pePlayer.pePlayer_GetState() == 5) {
                            PlayerLog.d(TAG, "switch bitrate  when pause tstv ,so do not send 0% !!!");
                        }
                    }
                    break;
                case SWITCH_SUBTITLES_TRACK:
                    selectSubtitle((String) value);
                    break;
                case SET_CC_ONOFF:
                    // Turning CC off also clears the stored CC language, so the CC-data event that
                    // reapplies SET_CC_SUBITITLE passes an empty string, which setCcSubtitle
                    // ignores.
                    int ccOnOff = (Integer) value;
                    pePlayer.pePlayer_SetParam(490595149, ccOnOff);
                    PlayerLog.i(TAG, "set CC ON:" + ccOnOff);
                    if (ccOnOff == 0) {
                        playParams.setCcLang("");
                    }
                    break;
                case PROXY_ON:
                    enableProxy((Integer) value);
                    break;
                case HISTORY_PLAY_POINT:
                    // Sets both fields; prepare consumes the history point and then resets it to
                    // -1.
                    playParams.setHistoryPlayPoint((Integer) value);
                    playParams.setPlayPosition((Integer) value);
                    break;
                case AUDIO_PREFER_LANG:
                    // An empty string is not sent to the engine, but the value was already stored
                    // in playParams above.
                    if (((String) value).length() > 0) {
                        pePlayer.pePlayer_SetParam(238880145, value);
                        playParams.setAudioPreferLang((String) value);
                    }
                    break;
                case TEXT_PREFER_LANG:
                    if (((String) value).length() > 0) {
                        pePlayer.pePlayer_SetParam(238880606, value);
                        playParams.setTextPreferLang((String) value);
                    }
                    break;
                case PLAY_RATE:
                    notifyProgress(this, 0);
                    // The sign is dropped, so -2.0F and 2.0F both reach the engine as 2.0F. A 0%
                    // progress notice goes out before the switch.
                    Float rate = Math.abs((Float) value);
                    pePlayer.pePlayer_Switch(510752545, rate);
                    PlayerLog.i(TAG, " setProperties() ->SWITCH_TRICK_MODE_REWIND:" + rate);
                    break;
                case SUBTITLE_FONT_FILE_PATH:
                    // The style is sent only when playParams can build one from the given path.
                    PEFontStyle renderStyle = playParams.buildFontStyle((String) value);
                    if (null != renderStyle) {
                        pePlayer.pePlayer_SetParam(490837534, renderStyle);
                    }
                    break;
                case SET_CC_SUBITITLE:
                    setCcSubtitle((String) value);
                    break;
                case SET_SMPTE_LANGUAGE:
                // Accepted and stored by the setParam call above, with nothing sent to the engine.
                case SWITCH_SMPTE_SUBTITLE:
                case SET_VR_ASPECT:
                case SET_SUBSCRIBE_ID:
                case SET_CONTENT_CODE:
                    break;
                case SET_BLACK_SWITCH:
                    // Returns 803 or 804 when the black state changes and -1 otherwise. Repeating
                    // the current state therefore yields -1 even though the value was valid.
                    return setBlackScreen((Integer) value);
                case ASPECT_RATIO_USER:
                    // The ratio is scaled to a width over a fixed height of 100 and truncated. For
                    // example, 1.777F becomes widthRatio 177 against heightRatio 100, applied in
                    // mode 2, and the engine's result is returned.
                    float ratio = (Float) value;
                    int widthRatio = (int) (ratio * 100);
                    return applyAspectRatio(2, 100, widthRatio);

                case NETWORK_RESUME:
                    // Replaces the stored URL, rebuilds the proxy URL with the same arguments
                    // prepare uses, and hands the new proxy URL to the engine.
                    playParams.setUrl((String) value);
                    playerProxy.setProxyUrl(playerProxy.buildProxyUrl(playParams.getUrl(),
                            playParams.getContentType(), playParams.getDuration(), 10.0F));
                    pePlayer.pePlayer_SetParam(406710045, playerProxy.getProxyUrl());
                    break;
                case HLS_LIVE_PLAYLIST_SIZE_LIMIT:
                    // Writes the same engine key that initPlayer set to 2, after putting the proxy
                    // into cache mode 0.
                    playerProxy.setCacheMode(0);
                    pePlayer.pePlayer_SetParam(376006110, value);
                    break;
                case SET_VISUALIZATION:
                    // The visualization module is selected by name first, and then the caller's
                    // value is applied.
                    pePlayer.pePlayer_SetParam(540639959, "PEVISUAL");
                    pePlayer.pePlayer_SetParam(541972438, value);
                    break;
                case SET_BUFFERING_TIME:
                    pePlayer.pePlayer_SetParam(490595102, value);
                    break;
                case SET_PE_SELECT:
                    pePlayer.pePlayer_Select((String) value);
                    break;
                case SET_HTTP_LONG_CONNECTION:
                    playerProxy.setLongConnection((Integer) value);
                    break;
                case SET_COOKIE:
                    playerProxy.setCookie((String) value);
                    break;
                case SET_USER_AGENT:
                    playerProxy.setUserAgent((String) value);
                    break;
                case SET_CLOSE_IPV6:
                    playerProxy.setCloseIpv6((Integer) value);
                    break;
                case SET_REGIST_NOVEL:
                    OTTCA.registNovel((Integer) value);
                    break;
                case SET_X_ONLINE:
                    playerProxy.setXOnline((String) value);
                    break;

                case USE_VR_SURFACE:
                    playParams.setVrMode((Integer) value);
                    break;
                case SET_VR_ROTATE:
                    VRPosition vrInfo = (VRPosition) value;
                    VRInterface.setRotate(vrInfo.getxIncrease(), vrInfo.getyIncrease());
                    break;
                case SET_CDN_DISASTER_RECOVERY:
                    playerProxy.setCdnDisasterRecovery((Integer) value);
                    break;
                case SET_NO_CACHE:
                    playerProxy.setNoCache((Integer) value);
                    break;
                case SET_SURFACE_SIZE:
                    setDisplayRect((Rect) value);
                    break;
                case TRACE_LOG_SWITCH:
                    // Any level above zero turns on trace logging in PlayerLogic, and the raw
                    // level also goes to the proxy.
                    int traceLevel = (Integer) value;
                    setTraceLogging(traceLevel > 0);
                    playerProxy.setTraceLevel(traceLevel);
                    break;
                case SET_PHYSICAL_DEVICE_ID:
                    physicalDeviceId = (String) value;
                    break;

                default:
                    // Keys not handled here go to PlayerLogic, which sees a value already stored
                    // in playParams.
                    return super.setProperties(type, value);
            }
        } else {
            PlayerLog.e(TAG, " setProperties() ->" + "type:" + type + "  value is not " + valueType.getName());
            return -1;
        }

        return 0;
    }

    /**
     * An empty language clears the first subtitle kind and sets flag key 492677017 to 0. Otherwise
     * the track map is refreshed and the language is applied by its type. Type 1 (logged as
     * webvtt) switches to it with the flag at 0, and type 2 (logged as smpte) sets the flag to 1,
     * passes the language under 492677014 and clears the type 1 selection. A language not in the
     * map is ignored.
     */
    private void selectSubtitle(String lang) {

        if (TextUtils.isEmpty(lang)) {
            pePlayer.pePlayer_Switch(494716828, "");
            pePlayer.pePlayer_SetParam(492677017, 0);
        } else {
            getSubtitleTracks();

            if (subtitleTrackMap.containsKey(lang)) {
                Integer subType = subtitleTrackMap.get(lang);
                if (subType == 1) {

                    PlayerLog.d(TAG, "switch to webvtt:" + lang);
                    pePlayer.pePlayer_Switch(494716828, lang);
                    pePlayer.pePlayer_SetParam(492677017, 0);
                } else if (subType == 2) {

                    PlayerLog.d(TAG, "switch to smpte:" + lang);
                    pePlayer.pePlayer_SetParam(492677017, 1);
                    pePlayer.pePlayer_SetParam(492677014, lang);
                    pePlayer.pePlayer_Switch(494716828, "");
                }
            }
        }
    }

    /**
     * Rebuilt on every getSubtitleTracks call and kept in insertion order. It maps each language
     * to 1 or 2, and selectSubtitle reads it right after the rebuild.
     */
    Map<String, Integer> subtitleTrackMap = new LinkedHashMap<String, Integer>();

    /**
     * The first list is inserted before the second, so a language in both keeps type 1. For
     * example, {"en","fr"} and {"fr","de"} give en=1, fr=1, de=2 and return ["en","fr","de"].
     * Either list may be null and is then skipped.
     */
    private String[] getSubtitleTracks() {
        String[] webvttArray = (String[]) pePlayer.pePlayer_GetInfo(494716318);
        String[] smpteArray = (String[]) pePlayer.pePlayer_GetInfo(292910742);
        PlayerLog.d(TAG, "webvttArray:" + StringUtil.objectToString(webvttArray));
        PlayerLog.d(TAG, "smpteArray:" + StringUtil.objectToString(smpteArray));

        subtitleTrackMap.clear();

        if (webvttArray != null) {
            for (int i = 0; i < webvttArray.length; i++) {
                if (!subtitleTrackMap.containsKey(webvttArray[i])) {
                    subtitleTrackMap.put(webvttArray[i], 1);
                }
            }
        }

        if (smpteArray != null) {
            for (int i = 0; i < smpteArray.length; i++) {
                if (!subtitleTrackMap.containsKey(smpteArray[i])) {
                    subtitleTrackMap.put(smpteArray[i], 2);
                }
            }
        }

        return subtitleTrackMap.keySet().toArray(new String[subtitleTrackMap.size()]);
    }

    /**
     * The second info key is queried only when the first returns null or an empty string, so the
     * result may still be null or empty.
     */
    private String getCurrentSubtitle() {
        String webvttSubtitle = (String) pePlayer.pePlayer_GetInfo(442120030);
        String smpteSubtitle = null;
        String currentSubtitle = null;
        if (!TextUtils.isEmpty(webvttSubtitle)) {
            currentSubtitle = webvttSubtitle;
            PlayerLog.d(TAG, "getCurrentSubtitle webvttSubtitle:" + webvttSubtitle);
        } else {
            smpteSubtitle = (String) pePlayer.pePlayer_GetInfo(292910733);
            currentSubtitle = smpteSubtitle;
            PlayerLog.d(TAG, "getCurrentSubtitle smpteSubtitle:" + smpteSubtitle);
        }

        return currentSubtitle;
    }

    /**
     * Recording the language as the audio preference lets restoreParams send it to the engine
     * again after a restart.
     */
    protected void switchAudioTrack(Object value) {
        pePlayer.pePlayer_Switch(192735132, value);
        playParams.setAudioPreferLang((String) value);
    }

    /**
     * Walks the first amount entries of the name and seq arrays in parallel, keeping the ID of the
     * first occurrence of each name. For example, names {"eng","spa","eng"} with seq {1,2,3} give
     * eng=1 and spa=2. The seq values are narrowed to int.
     */
    private Map<String, Integer> buildCcLangMap(PECCMulLangs mulLangs) {
        Map<String, Integer> ccLangMap = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < mulLangs.amount; i++) {
            String ccName = mulLangs.name[i];
            int ccID = (int) mulLangs.seq[i];
            if (!ccLangMap.containsKey(ccName)) {
                ccLangMap.put(ccName, ccID);
            }
        }
        return ccLangMap;
    }

    /**
     * Runs in a fixed order: optional trace record, timer creation for content type 2, URL handed
     * to the engine (proxied or direct), history start point, then engine start and the playback
     * timer. Each URL failure sends an error event and returns before the engine is started.
     */
    public void prepare() {
        if (checkState(TAG, "prepare()")) {
            Object traceLog = playParams.getParam(HASetParam.TRACE_LOG_SWITCH);
            if (traceLog != null && (int) traceLog > 0) {
                DmpBase.startEventTrace(handle);
                // The record is '|'-separated and begins with "1". Missing parameters print as
                // "null", and the last field is the URL as UTF-8 bytes in Base64 without line
                // wrapping.
                StringBuilder traceLogBuilder = new StringBuilder();
                traceLogBuilder.append("1|");
                traceLogBuilder.append(playParams.getParam(HASetParam.SET_SUBSCRIBE_ID) + "|");
                traceLogBuilder.append(DmpBase.getDevUid() + "|");
                traceLogBuilder.append(physicalDeviceId + "|");
                traceLogBuilder.append(playParams.getParam(HASetParam.SET_CONTENT_CODE) + "|");
                traceLogBuilder.append(Build.MODEL + "|");
                traceLogBuilder.append(Build.HARDWARE + "|");
                traceLogBuilder.append(DmpBase.getUpTime() + "|");
                traceLogBuilder.append(Base64.encodeToString(playParams.getUrl().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
                String reportString = traceLogBuilder.toString();
                PlayerLog.e(TAG, "reportString is:" + reportString);
                DmpBase.writeEventTrace(handle, reportString);
            }
            // The timer must exist before the history seek below and before start, pause, suspend
            // and currentPlaybackPosition use it for content type 2.
            if (playParams.getContentType() == 2) {
                timeShiftTimer = new TimeShiftTimer((Integer) playParams.getParam(HASetParam.VIDEO_TYPE), this);
                timeShiftTimer.startClock(System.currentTimeMillis());
            }

            // Play type 1 is the proxied path, and release tests the same value before tearing the
            // proxy down. A failed proxy load sends 100/116/2. A SetUrl result of -2 sends
            // 100/116/1, and any other nonzero result sends 100/2/0.
            if (getPlayType() == 1) {
                if (!playerProxy.load()) {
                    PlayerLog.e(TAG, "prepare fail playProxy load(false)");
                    notifyEvent(100, 116, 2, null);
                    return;
                }
                playerProxy.setSwitchMode(1);
                String originalUrl = playParams.getUrl();
                String proxyURL = playerProxy.buildProxyUrl(originalUrl, playParams.getContentType(),
                        playParams.getDuration(), 10.0F);
                PlayerLog.i(TAG, "Startup_KPI proxyGetPlayUrl return origenUrl:" + originalUrl + " proxyUrl:"
                        + proxyURL);
                playerProxy.setProxyUrl(proxyURL);
                setProxyEnabled(true);
                PlayerLog.i(TAG, "Startup_KPI  pePlayer_SetUrl" + playerProxy.getProxyUrl());
                int setRet = pePlayer.pePlayer_SetUrl(playerProxy.getProxyUrl());
                if (setRet == -2) {
                    notifyEvent(100, 116, 1, null);
                    PlayerLog.e(TAG,
                            " prepare() -> playerClient.PEPlayer_SetUrl() : failed with type :"
                                    + playParams.getContentType());
                    return;
                } else if (setRet != 0) {
                    notifyEvent(100, 2, 0, null);
                    PlayerLog.e(TAG,
                            " prepare() -> playerClient.PEPlayer_SetUrl() : failed with type :"
                                    + playParams.getContentType());
                    return;
                }
            } else {
                // On the direct path only a SetUrl result of -2 stops prepare; other results carry
                // on to the start.
                if (TextUtils.isEmpty(playParams.getUrl())) {
                    PlayerLog.e(TAG, " prepare: url is null");
                    notifyEvent(100, 2, 0, null);
                    return;
                }
                if (pePlayer.pePlayer_SetUrl(playParams.getUrl()) == -2) {
                    notifyEvent(100, 116, 1, null);
                    PlayerLog.e(TAG,
                            " prepare() -> playerClient.PEPlayer_SetUrl() : failed with type :"
                                    + playParams.getContentType());
                    return;
                }
            }

            // Playback stays flagged as not playing until start() is called.
            playParams.setPlaying(false);
            if (playParams.getHistoryPlayPoint() >= 0 && (playParams.getContentType() != 1)) {
                PlayerLog.i(TAG, " prepare() historyPlayPoint:" + playParams.getHistoryPlayPoint());
                // The relative time is the history point. With duration 3600 and history 600, the
                // position is 3000, where seekToOffset(600) also goes. This needs the timer
                // created above.
                if (playParams.getContentType() == 2) {
                    timeShiftTimer.setRelativeTime(playParams.getHistoryPlayPoint());
                    seekToOffset(playParams.getHistoryPlayPoint());
                    playParams.setHistoryPlayPoint(-1);
                } else {
                    // Outside content type 2, only a positive history point reaches the engine,
                    // under the same start-position key restartPlayer uses, and it is then reset
                    // to -1. Content type 1 skips this block entirely.
                    if (playParams.getHistoryPlayPoint() > 0) {
                        pePlayer.pePlayer_SetParam(208754334, playParams.getHistoryPlayPoint());
                        playParams.setHistoryPlayPoint(-1);
                    }

                }
            }

            // Key 490543002 is set to 1 just before each engine start, here and in restartPlayer.
            pePlayer.pePlayer_SetParam(490543002, 1);

            PlayerLog.i(TAG, "Startup_KPI  prepare-> playerClient.PEPlayer_Start()");
            pePlayer.pePlayer_Start();
            startPlaybackTimer();
        }
    }

    /**
     * The last percentage computed by the buffering-update handler; start() needs it at 100 or
     * bufferFinished to be true.
     */
    int bufferPercent = 0;

    /**
     * The playing flag is set before any early return, so the request is recorded even when
     * playback cannot begin yet. It returns if the engine is already in state 4, which isPlaying
     * treats as playing, or while buffering is incomplete. Types 0, 1 and 3 play directly; type 2
     * resumes the timer when active and plays only for HLS.
     */
    public void start() {
        if (!checkState(TAG, "start()")) {
            return;
        }
        playParams.setPlaying(true);
        if (pePlayer.pePlayer_GetState() == 4) {
            return;
        }
        if (bufferPercent < 100 && (!bufferFinished)) {
            return;
        }
        int playerState = pePlayer.pePlayer_GetState();
        PlayerLog.i(TAG, "Startup_KPI start():playerState = " + playerState);
        switch (playParams.getContentType()) {
            case 0:
            case 3:
                PlayerLog.d(TAG, " start():playerstate is PEState.PE_STATE_PAUSE,call -> playerClient.PEPlayer_Play();");
                pePlayer.pePlayer_Play();
                notifyPlaying(this);
                break;
            case 1:
                PlayerLog.d(TAG, " start():1");
                pePlayer.pePlayer_Play();
                notifyPlaying(this);
                break;
            case 2:
                if (playParams.isActive()) {
                    timeShiftTimer.resume();
                }
                if (netMedia == NetMedia.HLS) {
                    playerProxy.playHls();
                    pePlayer.pePlayer_Play();
                    notifyPlaying(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends 1100 first. Types 0 and 3 pause the engine. Type 2 also pauses an HLS proxy and holds
     * the timer at the engine's current time, so the time-shift position stops advancing. Other
     * types, including 1, change nothing.
     */
    public void pause() {
        if (!checkState(TAG, " pause()")) {
            return;
        }
        notifyEvent(1100, 0, null);
        switch (playParams.getContentType()) {
            case 0:
            case 3:
                playParams.setPlaying(false);
                pePlayer.pePlayer_Pause();
                break;
            case 2:
                if (netMedia == NetMedia.HLS) {

                    playerProxy.pauseProxy();
                    Long value = (Long) pePlayer.pePlayer_GetInfo(442119822);
                    if (value != null) {
                        timeShiftTimer.setTsTime(value);
                        timeShiftTimer.hold();
                    }

                    playParams.setPlaying(false);
                    pePlayer.pePlayer_Pause();
                } else {
                    playParams.setPlaying(false);
                    pePlayer.pePlayer_Pause();
                }
                break;

            default:

                break;
        }
    }

    /**
     * A negative playerStatus leaves the playing flag as it is, 0 clears it and a positive value
     * sets it; the seek itself is done by seekToTime.
     */
    public void seekTo(int msec, int playerStatus) {
        if (!checkState(TAG, "seekto play:" + playerStatus)) {
            return;
        }
        if (playerStatus >= 0) {
            playParams.setPlaying(playerStatus == 0 ? false : true);
        }

        seekToTime(msec);
    }

    /**
     * Marking the player suspended stops the buffering-update handler from starting playback on
     * its own. A player in state 6 has its stored position reset to 0. With decode type 1 the
     * engine is stopped whatever the content type, and resumePlayback restarts it for that decode
     * type. Types 0 and 3 pause only when active and in state 4, type 1 stops, and active type 2
     * pauses the proxy and holds the timer.
     */
    public void suspend() {
        if (!checkState(TAG, "suspend()")) {
            return;
        }

        playParams.setSuspended(true);
        super.pauseLogic();
        notifyEvent(1100, 0, null);
        if (6 == pePlayer.pePlayer_GetState()) {
            playParams.setPlayPosition(0);
        }

        if (1 == playParams.getDecodeType()) {
            pePlayer.pePlayer_Stop();
            PlayerLog.d(TAG, "suspend():playerClient.PEPlayer_Stop() in hard_Decode");
            return;
        }

        switch (playParams.getContentType()) {
            case 0:
            case 3:// AD
                playParams.setSuspended(true);
                if (playParams.isActive()) {
                    int playerstate = pePlayer.pePlayer_GetState();
                    if (playerstate == 4) {
                        PlayerLog.d(TAG, "suspend():PEPlayer_Pause() in VOD/AD");
                        pePlayer.pePlayer_Pause();
                    } else {
                        PlayerLog.d(TAG, "suspend():do nothing :" + playerstate);
                    }
                } else {
                    PlayerLog.d(TAG, "suspend():do nothing when no in playing of VOD/AD");
                }
                break;

            case 1:
                pePlayer.pePlayer_Stop();
                PlayerLog.d(TAG, "suspend():playerClient.PEPlayer_Stop() in tv");
                break;
            case 2:
                if (playParams.isActive()) {

                    playerProxy.pauseProxy();
                    Long value = (Long) pePlayer.pePlayer_GetInfo(442119822);
                    if (value != null) {
                        timeShiftTimer.setTsTime(value);
                        timeShiftTimer.hold();

                    }

                    int playerState = pePlayer.pePlayer_GetState();
                    if (playerState == 4) {
                        PlayerLog.d(TAG, "suspend():PEPlayer_Pause() in TSTV");
                        pePlayer.pePlayer_Pause();
                    }
                    PlayerLog.d(TAG, "suspend():tstv in user play");
                } else {
                    PlayerLog.d(TAG, "suspend(): do nothing when no in playing of TSTV");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Applies the same playerStatus rule as seekTo, then resumes according to decode and content
     * type.
     */
    public void resume(int playerStatus) {
        if (!checkState(TAG, "resume():" + playerStatus)) {
            return;
        }
        super.resumeLogic();
        PlayerLog.i(TAG, "resume play:" + playerStatus);

        if (playerStatus >= 0) {
            playParams.setPlaying(playerStatus == 0 ? false : true);
        }

        resumePlayback();
    }

    public void stop() {
        if (!checkState(TAG, "stop()")) {
            return;
        }
        super.stopLogic();
        pePlayer.pePlayer_Stop();

    }

    /**
     * Releases in order: timer, closing trace record "2", PlayerLogic state, then the engine under
     * playerLock. After that come the status reset, the proxy (only on the proxied path) and the
     * EIT parser. Once pePlayer is null, engine callbacks are ignored by onPEPlayerEvent.
     */
    @Override
    public void release() {
        if (!checkState(TAG, "release()" + this)) {
            return;
        }

        if (null != timeShiftTimer) {
            timeShiftTimer.stop();
            timeShiftTimer = null;
        }
        notifyEvent(1100, 0, null);

        Object traceLog = playParams.getParam(HASetParam.TRACE_LOG_SWITCH);
        if (traceLog != null && (int) traceLog > 0) {
            DmpBase.writeEventTrace(handle, String.valueOf(2));
            DmpBase.stopEventTrace(handle);
        }
        super.releaseLogic();

        synchronized (playerLock) {
            if (playParams.getVrMode() > 0) {
                VRInterface.destroy();
            }
            if (null != pePlayer) {
                PlayerLog.d(TAG, "before release PE");
                pePlayer.pePlayer_Release();
                PlayerLog.d(TAG, "end release PE");
                pePlayer = null;
                this.drmInfo = null;
            } else {
                PlayerLog.e(TAG, "release(): failed, peplayer is null");
            }
        }

        playParams.setStatus(0);

        PlayerLog.d(TAG, "before release Proxy");
        if (getPlayType() == 1) {
            setProxyEnabled(false);
            playerProxy.stopProxy();
            playerProxy.destroy();
            playerProxy = null;
        } else {
            PlayerLog.w(TAG, "release():  playProxy is null,not close proxy");
        }
        PlayerLog.d(TAG, "end release Proxy");
        if (eitParser != null) {
            eitParser.release();
        }
        PlayerLog.d(TAG, "HAPlayer release end" + this);
    }

    /**
     * Returns 0 when the state check fails or the engine has no video info yet.
     */
    public int getVideoHeight() {
        if (!checkState(TAG, "getVideoHeight()")) {
            return 0;
        }
        PEVideoInfo peVideoInfo = (PEVideoInfo) pePlayer.pePlayer_GetInfo(541951001);
        if (null == peVideoInfo) {
            PlayerLog.e(TAG, "getVideoHeight():failed,videoInfo is null");
            return 0;
        }
        return peVideoInfo.height;
    }

    /**
     * Same rules as getVideoHeight, reading the width instead.
     */
    public int getVideoWidth() {
        if (!checkState(TAG, "getVideoWidth()")) {
            return 0;
        }
        PEVideoInfo peVideoInfo = (PEVideoInfo) pePlayer.pePlayer_GetInfo(541951001);
        if (null == peVideoInfo) {
            PlayerLog.e(TAG, "getVideoWidth(): failed,videoInfo is null");
            return 0;
        }
        return peVideoInfo.width;
    }

    /**
     * True only for engine state 4; checkEitInfo relies on this to skip parsing when not playing.
     */
    public boolean isPlaying() {
        if (!checkState(TAG, "isPlaying()")) {
            return false;
        }
        if ((4 == pePlayer.pePlayer_GetState())) {
            PlayerLog.d(TAG, "isPlaying():isplaying = true");
            return true;
        }

        PlayerLog.d(TAG, "isPlaying():isplaying = false,playerClient.PEPlayer_GetState() = "
                + pePlayer.pePlayer_GetState());
        return false;
    }

    /**
     * For types 0 and 3 the duration is refreshed from the engine unless it is in state 7, and a
     * null answer keeps the previous value. Type 1 is forced to 0. Type 2 returns whatever was
     * last stored by TSTV_LENGTH, the range event or refreshDashDuration.
     */
    public int getDuration() {
        if (!checkState(TAG, "getDuration()")) {
            return 0;
        }
        int contentType = playParams.getContentType();
        synchronized (playerLock) {
            if (contentType == 0 || contentType == 3) {

                int status = pePlayer.pePlayer_GetState();
                if (status != 7) {
                    Object total_time = pePlayer.pePlayer_GetInfo(243122910);
                    if (total_time == null) {
                        PlayerLog.e(TAG, "getDuration() object null ");
                    } else {
                        playParams.setDuration((Integer) total_time);
                    }
                }
            } else if (contentType == 1) {
                playParams.setDuration(0);

            }
        }
        PlayerLog.d(TAG, "getDuration() :contentType = " + contentType + " mediaDuration:" + playParams.getDuration());
        return playParams.getDuration();
    }

    public int getCurrentPosition() {
        if (!checkState(TAG, "getCurrentPosition()")) {
            return 0;
        }

        int ret = currentPlaybackPosition();
        PlayerLog.d(TAG, "getCurrentPosition() :" + ret);
        return ret;

    }

    /**
     * Types 0 and 3 read the engine position only in state 4 and otherwise return the last stored
     * one, such as the target written by seekToTime. Type 1 returns the stored duration. Type 2
     * returns the duration minus the timer's relative time, clamped at 0. For example, 3600 minus
     * 600 gives 3000, and a relative time of 4000 gives 0.
     */
    @Override
    protected int currentPlaybackPosition() {
        int currentPosition = 0;

        switch (playParams.getContentType()) {
            case 0:
            case 3:
                synchronized (playerLock) {
                    int playState = pePlayer.pePlayer_GetState();
                    if (4 == playState) {
                        playParams.setPlayPosition(((Integer) pePlayer.pePlayer_GetInfo(442120087)).intValue());
                    }
                    currentPosition = playParams.getPlayPosition();
                }
                break;

            case 1:
                currentPosition = playParams.getDuration();
                break;
            case 2:
                currentPosition = (playParams.getDuration() - timeShiftTimer.getRelativeTime());
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                break;
            default:
                break;
        }
        return currentPosition;
    }

    /**
     * Returns 0 once release has cleared the proxy.
     */
    public int getVideoHeightByBitrate(int bitrate) {
        if (playerProxy == null) {
            return 0;
        }
        return playerProxy.getHeightForBitrate(bitrate);
    }

    public int getVideoWidthByBitrate(int bitrate) {
        if (playerProxy == null) {
            return 0;
        }
        return playerProxy.getWidthForBitrate(bitrate);
    }

    @SuppressLint("NewApi")
    public void setTextureView(TextureView textureView, Surface surface) {
        PlayerLog.e(TAG, "setTextureView ,should not be invoke");
    }

    /**
     * Only modes 0 and 1 are handled. Decode type 1 goes to applyVideoScale, which only logs;
     * other decode types set the aspect ratio with that mode and zero ratios. Any other mode is
     * ignored.
     */
    private void setScalingMode(int mode) {
        PlayerLog.d(TAG, "setVideoScalingMode : mode = " + mode);
        switch (mode) {
            case 0:
                if (1 == playParams.getDecodeType()) {
                    applyVideoScale(0, 0, 0);
                } else {
                    applyAspectRatio(0, 0, 0);
                }
                break;
            case 1:
                if (1 == playParams.getDecodeType()) {
                    applyVideoScale(1, 0, 0);
                } else {
                    applyAspectRatio(1, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    protected void setTimeDiffUtc(int timeDiff) {
        playerProxy.setTimeDiff(timeDiff);
    }

    /**
     * Each listed key with a stored value is applied again through setProperties, so it passes the
     * same type check and blackout gate as a caller's call. The language preferences are then sent
     * straight to the engine, skipping the empty-string check, and stored DRM info is applied
     * again.
     */
    protected void restoreParams() {
        HASetParam[] listenParams = {HASetParam.HLS_LIVE_PLAYLIST_SIZE_LIMIT, HASetParam.SET_BUFFERING_TIME,
                HASetParam.DEFAULT_BITRATE, HASetParam.DEFAULT_BUFFER_SIZE, HASetParam.MAX_PLAYER_BITRATE,
                HASetParam.MIN_PLAYER_BITRATE, HASetParam.MAX_BITRATE, HASetParam.MIN_BITRATE,
                HASetParam.SET_CC_ONOFF, HASetParam.SUBTITLE_FONT_FILE_PATH,};
        for (HASetParam type : listenParams) {
            if (playParams.getParam(type) != null) {
                setProperties(type, playParams.getParam(type));
            }

        }

        pePlayer.pePlayer_SetParam(238880145, playParams.getAudioPreferLang());
        pePlayer.pePlayer_SetParam(238880606, playParams.getTextPreferLang());

        if (null != drmInfo) {
            drmInfo.setDRMInfo(pePlayer);
        }

    }

    /**
     * Filled by restartPlayer and applied again when the prepared event arrives. The list is not
     * cleared after that, so every later prepared event applies these keys again.
     */
    List<HASetParam> pendingParams = new ArrayList<HASetParam>();

    protected void replayPendingParams() {
        for (HASetParam item : pendingParams) {
            if (playParams.getParam(item) != null) {
                setProperties(item, playParams.getParam(item));
            }

        }
    }

    /**
     * Reuses the proxy URL built in prepare or NETWORK_RESUME, so it depends on playerProxy still
     * being present. Types 0 and 3 start from the stored play position, and type 2 gives the proxy
     * the timer's time. Stored parameters are restored before the start, while subtitle and
     * designated bitrate are queued until the engine reports prepared.
     */
    protected void restartPlayer() {
        int contertType = playParams.getContentType();
        PlayerLog.i(TAG, "restartPlayer content type:" + contertType);
        playParams.setSwitchingTrack(false);
        playParams.setStatus(0);

        pePlayer.pePlayer_SetUrl(playerProxy.getProxyUrl());

        applySurface();
        switch (contertType) {
            case 0:
            case 3:
                pePlayer.pePlayer_SetParam(208754334, playParams.getPlayPosition());
                PlayerLog.i(TAG, "restartPlayer play position:" + playParams.getPlayPosition());

                break;
            case 2:
                playerProxy.setTsTime(timeShiftTimer.getTsTime());

                break;

            default:
                break;
        }

        restoreParams();

        pePlayer.pePlayer_SetParam(490543002, 1);
        pePlayer.pePlayer_Start();
        pendingParams.clear();
        pendingParams.add(HASetParam.SWITCH_SUBTITLES_TRACK);
        pendingParams.add(HASetParam.DESIGNATED_BITRATE);
        notifyReady(this);
    }

    /**
     * The offset is measured back from the end of the duration. For example, duration 3600 and
     * offset 600 give a target of 3000. DASH seeks the engine, and other media seek the proxy.
     */
    protected void seekToOffset(int offset) {
        if (netMedia == NetMedia.DASH) {
            int ret = pePlayer.pePlayer_SeekTo(playParams.getDuration() - offset);
            PlayerLog.d(TAG, "seekToNative dash ret =" + ret);
        } else {
            playerProxy.seekProxy(playParams.getDuration() - offset);
        }

    }

    /**
     * Targets above 2 are lowered by 1, so 5000 becomes 4999 while 2 stays 2. For types 0 and 3
     * the duration is refreshed and the target clamped to 1000 before the end. For example,
     * duration 60000 and a request of 59800 seek to 59000. Type 1 reports 200/801 without seeking.
     * Type 2 sets the timer and rebuilds playback through restartPlayer.
     */
    protected void seekToTime(int msecTime) {
        PlayerLog.d(TAG, "seekToOnly(): timeStamp =" + msecTime);
        notifyEvent(1100, 0, null);
        playerProxy.setSwitchMode(1);
        int timeStamp = msecTime;
        bufferFinished = false;
        PlayerLog.d(TAG, "seekTo(): playPara.contentType " + playParams.getContentType());
        if (timeStamp > (2)) {
            timeStamp = (timeStamp - 1);
        }

        notifySeeking(this);
        playParams.setSwitchingTrack(false);

        switch (playParams.getContentType()) {
            case 0:
            case 3: // AD
                notifyProgress(this, 0);
                playParams.setPlayPosition(timeStamp);
                Object duration = pePlayer.pePlayer_GetInfo(243122910);
                playParams.setDuration((Integer) duration);
                if (timeStamp > (playParams.getDuration() - 1000)) {
                    timeStamp = (playParams.getDuration() - 1000);
                }

                pePlayer.pePlayer_SeekTo(timeStamp);
                PlayerLog.d(TAG, "seekTo():vod send seekcomplete to listener" + timeStamp);
                notifyEvent(4, 0, 0, null);
                break;
            case 1:
                notifyEvent(200, 801, 0, null);
                break;
            case 2:
                notifyProgress(this, 0);
                // The relative time counts back from the end, and restartPlayer then hands the
                // proxy the timer's time as the start point.
                timeShiftTimer.setRelativeTime(playParams.getDuration() - timeStamp);
                pePlayer.pePlayer_Stop();

                restartPlayer();
                PlayerLog.d(TAG, "seekTo():TSTV send seekcomplete to listener");
                notifyEvent(4, 0, 0, null);
                break;

            default:
                break;
        }

    }

    /**
     * Clears the suspended flag set by suspend. Decode type 1 always restarts, matching the
     * unconditional stop in suspend. Types 0 and 3 restart unless the engine is in state 5 or 3.
     * In those states, and for active type 2, the same message onPEPlayerEvent sends for a
     * buffering-update event goes out, which handlePeEvent's buffering-update case handles.
     */
    private void resumePlayback() {
        PlayerLog.d(TAG, "resumeOnly()");

        playParams.setSuspended(false);

        if (1 == playParams.getDecodeType()) {
            PlayerLog.d(TAG, "resumeOnly(): restart in hard decode");
            restartPlayer();
            return;
        }

        switch (playParams.getContentType()) {
            case 0:
            case 3: // AD
                playParams.setSuspended(false);
                if (pePlayer.pePlayer_GetState() != 5
                        && pePlayer.pePlayer_GetState() != 3) {
                    PlayerLog.d(TAG, "resumeOnly():restart in vod :" + pePlayer.pePlayer_GetState());
                    restartPlayer();

                } else {
                    PlayerLog.d(TAG, "resumeOnly():pePlayer_Play() in vod");
                    if (playParams.isActive()) {
                        notifyEvent(13, 205649550, 0, null);
                    }
                }

                break;

            case 1:
                PlayerLog.d(TAG, "resumeOnly(): restart in tv");
                restartPlayer();
                break;
            case 2:
                if (playParams.isActive()) {
                    timeShiftTimer.resume();
                }
                if (netMedia != NetMedia.DASH) {
                    PlayerLog.d(TAG, "resume(): tstv seek : " + timeShiftTimer.getTsTime());
                    playerProxy.playHls();
                } else {
                    PlayerLog.d(TAG, "resume(): tstv dash do play");
                }
                if (playParams.isActive()) {
                    notifyEvent(13, 205649550, 0, null);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Ignored after release. Engine events are forwarded with code 13, and event 443864209, which
     * handlePeEvent treats as playback finished, carries an extra argument of 250.
     */
    public void onPEPlayerEvent(int event) {
        if (null == pePlayer) {
            PlayerLog.e(TAG, "OnPEPlayerEvent(): pelayer is null");
            return;
        }
        PlayerLog.i(TAG, "OnPEPlayerEvent() event:" + event);

        if (443864209 == event) {
            notifyEvent(13, event, 0, null, 250);
        } else {
            notifyEvent(13, event, 0, null);
        }

    }

    @Override
    protected void handlePeEvent(int event) {
        // Events are dropped once PlayerLogic reports it is no longer alive.
        if (!alive) {
            PlayerLog.e(TAG, "onPEPlayerEvent : PlayerLogic is released");
            return;
        }
        int currentBufferSize = 0;
        switch (event) {
            case 205587672: // buffering finished
                // States 4 and 5 return after the flag is set. State 3 first reports 100%
                // buffering, and an active player is then told to play.
                bufferFinished = true;
                int playStatus = pePlayer.pePlayer_GetState();
                PlayerLog.i(TAG, "PE_EVENT_BUFFER_FINISH statuts:" + playStatus);
                if (playStatus == 4 || playStatus == 5) {
                    return;
                }
                if (playStatus == 3) {
                    notifyEvent(3, 100, 0, null);

                }
                if (playParams.isActive()) {
                    pePlayer.pePlayer_Play();
                    notifyPlaying(this);
                }
                break;

            case 205649550: // buffering update
                int status = pePlayer.pePlayer_GetState();
                // A negative buffer size is treated as 0 before the proxy sees it. In state 4 the
                // method returns before any percentage is computed. Playback starts at 100% only
                // when active and not suspended, which is what keeps a suspended player paused.
                currentBufferSize = (Integer) pePlayer.pePlayer_GetInfo(209520535);
                if (currentBufferSize < 0) {
                    currentBufferSize = 0;
                }
                PlayerLog.i(TAG, "pe currentBufferSize is :" + currentBufferSize + "  playState:" + status);
                playerProxy.setBufferSize(currentBufferSize);
                if (status == 4) {
                    PlayerLog.i(TAG, "pe event buffer return playState is :" + status);
                    return;
                }
                bufferPercent = playParams.calcBufferPercent((long) currentBufferSize);
                if (bufferFinished) {
                    bufferPercent = 100;
                }
                PlayerLog.i(TAG, "PE_EVENT_BUFFERING_UPDATE percentage :" + bufferPercent + "status:"
                        + playParams.isActive());
                if (status == 3) {

                    notifyEvent(3, bufferPercent, 0, null);
                }
                if (bufferPercent >= 100) {
                    notifyEvent(1100, 0, null);
                    if (playParams.isActive() && !playParams.isSuspended()) {
                        PlayerLog.i(TAG, "Startup_KPI playerClient.PEPlayer_Play():");
                        pePlayer.pePlayer_Play();
                        notifyPlaying(this);
                        if (timeShiftTimer != null){
                            timeShiftTimer.setTsTime(((Long) pePlayer.pePlayer_GetInfo(442119822)).longValue());
                        }
                    }
                }

                break;

            case 210098257:
                // Reports 200/812 with the engine's value for info key 495264545.
                notifyEvent(200, 812, 0, (Integer) pePlayer.pePlayer_GetInfo(495264545));
                break;

            case 210105998:

                // The current bitrate is reported twice, once as an Integer extra under 200/811
                // and once as an int argument under 1101.
                Integer bitrate = (Integer) pePlayer.pePlayer_GetInfo(442118945);
                notifyEvent(200, 811, 0, bitrate);
                notifyEvent(1101, bitrate.intValue(), null);

                break;

            case 443610766: // prepared

                PlayerLog.i(TAG, "Startup_KPI OnPEPlayerEvent() prepared message");
                // On prepared, the DASH duration is refreshed and the EIT source is set before
                // ready is announced, and queued parameters are applied last.
                refreshDashDuration();
                pePlayer.pePlayer_SetParam(543802960, 1);
                updateEitSource();

                setReady(true);
                notifyEvent(1, 0, 0, null);
                replayPendingParams();
                break;
            case 444192730:
                // The new time-shift range becomes the stored duration used by
                // currentPlaybackPosition and seekToOffset.
                Integer newTSRange = (Integer) pePlayer.pePlayer_GetInfo(288745119);
                PlayerLog.i(TAG, "newTSRange:" + newTSRange);
                playParams.setDuration(newTSRange);
                break;

            case 443864209:
                setFinished(true);
                notifyEvent(6, 0, 0, null);
                break;
            case 541951001: // video info
                PEVideoInfo videoinfo = null;
                videoinfo = (PEVideoInfo) pePlayer.pePlayer_GetInfo(541951001);
                if (videoinfo != null) {
                    notifyEvent(5, videoinfo.width, videoinfo.height, null);
                } else {
                    PlayerLog.w(TAG, "video info is null");
                }
                break;

            case 492692446:

                PlayerLog.i(TAG, "report SMPTE ok :" + playParams.getSmpteId());
                notifyEvent(200, 813, 0, null);
                break;
            case 259114588: // error
                // The engine code and spec are mapped to a player error code by HSSPlayer, and the
                // spec travels as the extra argument.
                PEError peError = (PEError) pePlayer.pePlayer_GetLastError();

                if (peError != null) {
                    PlayerLog.e(TAG, "OnPEPlayerEvent(): PEEvent.PE_EVENT_ERROR peError.spec:" + peError.spec);

                    notifyEvent(100, HSSPlayer.switchPEcode2Hacode(peError.code, peError.spec),
                            peError.spec, null);
                } else {
                    PlayerLog.e(TAG, "OnPEPlayerEvent(): PEEvent.PE_EVENT_ERROR peError is Null");
                }
                break;

            case 442041560:
                notifyEvent(2, 0, 0, null);
                break;

            case 427349782: // output control
                PlayerLog.i(TAG, "PE EVENT OUTPUT CONTROL");

                // A JSON parse failure in handleOutputControl is logged and the event is otherwise
                // ignored.
                String controlInfo = (String) pePlayer.pePlayer_GetInfo(422945500);
                try {
                    handleOutputControl(controlInfo);
                } catch (JSONException e) {
                    PlayerLog.e(TAG, e);
                }

                PlayerLog.i(TAG, "vmx control info is :" + controlInfo);
                break;
            case 221570014:
                // Applies the stored CC switch and language again once CC data appears, then
                // reports 200/807.
                PlayerLog.i(TAG, "report cc data ,switch is " + playParams.getParam(HASetParam.SET_CC_ONOFF));
                setProperties(HASetParam.SET_CC_ONOFF, playParams.getParam(HASetParam.SET_CC_ONOFF));
                setProperties(HASetParam.SET_CC_SUBITITLE, playParams.getCcLang());
                notifyEvent(200, 807, 0, null);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no surface is set. Otherwise the rectangle is stored and sent as the
     * display size with pixel format 474268352, and the frame is redrawn. It is called by
     * applySurface and by the SET_SURFACE_SIZE property.
     */
    public void setDisplayRect(Rect rect) {
        PlayerLog.d(TAG, "setConfigInfo() handle:" + this);
        if (null == getSurface()) {
            PlayerLog.e(TAG, "setConfigInfo(): surfaceHolder is null");
            return;
        }
        displayRect = rect;

        PEDisplay peDisplay = new PEDisplay();
        peDisplay.width = rect.width();
        peDisplay.height = rect.height();
        peDisplay.pixFormat = 474268352;
        PlayerLog.d(TAG, "setConfigInfo(): =" + peDisplay);
        PlayerLog.d(TAG, "setConfigInfo():PESetConfig.PE_CONFIG_SET_VIDEO_DISPLAY, width:" + peDisplay.width
                + " height:" + peDisplay.height);
        pePlayer.pePlayer_SetParam(239982230, peDisplay);
        pePlayer.pePlayer_RedrawFrame();
    }

    /**
     * Returns the engine's result for the aspect parameter; the redraw runs regardless of that
     * result.
     */
    private int applyAspectRatio(int mode, int heightRatio, int widthRatio) {
        PlayerLog.d(TAG, "PowerPlayer - > setVideoAspectRatio(): type = " + mode + "height==" + heightRatio
                + "; width==" + widthRatio);

        PEAspectRatio aspect = new PEAspectRatio();
        aspect.mode = mode;
        aspect.heightRatio = heightRatio;
        aspect.widthRatio = widthRatio;
        int ret = pePlayer.pePlayer_SetParam(192259021, aspect);
        pePlayer.pePlayer_RedrawFrame();
        return ret;
    }

    /**
     * Accepts its arguments but only logs.
     */
    private void applyVideoScale(int type, int x, int y) {
        PlayerLog.e(TAG, "setVideoScale(): not support VideoScale on HardCode ");
    }

    /**
     * Forwarded as event 9 without logging, unlike the HTTP and bandwidth reports.
     */
    public void onPEPlayerSegMonitor(PESegDownInfo segmentInfo) {
        notifyEvent(9, segmentInfo);
    }

    public void onPEPlayerHttpMonitor(PEHttpDownInfo httpInfo) {
        PlayerLog.i(TAG, "OnPEPlayerHttpMonitor: PEHttpDownInfo=" + httpInfo);
        notifyEvent(7, httpInfo);
    }

    public void onPEPlayerBWSwitchMonitor(PEBWSwitchInfo bwSwitchInfo) {
        PlayerLog.i(TAG, "onPEPlayerBWSwitchMonitor: PEBWSwitchInfo=" + bwSwitchInfo);
        notifyEvent(8, bwSwitchInfo);
    }

    /**
     * The log line reads the first element, so the array is expected to hold at least one
     * subtitle; all of them are forwarded as event 14.
     */
    public void onPEPlayerSubtitle(PESubtitle[] subtitles, int subType) {
        PlayerLog.i(TAG, "onPEPlayerSubtitle: subtitle=" + subtitles[0]);
        notifyEvent(14, subtitles);
    }

    /**
     * Skipped once release has cleared the proxy. Otherwise the parser gets the proxy's EIT source
     * and is checked right away against the current position.
     */
    @Override
    protected synchronized void updateEitSource() {
        if (playerProxy != null) {
            eitParser.setSource(playerProxy.getEitSourceUrl());
            checkEitInfo();
        }
    }

    /**
     * Three play-config results are acted on. DROP_BITRATE caps engine key 388900630 at 520000,
     * BAN_OUT_DISPLAY sets OUTPUT_BLOCKING through PlayerLogic, and PLAY_ERROR reports 100/110,
     * stops and blanks the frame. Other values are ignored.
     */
    private void handleOutputControl(String controlInfo) throws JSONException {
        int controlValue = OTTCA.getPlayConfig(controlInfo);
        switch (controlValue) {
            case OTTCA.DROP_BITRATE:
                pePlayer.pePlayer_SetParam(388900630, 520000);
                break;

            case OTTCA.BAN_OUT_DISPLAY:
                setProperties(HASetParam.OUTPUT_BLOCKING, 1);
                break;

            case OTTCA.PLAY_ERROR:
                notifyEvent(100, 110, 0, null);
                stop();
                clearFrame();
                break;

            default:
                break;
        }
    }

    /**
     * With VR mode above 0, the caller's surface becomes the VR renderer's output and the engine
     * draws into a new Surface built on the returned SurfaceTexture. release() destroys the VR
     * renderer under the same mode check.
     */
    private Surface wrapSurfaceForVr(Surface inputSurface) {
        Surface newSurface = null;
        if (playParams.getVrMode() > 0) {
            VRInterface.create(inputSurface);
            SurfaceTexture texture = (SurfaceTexture) VRInterface.addCallbackAndStart();
            newSurface = new Surface(texture);
        } else {
            newSurface = inputSurface;
        }
        return newSurface;

    }

    /**
     * The surface is passed before setDisplayRect runs, because setDisplayRect returns early when
     * no surface is set.
     */
    @SuppressLint("NewApi")
    private void applySurface() {
        Surface surface = getSurface();
        PlayerLog.i(TAG, "set PE Surface: " + surface);
        pePlayer.pePlayer_SetParam(558728097, wrapSurfaceForVr(surface));

        PlayerLog.i(TAG, "set surface: ");

        setDisplayRect(displayRect);

        pePlayer.pePlayer_RedrawFrame();
    }

    /**
     * Runs only while the engine is playing. Types 0 and 3 use the stored playback position, and
     * other types use the engine's absolute time. A valid entry sets the black state, reports
     * 200/820 with the text, and may seek before the position is marked as played.
     */
    private void checkEitInfo() {
        if (!isPlaying()) {
            return;
        }
        Long position;
        if (playParams.getContentType() == 0 || playParams.getContentType() == 3) {
            position = Long.valueOf(currentPlaybackPosition());
        } else {
            position = (Long) getProperties(HAGetParam.PLAYING_ABSOLUTE_TIME);
        }
        DtEit.EitInfo info = eitParser.parse(position.longValue());
        if (info.valid) {
            if (info.blackScreen) {
                setBlackScreen(1);
            } else {
                setBlackScreen(0);
            }
            notifyEvent(200, 820, info.blackScreen ? 1 : 0,
                    info.text);
            PlayerLog.i(TAG, "report the EIT info is :" + info.text);
            if (info.seekTime >= 0) {
                // seekTime is in seconds and is converted to milliseconds, so 30 becomes 30000.
                PlayerLog.i(TAG, "internal seek:" + info.seekTime * 1000L);
                seekToTime(info.seekTime * 1000);
            }
            eitParser.markPlayed(position);
        }
    }

    /**
     * True between a black-screen 1 and the following 0. While it is set, setProperties refuses
     * every key except SET_BLACK_SWITCH.
     */
    private boolean blackOut = false;

    /**
     * 1 maps to event 803 and 0 to 804, and any other value returns -1. The engine keys change,
     * the frame is redrawn and the event is reported only on a real change. For example, a 1 while
     * already blacked out returns -1.
     */
    private int setBlackScreen(int blackValue) {
        int returnStaus = -1;
        int eventId;

        if (blackValue == 1) {
            eventId = 803;
        } else if (blackValue == 0) {
            eventId = 804;
        } else {
            return returnStaus;
        }

        if ((blackOut && blackValue == 0) || (!blackOut && blackValue == 1)) {
            pePlayer.pePlayer_SetParam(187785933, blackValue);
            pePlayer.pePlayer_SetParam(540107469, blackValue);
            pePlayer.pePlayer_RedrawFrame();
            blackOut = !blackOut;
            notifyEvent(200, eventId, 0, null);
            returnStaus = eventId;
        }

        return returnStaus;
    }

    /**
     * Writes the same two engine keys as a black-screen request but leaves blackOut unchanged, so
     * setProperties keeps accepting every key.
     */
    @Override
    protected void clearFrame() {
        PlayerLog.i(TAG, "removeFrame");
        pePlayer.pePlayer_SetParam(187785933, 1);
        pePlayer.pePlayer_SetParam(540107469, 1);
        pePlayer.pePlayer_RedrawFrame();
    }

    /**
     * An empty language is ignored. Otherwise the CC ID for that name is looked up from the
     * engine's current list, sent to the engine, and the language is stored for later
     * reapplication.
     */
    private void setCcSubtitle(String ccLanguage) {
        PlayerLog.i(TAG, "setCCSubtitle :" + ccLanguage);
        if (!TextUtils.isEmpty(ccLanguage)) {
            PECCMulLangs peCCMulLangs;
            peCCMulLangs = (PECCMulLangs) pePlayer.pePlayer_GetInfo(288675286);
            if (peCCMulLangs != null) {
                PlayerLog.i(TAG, "peCCMulLangs:" + peCCMulLangs);
                Map<String, Integer> ccLangMap = buildCcLangMap(peCCMulLangs);
                Integer ccId = ccLangMap.get(ccLanguage);
                pePlayer.pePlayer_SetParam(490595158, ccId);
                playParams.setCcLang(ccLanguage);
                PlayerLog.i(TAG, "successed to switched cc subtitle :" + ccId);
            } else {
                PlayerLog.e(TAG, "switched cc subtitle failed,peCCMulLangs is null");
            }
        }
    }

    /**
     * With the post-increment test, onPeriodicUpdate refreshes on every 11th call: the count runs
     * from 0 to 10 and resets on the call that finds 10.
     */
    int tickCount = 0;

    @Override
    protected void onPeriodicUpdate() {
        if (tickCount++ >= 10) {
            tickCount = 0;
            refreshDashDuration();
        }
    }

    /**
     * Acts only for content type 2 over DASH. The stored duration changes only when both the old
     * and new values are positive and differ. For example, 3600000 becomes 3605000, while an old
     * value of 0 is never replaced here.
     */
    private void refreshDashDuration() {
        if ((playParams.getContentType() == 2) && (netMedia == NetMedia.DASH)) {
            Object total_time = pePlayer.pePlayer_GetInfo(243122910);
            if (total_time == null) {
                PlayerLog.e(TAG, "getDuration() object null ");
            } else {
                int newDuration = (Integer) total_time;
                int oldDuration = playParams.getDuration();
                PlayerLog.d(TAG, "getDuration_1:newDuration = " + newDuration + " oldDuration:" + oldDuration);
                if ((oldDuration > (0)) && (newDuration > (0)) && !(oldDuration == newDuration)) {
                    playParams.setDuration((Integer) total_time);
                }
            }
        }
    }

    /**
     * Counts calls the same way as tickCount, so a "601|" buffer-size record is written on every
     * 11th call while the engine exists.
     */
    int traceTickCount = 0;

    @Override
    protected void reportTraceTick() {
        if (traceTickCount++ >= 10 && pePlayer != null) {
            traceTickCount = 0;
            int bufferSize = (Integer) pePlayer.pePlayer_GetInfo(209520535);
            DmpBase.writeEventTrace(handle, "601|" + bufferSize);
            PlayerLog.d(TAG, "checkTraceLog :601|" + bufferSize);
        }
    }

    /**
     * Supplies the time-shift timer's clock: the engine's current time in state 4, and -1 in any
     * other state.
     */
    public long currentTime() {
        Long value = -1L;
        if (pePlayer.pePlayer_GetState() == 4) {
            value = (Long) pePlayer.pePlayer_GetInfo(442119822);
        }

        return value;
    }

}
