package com.huawei.playerinterface.parameter;

/**
 * Each constant carries two ints: the code returned by getValue and a key returned by getPeKey.
 * Many constants share the key -1, and REAL_TIME_BITRATE and MEDIA_CODEC_TYPE share 541951001, so
 * a key never identifies one constant.
 */
public enum HAGetParam {
    /**
     * Stream bit rate set.
     */
    MEDIA_BITRATES(101, -1),

    /**
     * Video speed (unit: KB / s), the download speed of hlsClient per second.
     */
    DOWNLOAD_SPEED(102, -1),

    /**
     * Buffering the remaining play length (unit: seconds). The amount of buffering contributed by the download. For hlsclient, it is the length of the audio part.
     */
    BUFFER_LENTH( 103, 209520535),

    /**
     * Bit rate of the currently playing video stream.
     */
    PLAY_BITRATE(104, 442118945),

    /**
     * Audio track information.
     */
    AUDIO_TRACK_INFO( 105, 192505694),

    /**
     * Subtitle track information.
     */
    SUBTITLES_TRACK_INFO( 106, 494716318),

    /**
     * Frame rate for the playback video stream.
     */
    VIDOE_FPS(107, 540346013),

    /**
     * Player version number.
     */
    PLAYER_VERSION(108, -1),

    /**
     * Player I number.
     */
    I_FRAME_NUM(109, 323012696),

    /**
     * The current amount of data downloaded.
     */
    DOWNLOADED_SIZE(110, -1),

    /**
     * The number of video frames dropped.
     */
    VIDEO_DROPPED_FRAMES(111, 540608279),

    /**
     * The actual frame rate of the vidoe stream playback.
     */
    VIDEO_INFO_FPS(112, 541918877),

    /**
     * Caption data.
     */
    CC_SUBTITLE_DATA(113, 288675286),

    /**
     * Captions the current captioned CCID.
     */
    CC_PRESENT_CCID(114, 288674646),

    /**
     * Subtitle the currently playing subtitle track ID.
     */
    PRESENT_SUBTITLE(115, -1),

    /**
     * Currently playing audio track ID.
     */
    PRESENT_AUDIO(116, 442118878),

    /**
     * Current playback time.
     */
    PLAYING_ABSOLUTE_TIME(117, 442119822),

    /**
     * The current playback state.
     */
    PRESENT_STATE( 118, -1),

    /**
     * Bitrate number(use case: get the current video bitrate index).
     */
    BITRATE_NUMBER( 119, -1),

    /**
     * The URL of the play address.
     */
    ORIGINAL_URL( 120, -1),

    /**
     * Final URL of the play address after redirection.
     */
    FINAL_URL( 121, -1),

    /**
     * Video type.
     */
    PLAY_TYPE(122, -1),

    /**
     * 设置Bitrate标识符字符串，组合bitrate写到文件名中，格式为Kbps_H264/H265
     */
    BITRATE_IDENTIFIER( 123, -1),

    /**
     * 具体chunk分片下载的IP
     */
    PLAYER_CHUNCK_SOURCE_IP( 124, -1),

    /**
     * 字幕开关
     */
    CC_SWITCH(125, 288675664),

    /**
     * Decoder type.
     */
    MEDIA_CODEC_TYPE( 126, 541951001),

    /**
     * DAA jar stander address.
     */
    DOLBY_DAA_END_POINT(127, 240698330),

    /**
     * dolby-on/off.
     */
    DOLBY_DAA_DAP_ONOFF(128, 240698265),

    /**
     * dialog-enhancement.
     */
    DOLBY_DAA_DIALOG_ENHANCEMENT(129, 240698255),

    /**
     * 播放一个片段接收数据总的字节数。
     */
    PLAYER_RECEIVED_BYTE_NUMBER(130, -1),

    REAL_TIME_BITRATE(131, 541951001),

    /**
     * 当前是否正在播放
     */
    IS_PLAYING(132, -1),

    /**
     * 当前播放的位置
     */
    CURRENT_POSITION(133, -1),

    /**
     * 获取媒体的时长
     */
    MEDIA_DURATION(144, -1),

    MEDIA_WIDTH(145, -1),

    MEDIA_HEIGHT(146, -1),

    MEDIA_PLAYING_STATUS(147, -1),

    ONE_KEY_DATA(149, -1),

    /**
     * 播放过程中IPADDRESS地址
     */
    PLAYER_CHUNCK_SOURCE_HOST(150, -1),

    SMPTE_SUBTITLE_DATA(151, 292910742),

    SMPTE_PRESENT_ID(152, -1),

    /**
     * 字幕开关QUERY
     */
    SMPTE_SWITCH_STATUS(153, 292910928),

    LAST_ERROR(154, -1),

    /**
     * chunk端口
     */
    PLAYER_CHUNCK_SOURCE_PORT( 155, -1),

    GET_QP_FOR_UVMOS(156, 292398111),

    /**
     * 首包时间
     */
    FIRST_PACKAGE_TIME(157, -1);

    /**
     * Codes run from 101 to 157 with gaps at 134 to 143 and 148, so a code cannot be derived from
     * ordinal(). Keep new codes unique, since valueOf(int) returns the first match.
     */
    private int intValue = 0;
    public int getValue() {
        return intValue;
    }

    private int peKey = 0;
    public int getPeKey() {
        return peKey;
    }

    /**
     * Linear scan over values(), which returns a fresh copy of the constant array on each call.
     */
    public static HAGetParam valueOf(int val) {
        for (HAGetParam param : values()) {
            if (param.intValue == val) {
                return param;
            }
        }
        // No constant has this value: fails like an unknown constant name
        return valueOf("");
    }

    /**
     * Stores both numbers unchanged; nothing checks codes or keys for duplicates when a constant
     * is added.
     */
    private HAGetParam(int val, int peKey) {
        intValue = val;
        this.peKey = peKey;
    }
}
