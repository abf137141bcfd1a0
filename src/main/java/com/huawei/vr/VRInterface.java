/*
 * Declares static native entry points for the VR view. The static initializer loads both native
 * libraries when the class is first initialized, and a missing library raises
 * UnsatisfiedLinkError.
 */
package com.huawei.vr;

import android.view.Surface;

public class VRInterface {
    static final String TAG = "VRInterface";

    public static native Object addCallbackAndStart();

    public static native void create(Surface surface);

    public static native void destroy();

    public static native void setFov(float x, float y);

    public static native void setRotate(float x, float y);

    static {
        System.loadLibrary("Vr360");
        System.loadLibrary("VrInterface");
    }
}
