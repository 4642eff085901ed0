/*
 * Gson target for the config response: status code and tavern server list.
 */
package com.rz.gms.connect.config;

import java.util.ArrayList;

public class ConfigBean {

    public int code;
    public Data data;

    public class Data {
        public ArrayList<String> tavernServers;
    }
}
