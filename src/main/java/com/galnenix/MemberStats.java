package com.galnenix;

/**
 * A member's statistics as the native library reports them: volumes, byte counts and rates.
 */
public class MemberStats {
    /**
     * Plain fields that start at zero until they are set.
     */
    public int volIn;
    public int volOut;
    public long bsRecv;
    public long bsSend;
    public double recv;
    public double send;
}
