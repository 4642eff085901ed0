/*
 * Loads an app's server configuration, trying a network fetch first and falling back to a cached
 * file. readConfigInfo starts the GET together with a 3-second timer; whichever of response,
 * failure or timer runs first sets isReadFromServerFinishOrTimeout and settles the result. Valid
 * content from either source is parsed by setSocketIOUrl and published in
 * ConstantConfigure.configBean, and a valid network body is also written to the cache file.
 */
package com.rz.gms.connect.config;

import com.rz.gms.BuildConfig;
import com.rz.gms.ErrorInfo;
import com.rz.gms.GMSSdkContext;
import com.rz.gms.ResultCallback;
import com.rz.gms.invite.timer.Timers;
import com.rz.gms.utils.EmptyUtils;
import com.rz.gms.utils.FileUtil;
import com.rz.gms.utils.JsonUtils;
import com.rz.gms.utils.LogUtils;
import com.rz.gms.utils.OkhttpUtils;

import java.io.File;

public class ConfigReader {

    private GMSSdkContext context;
    private String appId;
    private String configUrl;//外部配置的配置url

    /**
     * Never reassigned here, so the net base URL and the net cache file name are always the ones
     * used.
     */
    private int usedDBNetDomain = DB_DOMAIN_NET;
    private ResultCallback requestConfigCallback;
    private static final int DB_DOMAIN_DEV = 0;
    private static final int DB_DOMAIN_NET = 1;

    /**
     * Shorter than OkhttpUtils' 8 s connect and 5 s read timeouts, so a slow server falls back to
     * the cache before the request itself fails.
     */
    private static final int CONFIGURE_REQUEST_TIMEOUT = 3000;//3s

    private static final String DevDomainConfigFileName = "dev_verconfigfile";
    private static final String NetDomainconfigFileName = "net_verconfigfile";
    private static final String BASE_URL_NET = "https://api.config-service.example";
    private static final String BASE_URL_DEV = "https://api-dev.config-service.example";

    /**
     * Whichever of response, failure and timer arrives later sees true and returns without
     * touching the callback.
     */
    private boolean isReadFromServerFinishOrTimeout = false;

    public ConfigReader(GMSSdkContext context, String appId, String configUrl) {
        this.context = context;
        this.configUrl = configUrl;
        this.appId = appId;
    }

    public void readConfigInfo(ResultCallback callback) {
        this.requestConfigCallback = callback;
        if (context.checkNetWork()) {
            // Cleared before the timer is posted; a flag left true by an earlier read would make
            // both the timer and the response return early, and the callback would never run.
            isReadFromServerFinishOrTimeout = false;
            Timers.getInstance().postRunnableDelay(readFromServerTimeoutRunnable, CONFIGURE_REQUEST_TIMEOUT);
            readFromServer();
        } else {
            readLocalConfig();
        }
    }

    /**
     * Clears the callback after calling it, so only one of onReadSuccess or onReadFailed may run
     * per read; the finish flag is what stops the server and timeout paths from both getting here.
     */
    private void onReadSuccess() {
        requestConfigCallback.onSuccess(null);
        requestConfigCallback = null;
    }

    private void onReadFailed(ErrorInfo errorInfo) {
        requestConfigCallback.onFailure(errorInfo);
        requestConfigCallback = null;
    }

    private Runnable readFromServerTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isReadFromServerFinishOrTimeout) {
                return;
            }
            isReadFromServerFinishOrTimeout = true;
            log("readFromServer timeout");
            readLocalConfig();
        }
    };

    private static final boolean SHOW_LOG = BuildConfig.showConfigureLog;
    private static final String TAG = "ConfigReader";

    private void log(String content) {
        if (!SHOW_LOG) {
            return;
        }
        if (EmptyUtils.isEmpty(content)) {
            return;
        }
        LogUtils.e(TAG, content);
    }

    /**
     * Takes configUrl when non-empty, else the net base, stores that base in apiServer as a side
     * effect, then appends the path and appId; e.g. base B and appId 42 give
     * B/config/api/v1/gms-server?appId=42.
     */
    public String getServerUrl() {
        StringBuffer sb = new StringBuffer();
        if (!EmptyUtils.isEmpty(configUrl)) {
            sb.append(configUrl);
        } else {
            sb.append(baseServerBaseUrl());
        }
        apiServer = sb.toString();
        sb.append("/config/api/v1/gms-server?appId=").append(appId);
        return sb.toString().trim();
    }

    private String apiServer = null;

    public String getApiServer() {
        return apiServer == null ? "" : apiServer;
    }

    private String baseServerBaseUrl() {
        String url = BASE_URL_NET;
        switch (usedDBNetDomain) {
            case DB_DOMAIN_DEV:
                url = BASE_URL_DEV;
                break;
            case DB_DOMAIN_NET:
                url = BASE_URL_NET;
                break;
        }
        return url;
    }

    private void readFromServer() {
        String url = getServerUrl();
        log("readFromServer：url:" + url);
        OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Validation and caching happen before the flag check, so a response arriving
                // after the timeout still refreshes the cache file and
                // ConstantConfigure.configBean.
                String content = result.toString();
                boolean resultOk = setSocketIOUrl(content);
                if (resultOk) {
                    FileUtil.writeFile(context.getConfigDir(), getConfigFileName(), content);
                }
                if (isReadFromServerFinishOrTimeout) {
                    return;//已经请求超时，走了读取本地配置，此处就不走了
                }
                isReadFromServerFinishOrTimeout = true;
                if (resultOk) {
                    onReadSuccess();
                } else {
                    log("readFromServer invalid body: " + content);
                    readLocalConfig();
                }
            }

            @Override
            public void onFail(Exception e) {
                if (isReadFromServerFinishOrTimeout) {
                    return;//已经请求超时，走了读取本地配置，此处就不走了
                }
                isReadFromServerFinishOrTimeout = true;
                log("readFromServer onFail:" + e.getMessage());
                readLocalConfig();
            }
        });
    }

    private void readLocalConfig() {
        File mFile = new File(getLocalConfigPath());
        if (!mFile.exists()) {
            log("readLocalConfig file not exists");
            onReadFailed(new ErrorInfo(-1, "readConfig fail"));
            return;
        }

        String localFileContent = FileUtil.readFile(context.getConfigDir(), getConfigFileName());
        log("readLocalConfig: " + localFileContent);
        boolean resultOk = setSocketIOUrl(localFileContent);
        if (resultOk) {
            onReadSuccess();
        } else {
            onReadFailed(new ErrorInfo(-1, "set socket io url fail"));
        }
    }

    private String getConfigFileName() {
        return usedDBNetDomain == DB_DOMAIN_NET ? NetDomainconfigFileName : DevDomainConfigFileName;
    }

    /**
     * Joins the directory string and the file name directly, with no separator added.
     */
    private String getLocalConfigPath() {
        return context.getConfigDir() + getConfigFileName();
    }

    /**
     * Accepts only code 200 with a non-empty tavernServers list; e.g.
     * {"code":200,"data":{"tavernServers":[]}} parses but returns false. On any false result the
     * stored bean is left unchanged.
     */
    private boolean setSocketIOUrl(String configContent) {
        if (EmptyUtils.isEmpty(configContent)) {
            return false;
        }

        ConfigBean cBean = JsonUtils.GsonToBean(configContent, ConfigBean.class);
        if (cBean == null) {
            return false;
        }
        if (cBean.code != 200 || cBean.data == null || cBean.data.tavernServers == null || cBean.data.tavernServers.size() <= 0) {
            return false;
        }

        ConstantConfigure.configBean = cBean;
        log("setSocketIOUrl success, configContent:" + configContent);
        return true;
    }

}
