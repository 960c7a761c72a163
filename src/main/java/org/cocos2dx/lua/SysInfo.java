package org.cocos2dx.lua;

import android.os.Build;

/**
 * The device's model, brand and OS version.
 */
public class SysInfo {
    /**
     * Each value is read from android.os.Build on every call and does not change for the device.
     */
    public static String getDevice_model() {
        return Build.MODEL;
    }

    public static String getDevice_brand() {
        return Build.BRAND;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
