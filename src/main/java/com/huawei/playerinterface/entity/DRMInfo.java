/*
 * Holds four immutable DRM strings that can travel in a Parcel between processes. setDRMInfo hands
 * them to a PEPlayer as one engine parameter and returns the engine's result code. writeToParcel
 * and CREATOR must keep the same field order.
 */
package com.huawei.playerinterface.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.PEPlayerInterface.VeriMatrixCaInfo;

/**
 * VMX DRM settings: set on a player with HASetParam.DRM, or registered with the CA through
 * dmpExecute 1102. The log path is where the CA client keeps its files.
 */
public class DRMInfo implements Parcelable {
    /**
     * All fields are final and set only by the constructor.
     */
    private final String server;
    private final String companyName;
    private final String deviceId;
    private final String logPath;

    public DRMInfo(String server, String companyName, String deviceId, String logPath) {
        this.server = server;
        this.companyName = companyName;
        this.deviceId = deviceId;
        this.logPath = logPath;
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

    public String getLogPath() {
        return logPath;
    }

    /**
     * Hands the settings to the engine (key 387434040). Below 0 when the engine refuses them: an
     * empty field, or a CA registration that does not succeed.
     */
    public int setDRMInfo(PEPlayer player) {
        // Builds a new engine info object from the four fields on each call and returns the
        // engine's code unchanged.
        return player.pePlayer_SetParam(387434040, new VeriMatrixCaInfo(server, companyName, deviceId, logPath));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeString(server);
        dest.writeString(companyName);
        dest.writeString(deviceId);
        dest.writeString(logPath);
    }

    public static final Parcelable.Creator<DRMInfo> CREATOR = new Parcelable.Creator<DRMInfo>() {
        @Override
        public DRMInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the strings are read back as server,
            // company, device, log path.
            return new DRMInfo(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public DRMInfo[] newArray(int size) {
            return new DRMInfo[size];
        }
    };

    @Override
    public String toString() {
        return server + " company:" + companyName + " device:" + deviceId + " path:" + logPath;
    }
}
