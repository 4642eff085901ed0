/*
 * Serializable record of one error report: app version name and code, OS version, device vendor
 * and model, an id, the error text and the time it happened.
 */
package com.rz.gms.bean;

import java.io.Serializable;

public class ErrorMsgBean implements Serializable {
    private String appVerCode;
    private String appVerName;
    private String osVer;
    private String vendor;
    private String model;
    private String mid;
    private String errMsg;
    private String errTime;

    /**
     * Argument order differs from the field order: name comes before code, and time before
     * message.
     */
    public ErrorMsgBean(String appVerName, String appVerCode, String osVer,
                        String vendor, String model, String mid,String errTime, String errMsg) {
        this.appVerName = appVerName;
        this.appVerCode = appVerCode;
        this.osVer = osVer;
        this.vendor = vendor;
        this.model = model;
        this.mid = mid;
        this.errMsg = errMsg;
        this.errTime = errTime;
    }

}
