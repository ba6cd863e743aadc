/*
 * Runs a firmware version check through OtaManager and walks the result through a chain of
 * asynchronous steps, reporting the outcome to the registered activity callback. startCheck hands
 * networkCallback to OtaManager, and a successful reply goes to parseCheckResult. That method
 * either reuses package details OtaManager already holds or requests the file list, whose callback
 * in turn signals readiness, fetches the notify file and starts the download. Each outcome is
 * posted as a message code to a main-looper Handler, so callback calls and version caching happen
 * on the UI thread; onEvent handles the same codes arriving as EventMessage objects. Steps share
 * details through the OtaInfo held by AccessoryManager, so each step stores its fields before
 * starting the next request.
 */
package com.huawei.accessory.ui.newota.check;

import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.accessory.AccessoryManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.download.base.DownloadCallback;
import com.huawei.accessory.ota.path.FileUtils;
import com.huawei.accessory.hota.download.HotaFileBean;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.contract.UpdateContract;
import com.huawei.accessory.ui.newota.manager.OtaManager;
import com.huawei.accessory.utils.HiAnalyticsUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.bean.NotifyFileBean;
import com.huawei.accessory.utils.network.HotaCheckResult;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * single instance of audio version checker
 */
public class VersionChecker extends UpdateContract.UpdateBasePresenter {
    private static final String logTag = "a";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile VersionChecker instance = null;
    /**
     * Fetched once when this checker is built and used for every request and stored-value lookup
     * below.
     */
    private OtaManager otaManager = OtaManager.getInstance();
    /**
     * Set by markUpdatePending and consumed by event code 16385 in onEvent, so one marked update
     * triggers at most one onAutoUpdate call.
     */
    private boolean updatePending = false;

    /**
     * Receives the outcome of the check request registered in startCheck; every result is
     * forwarded to handler as a message code so the activity callback is reached on the main
     * looper.
     */
    private Callback networkCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException exception) {
            // The error text travels in the message's data Bundle under errMsg, which the handler
            // reads back for logging only.
            Message msg = new Message();
            msg.what = 12291;
            Bundle bundle = new Bundle();
            bundle.putCharSequence("errMsg", "检查新版本异常：" + exception.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
            HiAnalyticsUtils.reportOtaDot("300005", "2");
            LogUtils.logInfo(logTag,"app network is not connect, update next time");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A null response is treated as no new version rather than as a failure, so the
            // callback gets false and the device's cached version is rewritten.
            if (response == null) {
                LogUtils.logInfo(logTag, "当前没有新版本");
                handler.sendEmptyMessage(12296);
                return;
            }
            LogUtils.logInfo(logTag, "onResponse: " + response.toString());
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, so this branch needs no explicit
                // close; the value OtaManager reports as the new version name is passed in for
                // comparison.
                String responseBody = response.body().string();
                LogUtils.logInfo(logTag, "response ----->" + responseBody);
                LogUtils.logInfo(logTag, "app onPsiReportFinish "+response.code());
                parseCheckResult(responseBody,getCurrentVersion());
            } else {
                LogUtils.logInfo(logTag, "response not success");
                LogUtils.logInfo(logTag, "psi app vail: " + response.isSuccessful());
                // Only the unsuccessful branch closes explicitly because its body is never read;
                // an HTTP error status such as 404 ends up as no new version, not as a failure.
                response.close();
                handler.sendEmptyMessage(12296);
            }
        }
    };

    /**
     * Second step: receives the package description requested in parseCheckResult, copies it into
     * OtaInfo and requests the file list; a null result or a failure reports a failed check.
     */
    private DownloadCallback<HotaFileBean> fileListCallback = new DownloadCallback<HotaFileBean>() {
        /**
         * @param data download filelist.xml data
         */
        @RequiresApi(api = VERSION_CODES.LOLLIPOP)
        @Override
        public void onSuccess(HotaFileBean data) {
            if (data != null) {
                LogUtils.logInfo(logTag, "download filelist.xml succeed.");
                // The size arrives as text and is trimmed before being parsed as an int, e.g. "
                // 1048576 " becomes 1048576, which Formatter turns into a human-readable size for
                // the app context's locale.
                String totalSizeString = Formatter.formatFileSize(AccessoryManager.getInstance().getAppContext(),
                        Integer.valueOf(data.getTotalSize().toString().trim()));
                // Keeps OtaInfo from receiving a null size string.
                if (totalSizeString == null) {
                    totalSizeString = "";
                }
                LogUtils.logVerbose(logTag, "HotaFileBean totalSize = " + totalSizeString);
                // These fields must be stored before requestFileList, because customNotifyCallback
                // reads the notify URL and file name back from OtaInfo.
                AccessoryManager.getInstance().getOtaInfo().setTotalSize(totalSizeString);
                AccessoryManager.getInstance().getOtaInfo().setFileListUrl(data.getFileListUrl());
                AccessoryManager.getInstance().getOtaInfo().setFileHash(data.getFileHash());
                AccessoryManager.getInstance().getOtaInfo().setFilePath(data.getFilePath());
                AccessoryManager.getInstance().getOtaInfo().setZipName(data.getZipName());
                AccessoryManager.getInstance().getOtaInfo().setNotifyUrl(data.getNotifyUrl());
                AccessoryManager.getInstance().getOtaInfo().setNotifyFileName(data.getNotifyFileName());

                // The version id passed here is the one parseCheckResult stored before starting
                // this step.
                otaManager.requestFileList(data.getFileListUrl(), AccessoryManager.getInstance().getOtaInfo().getVersionId(), customNotifyCallback);
            } else {
                Message msg = new Message();
                msg.what = 12291;
                Bundle bundle = new Bundle();
                bundle.putCharSequence("errMsg", "解析file list文件异常");
                msg.setData(bundle);
                handler.sendMessage(msg);
                HiAnalyticsUtils.reportOtaDot("300107", "2");
            }
        }

        /**
         * @param code error code
         * @param message error message
         */
        @Override
        public void onFailure(int code, String message) {
            LogUtils.logInfo(logTag, "download filelist.xml failed: " + message);
            Message msg = new Message();
            msg.what = 12291;
            Bundle bundle = new Bundle();
            bundle.putCharSequence("errMsg", "下载file list文件失败");
            msg.setData(bundle);
            handler.sendMessage(msg);
            HiAnalyticsUtils.reportOtaDot("300108", "2");
        }
    };

    /**
     * Third step: on success it first posts the new-version code, so the callback hears of success
     * before the notify file and download are requested.
     */
    private DownloadCallback<List<String>> customNotifyCallback = new DownloadCallback<List<String>>() {
        /**
         * @param data downloaded data
         */
        @RequiresApi(api = VERSION_CODES.LOLLIPOP)
        @Override
        public void onSuccess(List<String> data) {
            handler.sendEmptyMessage(12289);
            // The notify-file request uses its own callback, whose outcome only updates notify
            // errors and never reaches the check callback.
            otaManager.requestNotifyFile(AccessoryManager.getInstance().getOtaInfo().getNotifyUrl(),
                    AccessoryManager.getInstance().getOtaInfo().getVersionId(),
                    AccessoryManager.getInstance().getOtaInfo().getNotifyFileName(),
                    notifyFileCallback);

            // Started right after the notify request is issued, without waiting for its result.
            otaManager.startDownload();
        }

        /**
         * @param code error code
         * @param message error message
         */
        @Override
        public void onFailure(int code, String message) {
            Message msg = new Message();
            msg.what = 12291;
            Bundle bundle = new Bundle();
            bundle.putCharSequence("errMsg", message);
            msg.setData(bundle);
            handler.sendMessage(msg);
            HiAnalyticsUtils.reportOtaDot("300110", "2");
        }
    };

    /**
     * Last step: a failed notify-file download is only logged and does not change the reported
     * check result.
     */
    private DownloadCallback<NotifyFileBean> notifyFileCallback = new DownloadCallback<NotifyFileBean>() {
        /**
         * @param data download notify file data
         */
        @RequiresApi(api = VERSION_CODES.LOLLIPOP)
        @Override
        public void onSuccess(NotifyFileBean data) {
            // Stores the parsed error list on AccessoryManager; nothing in this class reads it
            // back.
            AccessoryManager.getInstance().setNotifyErrors(data.getErrors());
        }

        /**
         * @param code error code
         * @param message error message
         */
        @Override
        public void onFailure(int code, String message) {
            LogUtils.logDebug(logTag, "download custom_notify.xml failed");
        }
    };

    /**
     * Bound to the main looper so every message posted from network or download callbacks is
     * handled on the UI thread, in the order posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.logDebug(logTag, "------ handleMessage ------");
            switch (msg.what) {
                // new version info is ready
                case 12289:
                    String version = AccessoryManager.getInstance().getOtaInfo().getVersion();
                    // The new version is cached only when a device id is known; a null or empty id
                    // just logs and skips caching, but the callback is still told.
                    if ( null != AccessoryManager.getInstance().getDeviceId() && !"".equals(AccessoryManager.getInstance().getDeviceId())) {
                        LogUtils.logDebug(logTag, "手动检查更新时，刷新缓存！");
                        AccessoryManager.getInstance().cacheDeviceVersion(version, AccessoryManager.getInstance().getDeviceId());
                    } else {
                        LogUtils.logDebug(logTag, "mac 为 null");
                    }

                    if (callback != null) {
                        callback.onCheckResult(true, version);
                    }
                    break;
                // request failed
                case 12291:
                    // Messages sent with sendEmptyMessage, such as the JSON parse failure, carry
                    // an empty Bundle, so msgStr is null and nothing is logged.
                    CharSequence msgStr = msg.getData().getCharSequence("errMsg");
                    if (msgStr instanceof String) {
                        LogUtils.logDebug(logTag, (String) msgStr);
                    }
                    if (callback != null) {
                        callback.onCheckResult(false, "");
                    }
                    break;
                // same version already downloaded
                case 12305:
                    LogUtils.logDebug(logTag, " same new version ");
                    if (callback != null) {
                        callback.onCheckResult(true, "");
                    }
                    break;
                // no new version
                case 12296:
                    // The callback is told first, then the device's currently cached version is
                    // read back and cached again under the same id.
                    if (callback != null) {
                        callback.onCheckResult(false, "");
                    }
                    String version2 = AccessoryManager.getInstance().getDeviceVersion(AccessoryManager.getInstance().getDeviceId());
                    if ( null != AccessoryManager.getInstance().getDeviceId() && !"".equals(AccessoryManager.getInstance().getDeviceId())) {
                        LogUtils.logDebug(logTag, "手动检查更新时没有新版本,则缓存当前耳机版本！");
                        AccessoryManager.getInstance().cacheDeviceVersion(version2, AccessoryManager.getInstance().getDeviceId());
                    } else {
                        LogUtils.logDebug(logTag, "productId 为 null");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @param id product id
     */
    public void setProductId(String id){
        // Delegates to OtaManager.setTargetVersion with the given id; no state is kept here.
        otaManager.setTargetVersion(id);
    }

    /**
     * @return singe instance
     */
    public static VersionChecker getInstance(){
        // The unsynchronized test skips the lock once an instance exists, and the second test
        // inside the lock keeps two racing callers from both constructing one.
        if (instance == null) {
            synchronized (VersionChecker.class) {
                if (instance == null) {
                    instance = new VersionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * clears the single instance
     */
    public void clearInstance(){
        // Only drops the static reference; any holder of the old instance keeps using it, and the
        // next getInstance builds a fresh one with its own callbacks and updatePending reset to
        // false.
        instance = null;
    }

    /**
     * @param callback audio check activity instance
     */
    public void setCallback(AudioOtaCheckActivity callback){
        // Stores into the inherited callback field read by handler and onEvent; both check it for
        // null, so results arriving before this is set reach no one.
        this.callback = callback;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Delegates solely to OtaManager.loadDeviceInfo; no state in this class changes.
     */
    public void cancelCheck(){
        otaManager.loadDeviceInfo();
    }

    /**
     * @return current version
     */
    public String getCurrentVersion(){
        // Returns OtaManager's new version name; onResponse passes it to parseCheckResult as the
        // version to compare against the server's.
        return otaManager.getNewVersionName();
    }

    public String getProductId(){
        // Also used as the key for the package directory lookup and as the version id stored on a
        // same-version result.
        return otaManager.getNewVersionId();
    }

    public String getDownloadPath(){
        return otaManager.getCurrentVersionId();
    }

    public String getDeviceMac(){
        return otaManager.getCurrentFileSize();
    }

    /**
     * mark update pending
     */
    public void markUpdatePending(){
        // Read only by onEvent for code 16385.
        updatePending = true;
    }

    /**
     * registers the version check callback
     */
    public void startCheck(){
        // Registers networkCallback with OtaManager; nothing in this class issues the request
        // itself.
        otaManager.setCallback(networkCallback);
    }

    /**
     * Turns the check response into one outcome: 12291 for malformed JSON; 12296 for an empty
     * result, a status other than "0" or no usable first component; 12305 when the package is
     * already present; otherwise it starts the file-list request.
     */
    private void parseCheckResult(String body,String currentVersion){
        Gson gson = new Gson();
        HotaCheckResult result;
        try {
            // Gson returns null for an empty body, handled below, while malformed JSON throws
            // JsonParseException and is reported as a failure.
            result = gson.fromJson(body, HotaCheckResult.class);
        } catch (JsonParseException e) {
            handler.sendEmptyMessage(12291);
            return;
        }
        if (result == null) {
            handler.sendEmptyMessage(12296);
            return;
        }

        // Only a status of exactly "0" counts as a result with components; any other status,
        // including null, is treated as no new version.
        if ("0".equals(result.getStatus())) {
            List<HotaCheckResult.Components> components = result.getComponents();
            if (components == null || components.size() <= 0 || components.get(0) == null) {
                handler.sendEmptyMessage(12296);
                return;
            }
            // Only the first component is used; any further components are ignored.
            HotaCheckResult.Components component = components.get(0);
            String version = component.getVersion();
            String versionID = component.getVersionID();
            String url = component.getUrl();

            LogUtils.logInfo(logTag, "-------- version = " + currentVersion + "  newVersion = " + version);
            boolean isSameNewVersion = false;
            // If the version is the same and the upgrade package already exists
            // in the phone directory, no download is needed

            if (!TextUtils.isEmpty(currentVersion) && currentVersion.equals(version)) {
                // Both lookups must return non-empty paths for the versions to count as the same;
                // e.g. current "1.0.2" and server "1.0.2" with both paths known skip the download.
                String packageDir = FileUtils.getPackageDir(getProductId());
                String packagePath = FileUtils.getPackagePath(getProductId(), otaManager.getNewFirmwareName());
                if (!TextUtils.isEmpty(packageDir) && !TextUtils.isEmpty(packagePath)) {
                    isSameNewVersion = true;
                }
            }

            // For a new version, OtaInfo gets the server's values before requestVersionCheck,
            // because fileListCallback later reads the version id from OtaInfo.
            if (!isSameNewVersion) {
                AccessoryManager.getInstance().getOtaInfo().setVersion(version);
                AccessoryManager.getInstance().getOtaInfo().setVersionId(versionID);
                AccessoryManager.getInstance().getOtaInfo().setUrl(url);
                otaManager.requestVersionCheck(url, versionID, fileListCallback);
            } else {
                // For a same version, OtaInfo is filled from OtaManager's stored package details
                // instead, and no download chain is started.
                AccessoryManager.getInstance().getOtaInfo().setVersion(currentVersion);
                AccessoryManager.getInstance().getOtaInfo().setVersionId(getProductId());
                AccessoryManager.getInstance().getOtaInfo().setTotalSize(otaManager.getNewVersionSize());
                AccessoryManager.getInstance().getOtaInfo().setZipName(otaManager.getNewZipName());
                AccessoryManager.getInstance().getOtaInfo().setFirmwareName(otaManager.getNewFirmwareName());
                handler.sendEmptyMessage(12305);
            }
            // The analytics version id is set in both branches from the server's value, as long as
            // it is non-empty.
            if (!TextUtils.isEmpty(versionID)) {
                HiAnalyticsUtils.setVersionId(versionID);
            }
        } else {
            handler.sendEmptyMessage(12296);
        }
    }

    /**
     * @param event event message
     */
    public void onEvent(EventMessage event) {
        LogUtils.logDebug(logTag, "------ fixEventData ------");
        Object data = event.getData();
        // Mirrors the handler's message codes, but runs on whichever thread delivers the event and
        // takes the version or error text from the event's data instead of OtaInfo or a Bundle.
        switch (event.getCode()) {
            // new version info is ready
            case 12289:
                // A non-String payload for this code is ignored entirely: no caching and no
                // callback.
                if (data instanceof String) {
                    String version = (String) data;
                    if ( null != AccessoryManager.getInstance().getDeviceId() && !"".equals(AccessoryManager.getInstance().getDeviceId())) {
                        LogUtils.logDebug(logTag, "手动检查更新时，刷新缓存！");
                        AccessoryManager.getInstance().cacheDeviceVersion(version, AccessoryManager.getInstance().getDeviceId());
                    } else {
                        LogUtils.logDebug(logTag, "mac 为 null");
                    }

                    if (callback != null) {
                        callback.onCheckResult(true, version);
                    }
                }
                break;
            // request failed
            case 12291:
                if (data instanceof String) {
                    LogUtils.logDebug(logTag, (String) data);
                }
                if (callback != null) {
                    callback.onCheckResult(false, "");
                }
                break;
            // same version already downloaded
            case 12305:
                LogUtils.logDebug(logTag, " same new version ");
                if (callback != null) {
                    callback.onCheckResult(true, "");
                }
                break;
            // no new version
            case 12296:
                if (callback != null) {
                    callback.onCheckResult(false, "");
                }
                String version = AccessoryManager.getInstance().getDeviceVersion(AccessoryManager.getInstance().getDeviceId());
                if ( null != AccessoryManager.getInstance().getDeviceId() && !"".equals(AccessoryManager.getInstance().getDeviceId())) {
                    LogUtils.logDebug(logTag, "手动检查更新时没有新版本,则缓存当前耳机版本！");
                    AccessoryManager.getInstance().cacheDeviceVersion(version, AccessoryManager.getInstance().getDeviceId());
                } else {
                    LogUtils.logDebug(logTag, "productId 为 null");
                }
                break;

            // pending update may start
            case 16385:
                // Clearing the flag before calling onAutoUpdate means a repeated event does not
                // fire a second auto update until markUpdatePending is called again.
                if (updatePending) {
                    updatePending = false;
                    if (callback != null) {
                        callback.onAutoUpdate();
                    }
                }
                break;
            default:
                break;
        }
    }
}
