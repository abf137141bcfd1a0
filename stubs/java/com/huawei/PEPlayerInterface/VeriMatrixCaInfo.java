/*
 * Stand-in for the playback engine's VMX CA registration data: server, company, device id and
 * the folder the CA client keeps its files (and log) in.
 */
package com.huawei.PEPlayerInterface;

import android.text.TextUtils;

public class VeriMatrixCaInfo {
    private final String server;
    private final String companyName;
    private final String deviceId;
    private final String storePath;

    public VeriMatrixCaInfo(String server, String companyName, String deviceId, String storePath) {
        this.server = server;
        this.companyName = companyName;
        this.deviceId = deviceId;
        this.storePath = storePath;
    }

    public String getServer() {
        return server;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStorePath() {
        return storePath;
    }

    public boolean hasEmptyValue() {
        return TextUtils.isEmpty(server) || TextUtils.isEmpty(companyName) || TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(storePath);
    }

    @Override
    public String toString() {
        return server + " company:" + companyName + " device:" + deviceId + " path:" + storePath;
    }
}
