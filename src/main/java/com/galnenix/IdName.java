package com.galnenix;

/**
 * A member or device as the native library reports it: its id and its display name.
 */
public class IdName {
    public String id;
    public String name;

    /**
     * Stores both values as given, null included.
     */
    public IdName(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
