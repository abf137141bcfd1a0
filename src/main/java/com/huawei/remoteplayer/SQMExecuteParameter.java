/*
 * Parcelable carrier of a timestamp, a type, a count, an array of string keys and an array of int
 * values.
 */
package com.huawei.remoteplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class SQMExecuteParameter implements Parcelable {

    public SQMExecuteParameter() {
    }

    private long timestamp;

    private String keys[];

    private int values[];

    private int type;

    private int count;

    /**
     * Reads timestamp, type and count, then keys and values, in the same order writeToParcel
     * writes them; reordering one side alone misaligns every later field.
     */
    public SQMExecuteParameter(Parcel in) {
        timestamp = in.readLong();
        type = in.readInt();
        count = in.readInt();

        // readArray always returns an Object[], so copy it into a String[]
        Object[] keyArray = in.readArray(String.class.getClassLoader());
        keys = keyArray == null ? null : Arrays.copyOf(keyArray, keyArray.length, String[].class);

        // An int[] written with writeValue is read back as an int[], and a null array written that
        // way reads back as null.
        values = (int[])in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(timestamp);
        out.writeInt(type);
        out.writeInt(count);
        out.writeArray(keys);
        out.writeValue(values);
    }

    public static final Parcelable.Creator<SQMExecuteParameter> CREATOR
            = new Parcelable.Creator<SQMExecuteParameter>() {

        @Override
        public SQMExecuteParameter[] newArray(int size) {
            return new SQMExecuteParameter[size];
        }

        @Override
        public SQMExecuteParameter createFromParcel(Parcel in) {
            return new SQMExecuteParameter(in);
        }
    };
}
