/*
 * Static holder for the last bean that ConfigReader validated.
 */
package com.rz.gms.connect.config;

public class ConstantConfigure {

    public static ConfigBean configBean;

}
