/*
 * Holds a pair of float increments and passes them through Android Parcels, writing x then y and
 * reading them back in that order in the Parcel constructor.
 */
package com.huawei.vr;

import android.os.Parcel;
import android.os.Parcelable;

public class VRPosition implements Parcelable {
    /**
     * createFromParcel and newArray just delegate to the helper methods above them.
     */
    public static final Creator<VRPosition> CREATOR = new Creator<VRPosition>() {
        public VRPosition[] newPositionArray(int size) {
            return new VRPosition[size];
        }

        public VRPosition createPositionFromParcel(Parcel source) {
            return new VRPosition(source);
        }

        public VRPosition[] newArray(int size) {
            return newPositionArray(size);
        }

        public VRPosition createFromParcel(Parcel source) {
            return createPositionFromParcel(source);
        }
    };
    float xIncrease;
    float yIncrease;

    public float getxIncrease() {
        return this.xIncrease;
    }

    public float getyIncrease() {
        return this.yIncrease;
    }

    public VRPosition(float x, float y) {
        this.xIncrease = x;
        this.yIncrease = y;
    }

    public VRPosition(Parcel in) {
        this.xIncrease = in.readFloat();
        this.yIncrease = in.readFloat();
    }

    public VRPosition() {
    }

    public String toString() {
        return "Point x:" + this.xIncrease + " y:" + this.yIncrease;
    }

    /**
     * Returns 0 because only two floats are written, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in VRPosition(Parcel), or x and y would be swapped
     * on the receiving side; flags is ignored.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.xIncrease);
        dest.writeFloat(this.yIncrease);
    }
}
