/*
 * Wraps one shared OkHttpClient behind a lazily created singleton and offers GET and POST helpers.
 * The asynchronous get, post and postJson build a request with the SDK User-Agent and go through
 * doResult, which reports to a ResultCallback on OkHttp's worker threads with the body as a
 * String. The blocking getSyn with a callback and postSyn run doSynTask on the caller's thread and
 * record the call in startDownCall, so closeDownLoadTask can cancel it. TLS uses the platform's
 * default trust store and hostname check.
 */
package com.rz.gms.utils;

import com.rz.gms.BuildConfig;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @description：OkhttpUtils
 **/
public class OkhttpUtils {

    /**
     * 接口返回的数据回调类接口
     */
    public interface ResultCallback<T> {
        /**
         * 返回请求成功的方法
         */
        void onSuccess(T data);

        /**
         * 返回请求失败的方法
         */
        void onFail(Exception e);
    }

    /**
     * Built once in the constructor and shared by every request, so its dispatcher, pool and
     * timeouts apply to all callers.
     */
    private OkHttpClient mOkHttpClient;
    public final static String USER_AGENT = "User-Agent";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Idle connections are kept for only 1 second, at most 5 of them, so requests in quick
     * succession reuse sockets while later ones reconnect.
     */
    private OkhttpUtils(){
        //连接池参数
        int POOL_MAX_IDLE_COUNT = 5;
        int POOL_KEEP_ALIVE_TIME = 1;
        TimeUnit POOL_KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        //设置核心线程数 5. 最大线程数5 长连接空闲时间5分钟,阻塞队列设置64个.
        ThreadPoolExecutor service = new ThreadPoolExecutor(5, 5, 5L, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(64), new ThreadPoolExecutor.DiscardOldestPolicy());
        // With core timeout enabled, all 5 threads can exit after 5 idle minutes. The dispatcher
        // admits 10 requests at once (5 per host) but only 5 threads run, so extra admitted calls
        // wait in the 64-slot queue; if that queue ever fills, the oldest waiting task is dropped
        // and its callback does not run.
        service.allowCoreThreadTimeOut(true);
        Dispatcher dispatcher = new Dispatcher(service);
        dispatcher.setMaxRequests(10);
        dispatcher.setMaxRequestsPerHost(5);
        SSLSocketClient sslSocket = new SSLSocketClient();
        X509TrustManager x509TrustManager = null;
        // getTrustManager returns null on any failure, and then no custom socket factory is set
        // and OkHttp keeps its own defaults. When it is not null it holds exactly one
        // X509TrustManager, so the cast of element 0 holds.
        TrustManager[] trustManager = sslSocket.getTrustManager();
        if (trustManager != null) {
            x509TrustManager = (X509TrustManager) trustManager[0];
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connection failures are not retried; connecting may take up to 8 s, and reads and writes
        // up to 5 s each.
        builder.retryOnConnectionFailure(false)
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);
        if (x509TrustManager != null)
            builder.sslSocketFactory(sslSocket.getSSLSocketFactory(), x509TrustManager);
        builder.hostnameVerifier(sslSocket.getHostnameVerifier())
                .dispatcher(dispatcher)
                .connectionPool(new ConnectionPool(POOL_MAX_IDLE_COUNT, POOL_KEEP_ALIVE_TIME, POOL_KEEP_ALIVE_TIME_UNIT))
                .build();

        mOkHttpClient = builder.build();
    }

    private static class OkhttpUtilsHolder {
        private static OkhttpUtils instance = new OkhttpUtils();
    }

    /**
     * The holder class builds the instance on first use, so the null branch is normally not taken.
     */
    public static OkhttpUtils getInstance() {
        if (OkhttpUtilsHolder.instance == null) {
            synchronized (OkhttpUtilsHolder.instance){
                if (OkhttpUtilsHolder.instance == null) {
                    OkhttpUtilsHolder.instance = new OkhttpUtils();
                }
            }
        }
        return OkhttpUtilsHolder.instance;
    }


    private Request request;

    /**
     * An empty url returns without calling the callback at all, so callers need their own timeout.
     * Removing the header before adding it leaves a single User-Agent value.
     */
    public void get(String url, final ResultCallback callback) {
        if (EmptyUtils.isEmpty(url)) {
            return;
        }
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT,getUserAgent())
                .url(url)
                .build();
        doResult(callback, request);
    }

    /**
     * Blocks the calling thread and returns null for an empty url or an IOException; otherwise the
     * caller owns the Response and must close it.
     */
    public Response getSyn(String url) {
        if (EmptyUtils.isEmpty(url)) {
            return null;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Passes doget=true, so onSuccess receives the Response itself; doSynTask closes it as soon as
     * the callback returns, so the body must be read inside onSuccess.
     */
    public void getSyn(String url, final ResultCallback callback) {
        if (EmptyUtils.isEmpty(url)) {
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        doSynTask(request, callback, true);
    }


    Call startDownCall;

    /**
     * Cancels the last blocking call and then every call the dispatcher holds, so pending
     * asynchronous requests such as the config fetch are cancelled too and report through onFail.
     */
    public void closeDownLoadTask() {
        if (startDownCall != null) {
            startDownCall.cancel();
            startDownCall = null;
        }
        if(mOkHttpClient!=null && mOkHttpClient.dispatcher()!=null){
            mOkHttpClient.dispatcher().cancelAll();
        }
    }

    public void closeAllRequest(){
        mOkHttpClient.dispatcher().cancelAll();
    }

    /**
     * A null body builds a plain GET without the custom User-Agent, not an empty POST.
     */
    public void post(String url, FormBody body, final ResultCallback callback) {
        if (EmptyUtils.isEmpty(url)) {
            return;
        }

        Request request;
        if (body == null) {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } else {
            request = new Request.Builder()
                    .removeHeader(USER_AGENT)
                    .addHeader(USER_AGENT,getUserAgent())
                    .url(url)
                    .post(body)
                    .build();
        }
        doResult(callback, request);
    }

    /**
     * Runs on the caller's thread. Each call started here overwrites startDownCall, so
     * closeDownLoadTask can target only the latest one directly. A non-2xx response becomes onFail
     * with an IOException carrying response.toString(), and the response is closed in finally when
     * present.
     */
    private void doSynTask(Request request, final ResultCallback callback, final boolean doget) {
        Response response = null;
        try {
            Call call = startDownCall = mOkHttpClient.newCall(request);
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                if (callback != null) {
                    if (!doget) {
                        callback.onSuccess(response.body().string());
                    } else
                        callback.onSuccess(response);
                }
            } else {
                if (callback != null && response != null)
                    callback.onFail(new IOException(response.toString()));
            }
        } catch (IOException e) {
            if (callback != null)
                callback.onFail(e);
        } finally {
            if (response != null)
                response.close();
        }
    }

    Request postRequest;

    /**
     * Same request shape as post, but blocking, and onSuccess receives the body String because
     * doget is false.
     */
    public void postSyn(String url, FormBody body, final ResultCallback callback) {
        Request postRequest;
        if (body == null) {
            postRequest = new Request.Builder()
                    .url(url)
                    .build();
        } else {
            postRequest = new Request.Builder()
                    .removeHeader(USER_AGENT)
                    .addHeader(USER_AGENT,getUserAgent())
                    .url(url)
                    .post(body)
                    .build();
        }
        doSynTask(postRequest, callback, false);
    }

    private RequestBody body;

    public void postJson(String url, String json, final ResultCallback callback) {
        // Sends json as the body with the UTF-8 JSON media type.
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT,getUserAgent())
                .url(url)
                .post(body)
                .build();
        doResult(callback, request);
    }

    private static final String APP_PACKNAME = "AppPackage/";
    private static final String SDK_VERSION = "AndroidSdkVersion/";
    private static final String SDK_BUILDTIME = "AndroidBuildTime/";
    private static final String SDK_GIT_BRANCH = "AndroidGitBranch/";
    private static final String SDK_GIT_COMMITID = "AndroidGitCommitId/";
    private static final String SEPARATE = ";";

    private static final String ROOMID = "RoomId/";
    private static final String JOIN_ROOM = "JoinRoomType/";



    /**
     * The result has the form
     * AppPackage/AndroidSdkVersion/<VERSION_NAME>;AndroidBuildTime/<BUILD_TIME>;AndroidGitCommitId/<GIT_COMMITID>;
     * followed by getsdkUA(), with the values taken from BuildConfig.
     */
    public static String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        builder.append(APP_PACKNAME)
                .append(SDK_VERSION)
                .append(BuildConfig.VERSION_NAME)
                .append(SEPARATE)
                .append(SDK_BUILDTIME)
                .append(BuildConfig.BUILD_TIME)
                .append(SEPARATE)
                .append(SDK_GIT_COMMITID)
                .append(BuildConfig.GIT_COMMITID)
                .append(SEPARATE)
                .append(getsdkUA());
        return builder.toString();
    }

    private static String getsdkUA() {
        StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

    /**
     * Callbacks run on the dispatcher's executor threads, not on the caller's. A non-2xx status
     * reaches onFail as a RuntimeException whose message is the code, e.g. "404". Because
     * onSuccess runs inside the try, an exception thrown from it is caught, and the same callback
     * then also gets onFail.
     */
    private void doResult(final ResultCallback callback, Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failcallback(callback, e);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String strs = response.message();
                    if (response.isSuccessful()) {
                        successCallback(callback,strs, response.body().string());
                    } else {
                        failcallback(callback, new RuntimeException(response.code() + ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failcallback(callback, e);
                } finally {
                    // Closed in finally so the connection goes back to the pool even when reading
                    // the body throws.
                    response.close();
                }
            }
        });
    }

    private void failcallback(final ResultCallback callback, final Exception e) {
        if (callback != null) {
            callback.onFail(e);
        }
    }

    private void successCallback(final ResultCallback callback, String msg, final String s) {
        if (callback != null) {
            callback.onSuccess(s);
        }
    }

    private void successCallback(final ResultCallback callback, final Response response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    class SSLSocketClient {
        //获取这个SSLSocketFactory
        public SSLSocketFactory getSSLSocketFactory() {
            try {
                // Initialised with the same default trust manager; any failure is rethrown
                // unchecked, which would abort the constructor.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, getTrustManager(), new SecureRandom());
                return sslContext.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        //获取TrustManager
        private TrustManager[] getTrustManager() {
            TrustManagerFactory trustManagerFactory = null;
            try {
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Anything other than a single X509TrustManager is rejected; that exception, like
                // any other here, is printed and turned into a null return.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                return new TrustManager[]{trustManager};
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public HostnameVerifier getHostnameVerifier() {
            // Delegates each check to the default HTTPS hostname verifier, so behaviour matches
            // HttpsURLConnection.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // 使用系统默认的主机名校验
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };

            return hostnameVerifier;
        }
    }
}
