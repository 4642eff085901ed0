/*
 * Integer codes for a peer's presence: online, unreachable or offline.
 */
package com.rz.gms;

public  class PeerOnlineState {

    public static final int ONLINE = 0;
    public static final int UNREACHABLE = 1;//离开,
    public static final int OFFLINE = 2;//退出
}
