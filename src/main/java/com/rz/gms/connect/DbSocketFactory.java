/*
 * Creates and retunes one socket.io client socket for the tavern connection. getSocketInstance
 * must run first, because prepareConnect, reconnectAndUpdateQuery, updateUrl and
 * setReconnectDelayTimeByTimes all work on mSocket and on the sendopts it was built with. Later
 * changes are pushed into the socket's already-built Manager by reflection: its private opts field
 * is overwritten to carry a fresh login query, and its uri field to point at the next server,
 * picked round-robin from ConstantConfigure. One OkHttpClient is shared by every socket through
 * the socket.io defaults.
 */
package com.rz.gms.connect;

import com.rz.gms.bean.LoginParams;
import com.rz.gms.connect.config.ConstantConfigure;
import com.rz.gms.utils.LogUtils;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.client.Url;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DbSocketFactory {
    private static final String DEFAULT_IOURL_NET = "https://socket-net.example";
    private static final String DEFAULT_IOURL_DEV = "https://socket-dev.example:20081";

    private static final String DEFAULT_IOURL = DEFAULT_IOURL_NET;
    /**
     * Filled in with APP, the login appid as roomId, and the URL-encoded JSON from createQuery as
     * token.
     */
    private static final String ARGUMENTSTR = "app=%s&roomId=%s&token=%s";
    private static final String APP = "tavern";
    private Socket mSocket = null;
    private static final int TIME_OUT = 6000;
    private static final boolean ALLOWED_RECONNECT = false;
    /**
     * Instance field that starts at 1000 ms; it is copied into sendopts only when the socket is
     * first built and is later changed by setReconnectDelayTimeByTimes.
     */
    private int RECONNECT_DELAY_TIME = 1000;
    public static final int RECONNECT_ATTEMPTS = Integer.MAX_VALUE;

    /**
     * Static, so the choice made by the last getIOURL call is shared by every instance; it stays
     * false until getIOURL has run once.
     */
    private static boolean startAutoChange = false;
    /**
     * Starts at -1 so the first pre-increment in getIOURL picks index 0.
     */
    private  static int urlIndex = -1;

    private LoginParams loginParams;
    private IO.Options sendopts;
    private static OkHttpClient okHttpClient;
    private String tavernServer = null;

    static {
        // Raising both dispatcher limits to 1000 lets many concurrent calls share the one client,
        // which is installed below as the socket.io default.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1000);
        dispatcher.setMaxRequestsPerHost(1000);
        okHttpClient = new OkHttpClient.Builder().dispatcher(dispatcher).build();

        IO.setDefaultOkHttpWebSocketFactory(okHttpClient);
        IO.setDefaultOkHttpCallFactory(okHttpClient);
    }

    /**
     * Double-checked creation: the outer test skips the lock once a socket exists, and the inner
     * test stops two threads that both saw null from each building one. The options ask for a new
     * Manager per socket, a 6000 ms timeout, built-in reconnection turned off and the websocket
     * transport only.
     */
    Socket getSocketInstance() throws Exception {
        if (mSocket == null) {
            synchronized (Socket.class) {  //封住的事这个类的所有对象，
                if (mSocket == null) {

                    sendopts = new IO.Options();
                    sendopts.forceNew = true;
                    sendopts.timeout = TIME_OUT;
                    sendopts.reconnection = ALLOWED_RECONNECT;
                    sendopts.reconnectionDelay = RECONNECT_DELAY_TIME;
                    sendopts.reconnectionAttempts = RECONNECT_ATTEMPTS;
                    sendopts.transports = new String[]{"websocket"};

                    mSocket = IO.socket(DEFAULT_IOURL,sendopts);
                }
            }
        }
        return mSocket;

    }

    private String getIOURL(){
        if(ConstantConfigure.configBean !=null){
            int size = ConstantConfigure.configBean.data.tavernServers.size();
            startAutoChange = size>1;
            // Pre-increment followed by modulo walks the list round-robin: with three servers and
            // urlIndex at -1, successive calls pick 0, 1, 2, then 0 again.
            String tavernServer = ConstantConfigure.configBean.data.tavernServers.get((++urlIndex)%size);
            try {
                // Only a syntax check: a failure is printed, and the string is still stored and
                // returned.
                Url.parse(tavernServer);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            this.tavernServer = tavernServer;
            return tavernServer;
        }
        // With no config loaded, returns an empty string and leaves tavernServer and
        // startAutoChange unchanged.
        return "";
    }

    public String getTavernServer(){
        return tavernServer;
    }

    void release() {

        synchronized (Socket.class) {  //封住的事这个类的所有对象，
            // Nulling the field lets the next getSocketInstance call build a fresh socket.
            if (mSocket != null) {
                mSocket.disconnect();
                mSocket = null;
            }
        }
    }

    private String createQuery() {
        JSONObject object = new JSONObject();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String connectTime = sdf.format(new Date());

        try {
            object.put("token", loginParams.getToken());
            object.put("userId", loginParams.getUid());
            object.put("timestamp", loginParams.getTimeStamp());
            object.put("connectTime", connectTime);
            // connectTime is the local-clock text form, and connectTimeStamp is the epoch
            // milliseconds for about the same moment.
            object.put("connectTimeStamp", System.currentTimeMillis());

        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still encoded and sent.
            e.printStackTrace();
        }

        // Encoding stops the braces, quotes and spaces in the JSON from breaking the query string.
        return URLEncoder.encode(object.toString(), StandardCharsets.UTF_8);
    }

    boolean prepareConnect(LoginParams loginParams) {

        this.loginParams = loginParams;

        String query = String.format(ARGUMENTSTR, APP, loginParams.getAppid(), createQuery());

        // sendopts is null until getSocketInstance has run, so calling this first throws here,
        // outside the try below.
        sendopts.query = query;

        try {

            // The Manager was built from the earlier options, so its private opts field is
            // replaced to make the new query apply on the next connect.
            Field field = Manager.class.getDeclaredField("opts");
            field.setAccessible(true);
            field.set(mSocket.io(), sendopts);

            return true;
        } catch (Exception e) {
            LogUtils.e(LogUtils.LOG_SOCKET,"error: " + e.toString());
            return false;
        }
    }

    boolean reconnectAndUpdateQuery(LoginParams loginParams){
        this.loginParams = loginParams;
        try {
            String query = String.format(ARGUMENTSTR, APP, loginParams.getAppid(), createQuery());
            Field field = Manager.class.getDeclaredField("opts");
            field.setAccessible(true);
            sendopts.query = query;
            field.set(mSocket.io(), sendopts);
            // Unlike prepareConnect, this connects straight away with the refreshed query.
            mSocket.connect();
            return true;
        } catch (Exception e) {
            LogUtils.e(LogUtils.LOG_SOCKET,"error: " + e.toString());
            return false;
        }
    }

    void setReconnectDelayTimeByTimes(int times){
        if (mSocket != null) {
            // Backoff by attempt count: 1, 2 and 3 give 1000, 2000 and 4000 ms; any other value,
            // including 0 or a negative number, gives 6000 ms.
            switch (times) {
                case 1:
                    RECONNECT_DELAY_TIME = 1000;
                    break;
                case 2:
                    RECONNECT_DELAY_TIME = 2000;
                    break;
                case 3:
                    RECONNECT_DELAY_TIME = 4000;
                    break;
                default:
                    RECONNECT_DELAY_TIME = 6000;
            }
            // Applied to the live Manager directly; sendopts keeps its original delay.
            mSocket.io().reconnectionDelay(RECONNECT_DELAY_TIME);

        }
    }

    void changeUrlAuto() {
        // Rotates only when the last getIOURL call saw more than one server.
        if(!startAutoChange){
            return;
        }
        updateUrl();
    }

    void updateUrl() {
        String url = getIOURL();
        try {

            URI uri = new URI(url);
            URL parse = Url.parse(uri);
            URI uri1 = null;
            try {
                uri1 = parse.toURI();
            } catch (URISyntaxException e) {
                // Wrapped so that the outer catch logs it the same way as the reflection errors.
                throw new RuntimeException(e);
            }
            // Rewrites the Manager's private uri so the next connect goes to the new server; on
            // any failure the old uri stays and only a log line is written.
            Field field = Manager.class.getDeclaredField("uri");
            field.setAccessible(true);
            field.set(mSocket.io(), uri1);

        } catch (Exception e) {
            LogUtils.e(LogUtils.LOG_SOCKET,"error: " + e.toString());
        }
    }

}
