package com.noahedu.system;

/** Test-only vendor class: returns v, or is absent when v is null. */
public class NEnvironment {
    /**
     * Typed Object so tests can set a File for directories or a String for states.
     */
    public static Object v;

    public static Object getExternalStorageDirectory() {
        return v;
    }

    public static Object getInternalStorageDirectory() {
        return v;
    }

    public static Object getExternalStorageState() {
        return v;
    }

    public static Object getInternalStorageState() {
        return v;
    }
}
