/*
 * Maps each settable SQM parameter to a fixed, distinct integer code returned by getValue; unlike
 * the getter enum, no value type is recorded.
 */
package com.huawei.sqm;

public enum SQMSetParam {
    SQM_USER_NAME(0x1a),
    SQM_USER_PASSWORD(0x1b),
    SQM_USE_HTTPS(0x1c),
    SQM_USE_HTTPS_CERT(0x1d),
    SQM_HTTPS_CERT_FULLPATH(0x1e),
    SQM_USE_DIGEST_AUTH(0x1f),
    SQM_SUBSCIBER_SWITCH(0x22),
    SQM_WIFI_RSSI(0x2a),
    SQM_UPDATE_DOWNLOAD_VALUE(44);
    
    private int value;

    public int getValue() {
        return this.value;
    }

    private SQMSetParam(int value) {
        this.value = value;
    }
}
