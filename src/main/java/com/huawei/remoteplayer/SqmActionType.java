/*
 * Gives names to a single sequence of integer action codes running from 0xC9 (201) to 0xEE (238).
 * The class holds no state and no methods, and every member is a compile-time constant. The Java
 * compiler therefore copies each value into any code that reads it, so a changed number only
 * reaches that code once it is recompiled.
 */
package com.huawei.remoteplayer;

public class SqmActionType {
    public static final int ACTION_INIT                   = 0xC9;
    public static final int ACTION_EOP_SQM_INIT           = 0xCA;
    public static final int ACTION_RELEASE                = 0xCB;
    public static final int ACTION_RELEASE_GETPOT         = 0xCC;
    public static final int ACTION_UPLOAD_REPORT          = 0xCD;
    /**
     * The codes are not contiguous: after 0xCD the next value is 0xD1, so 0xCE, 0xCF and 0xD0
     * carry no name here.
     */
    public static final int ACTION_SET_NOT_BUFFER_TIME    = 0xD1;
    public static final int ACTION_SET_OPT_INT            = 0xD2;
    public static final int ACTION_SET_OPT_CHAR           = 0xD3;
    public static final int ACTION_SET_CHANGE_DELAY_TIME  = 0xD4;
    public static final int ACTION_SET_TS_INFO            = 0xD5;
    /**
     * 0xD6 is likewise skipped between this code and the previous one.
     */
    public static final int ACTION_SET_PLAYOUT_TIME       = 0xD7;
    public static final int ACTION_SET_VMOS_PARAM         = 0xD8;
    public static final int ACTION_GET_OPT_INT            = 0xD9;
    public static final int ACTION_GET_OPT_CHAR           = 0xDA;
    public static final int ACTION_GET_PLAYLIST           = 0xDB;
    public static final int ACTION_GET_TS_REQUEST_URL     = 0xDC;
    public static final int ACTION_GET_TS_REQUEST_NUM     = 0xDD;
    public static final int ACTION_GET_TS_REQUEST_OK_NUM  = 0xDE;
    public static final int ACTION_GET_HTTP_REQUEST_FAILED_NUM = 0xDF;
    public static final int ACTION_GET_HTTP_REQUEST_RECEIVED_BYTES = 0xE0;
    public static final int ACTION_GET_REDIRECT_NUM       = 0xE1;
    public static final int ACTION_GET_STREAM_INFO        = 0xE2;
    public static final int ACTION_GET_OPT_DOUBLE         = 0xE3;
    public static final int ACTION_UVMOS_REGISTER         = 0xE4;
    public static final int ACTION_UVMOS_UNREGISTER       = 0xE5;
    public static final int ACTION_UVMOS_CALC_SEGMENT     = 0xE6;
    public static final int ACTION_UVMOS_CALC_NETWORK_PLAN= 0xE7;
    public static final int ACTION_STATE                  = 0xE8;
    public static final int ACTION_REGISTER               = 0xE9;
    public static final int ACTION_GET_DATA_INT           = 0xEA;
    public static final int ACTION_GET_DATA_STRING        = 0xEB;
    public static final int ACTION_SET_DATA               = 0xEC;
    public static final int ACTION_RESET_STUN             = 0xED;
    /**
     * Highest code in the sequence: 0xEE is 238, so all 34 named codes fall within 201 to 238.
     */
    public static final int ACTION_GET_STARTUP_EVENT      = 0xEE;
};
