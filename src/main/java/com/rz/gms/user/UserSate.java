package com.rz.gms.user;

/**
 * Login state codes. The values are spaced, not consecutive, so compare against the constants.
 */
public class UserSate {

    public static final int LOGIN_IDLE = 0;

    public static final int LOGIN_DISConnect = 2;

    /**
     * user login failed
     */
    public static final int LOGIN_FAILED = 5;

    /**
     * user starts to log in
     */
    public static final int LOGIN_START = 10;

    /**
     * user login success
     */
    public static final int LOGIN_SUCCESS = 15;



}
