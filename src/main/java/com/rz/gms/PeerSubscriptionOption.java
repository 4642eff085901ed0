package com.rz.gms;

/**
 * user status flag, this flag can be used for PeersSubscribe argument, set different flag according to need
 */
public class PeerSubscriptionOption {
    /**
     * ONLINE is 0, so it adds nothing if flags are OR-ed together.
     */
    public static final int ONLINE = 0;
    public static final int USER_ATTRIBUTES = 1;
}
