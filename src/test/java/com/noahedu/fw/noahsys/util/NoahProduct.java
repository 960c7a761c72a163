package com.noahedu.fw.noahsys.util;

/** Test-only vendor class: returns v, or is absent when v is null. */
public class NoahProduct {
    /**
     * Tests assign this directly, and both getters return the same value.
     */
    public static Object v;

    public static Object getProductID() {
        return v;
    }

    public static Object getProductName() {
        return v;
    }
}
