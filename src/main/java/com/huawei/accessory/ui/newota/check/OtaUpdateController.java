/*
 * Runs a firmware update as a process-wide singleton. It checks the network, asks the device to
 * start an OTA, downloads the package, hands it to the device for install, and forwards progress
 * and results to the attached view. Device replies arrive through onOtaMessage, keyed by a result
 * code. On code 192 the controller starts the download while the download flag is unset, or tells
 * the device to start upgrading once the flag is set. The anonymous HotaCallback reports download
 * progress, retries failures after a delay, and on success sets the download flag and calls
 * startInstall. The canceled flag, the progress counters and the cancel poll are shared by the
 * callback, the handler and the message switch.
 */
package com.huawei.accessory.ui.newota.check;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DownloadFailedInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAFileSizeNotify;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.hota.HotaCallback;
import com.huawei.accessory.hota.task.HotaUpdateHelper;
import com.huawei.accessory.download.base.DownloadCallback;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.newota.contract.OtaContract;
import com.huawei.accessory.ui.newota.manager.FirmwareManager;
import com.huawei.accessory.ui.newota.manager.OtaManager;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.HiAnalyticsUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.RatioScheduler;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.ThemeHelper;
import com.huawei.accessory.utils.bean.NotifyFileBean;

import java.util.concurrent.ScheduledFuture;

/**
 * ota engine which supports download and upload.
 */
public class OtaUpdateController extends OtaContract.OtaBasePresenter {
    private static final String TAG = "b";
    /**
     * Handle of the periodic cancel poll started by cancelUpdate, kept so that a new cancel or the
     * device's cancel result can stop it.
     */
    private ScheduledFuture cancelFuture;
    private Context context;
    private FirmwareManager firmwareManager;
    /**
     * A failed download is retried until this many failures have been counted, so the third
     * failure reports an error instead of retrying.
     */
    private final int maxRetryCount = 3;
    private long updateStartTime;
    /**
     * Overall download percentage shown to the view, built from baseProgress plus the current
     * attempt's share.
     */
    private int downloadProgress;
    private int batteryThreshold;
    /**
     * Percentage already reached when the last attempt failed; the next attempt's progress is
     * scaled over the range that remains.
     */
    private int baseProgress;
    private int retryCount;
    /**
     * Set on a cancel. Every download callback returns early while it is true, and a 192 reply
     * with no download in progress will not start one.
     */
    private boolean canceled;
    /**
     * Set by the 900 reply; it stops the cancel poll from sending more cancel requests.
     */
    private boolean cancelConfirmed;
    /**
     * Cleared once download progress reaches 95; only reset() sets it back to true.
     */
    private boolean updateAllowed;
    private String firmwarePath;
    /**
     * Number of cancel-poll runs since the last cancelUpdate; the poll ends after four.
     */
    private int cancelCheckCount;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OtaUpdateController instance;
    private UiHandler uiHandler;
    private HotaCallback hotaCallback;

    private OtaUpdateController() {
        context = DeviceInfoManager.getInstance().getAppContext();
        retryCount = 0;
        downloadProgress = 0;
        baseProgress = 0;
        batteryThreshold = 20;
        cancelConfirmed = false;
        updateAllowed = true;
        canceled = false;
        // Bound to the main looper, so delayed retries and handler messages run on the UI thread.
        uiHandler = new UiHandler(Looper.getMainLooper());
        // Shared download listener passed to every firmware download, including retries, so every
        // attempt updates the same counters.
        hotaCallback = new HotaCallback() {
            @Override
            public void onMessage(String message) {
                LogUtils.logDebug(TAG, "hota firmware download success. ");
                // Each callback is ignored after a cancel, so a late event cannot start an install
                // or move the progress bar.
                if (canceled == true) {
                    return;
                }
                // Download finished: the timer and counters restart for the install phase, and the
                // download flag is set so the next 192 reply starts the upgrade.
                updateStartTime = System.currentTimeMillis();
                retryCount = 0;
                downloadProgress = 0;
                baseProgress = 0;
                DeviceInfoManager.getInstance().setOtaType("OTA_UPDATE");
                DeviceInfoManager.getInstance().setDownloading(true);
                OtaManager.getInstance().loadDeviceInfo();
                firmwareManager.checkUpdateState();
                // Install is only sent while a view is attached; without one the download flag
                // stays set but no OTA request goes to the device.
                if (view != null) {
                    view.onUpdateRunning();
                    startInstall(firmwarePath);
                }
            }

            @Override
            public void onState(int progress) {
                if (canceled == true) {
                    return;
                }
                // Integer math maps this attempt's 0–100 onto the range left after earlier
                // attempts; for example, base 40 and progress 50 give 40 + 60 * 50 / 100 = 70.
                downloadProgress = baseProgress + (100 - baseProgress) * progress / 100;
                // This check runs before the clamp below, so any value of 95 or more, including
                // one over 100, clears updateAllowed.
                if (downloadProgress >= 95) {
                    updateAllowed = false;
                }
                LogUtils.logDebug(TAG, "hota download progress = " + downloadProgress);
                if (downloadProgress > 100) {
                    downloadProgress = 100;
                }
                // A zero-progress event still updates the counters but sends nothing to the view.
                if (progress == 0) {
                    return;
                }
                if (view != null) {
                    view.onProgress(downloadProgress, downloadProgress + "%");
                }
            }

            @Override
            public void onStateWithData(int error, Object data) {
                if (canceled == true) {
                    return;
                }
                DownloadFailedInfo info;
                // A payload that is not a DownloadFailedInfo is replaced by a fresh one, so the
                // code below can read it without a null check.
                if (data instanceof DownloadFailedInfo) {
                    info = (DownloadFailedInfo) data;
                } else {
                    info = new DownloadFailedInfo();
                }

                // 下载失败时将下载地址改为https
                if (error == 3 || error == 5) {
                    String url = info.getDownloadUrl();
                    if (url != null && url.contains("https") == false) {
                        String httpsUrl = url.replace("http", "https");
                        info.setDownloadUrl(httpsUrl);
                    }
                }
                LogUtils.logDebug(TAG, " new download url = " + info.getDownloadUrl());
                DeviceInfoManager.getInstance().setDownloading(false);
                final String downloadUrl = info.getDownloadUrl();
                String err = info.getErrMsg();
                LogUtils.logDebug(TAG, " download failed with: " + err);
                // The reached percentage becomes the base, so the retry continues from it rather
                // than from zero.
                baseProgress = downloadProgress;
                retryCount++;
                // Trace with the limit of 3: failures one and two schedule retries, while the
                // third resets the counters and reports the error. A missing URL reports the error
                // at once.
                if (downloadUrl == null || retryCount >= maxRetryCount) {
                    //失败超过最大次数
                    retryCount = 0;
                    downloadProgress = 0;
                    if (view != null) {
                        view.onUpdateError("", "800502");
                    }
                } else {
                    // 延迟2000毫秒后重试
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry reuses the same callback, so its outcome flows back
                            // through these methods. A NullPointerException is logged and ends the
                            // retry chain without telling the view.
                            try {
                                firmwareManager.startFirmwareDownload(downloadUrl, hotaCallback);
                            } catch (NullPointerException npe) {
                                LogUtils.logError(TAG, "downloadFirmware NullPointerException");
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void onStateWithMessage(int error, String msg) {
                // 下载取消
                LogUtils.logDebug(TAG, "DOWANLOAD_CANCEL....");
                // Any cancel event, whatever its code, marks the controller canceled until reset()
                // or setCanceled(false).
                canceled = true;
                if (view != null) {
                    view.dismissCancelDialog();
                }
                DeviceInfoManager.getInstance().setDownloading(false);
            }
        };
        firmwareManager = new FirmwareManager();
        checkAutoDownload();
    }

    /**
     * 判断是否允许这次下载
     *
     * @return 能下载返回true，否则返回false
     */
    public boolean isUpdateAllowed() {
        return updateAllowed;
    }

    /**
     * 设置（下载）任务是否取消
     *
     * @param isCanceled true 取消  false 没取消
     */
    public void setCanceled(boolean isCanceled) {
        canceled = isCanceled;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static OtaUpdateController getInstance() {
        if (instance == null) {
            synchronized (OtaUpdateController.class) {
                if (instance == null) {
                    instance = new OtaUpdateController();
                }
            }
        }
        return instance;
    }

    /**
     * 清理单例
     */
    public void clearInstance() {
        // The next getInstance builds a fresh controller; the old one keeps its own state.
        instance = null;
    }

    public void setView(AudioOtaUpdateActivity iBaseContract) {
        view = iBaseContract;
    }

    public void setFirmwarePath(String path) {
        firmwarePath = path;
    }

    class UiHandler extends android.os.Handler {
        public UiHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled, reporting a non-download failure with an empty code;
            // other messages are ignored.
            switch (msg.what) {
                case 1:
                    if (view != null) {
                        view.onUpdateFailed(false, "");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Restores the constructor defaults plus the cancel-poll counter, leaving firmwarePath,
     * updateStartTime and the view as they are. updateAllowed is set back to true only here.
     */
    public void reset() {
        retryCount = 0;
        downloadProgress = 0;
        baseProgress = 0;
        batteryThreshold = 20;
        updateAllowed = true;
        canceled = false;
        cancelConfirmed = false;
        cancelCheckCount = 0;
    }

    /**
     * 获取电量阈值
     *
     * @return 电量阈值
     */
    public int getBatteryThreshold() {
        return batteryThreshold;
    }

    /**
     * Also pushes the new threshold to the view; the 191 and 192 replies call this with the
     * device's value.
     */
    public void setBatteryThreshold(int batteryThreshold) {
        this.batteryThreshold = batteryThreshold;
        if (view != null) {
            view.showBatteryWarning(batteryThreshold);
        }
    }

    /**
     * 开始下载
     *
     * @param urlAddr 下载地址
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startFirmwareDownload(String urlAddr, HotaUpdateHelper.ChangeLogCallback callback) {
        // Returns whatever FirmwareManager reports for starting the download, and passes the
        // change-log callback through.
        return firmwareManager.downloadFirmware(urlAddr, callback);
    }

    /**
     * 开始下载
     *
     * @param urlAddr 下载地址
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean requestFileDownload(String urlAddr, DownloadCallback<NotifyFileBean> callback) {
        return firmwareManager.downloadNotifyFile(urlAddr, callback);
    }

    /**
     * 设置是否自动下载升级包
     *
     * @param isOn 是否开启
     */
    public void setAutoDownload(boolean isOn) {
        // Stored per device serial as "1" or "0"; checkAutoDownload reads the flag for the same
        // serial.
        if (isOn == true) {
            firmwareManager.saveDeviceValue(DeviceInfoManager.getInstance().getDeviceSn(), "1");
        } else {
            firmwareManager.saveDeviceValue(DeviceInfoManager.getInstance().getDeviceSn(), "0");
        }
    }

    /**
     * 检查是否设置自动下载升级包
     *
     * @return 已设置返回true
     */
    public boolean checkAutoDownload() {
        boolean autoDownload = firmwareManager.isDeviceFlagSet(DeviceInfoManager.getInstance().getDeviceSn());
        return autoDownload;
    }

    /**
     * 开始下载升级包
     */
    public void startDownload(String path) {
        // 重置下载状态
        retryCount = 0;
        // Counters are cleared so this run's progress starts at zero with no retry history.
        downloadProgress = 0;
        baseProgress = 0;

        // Both checks in the first test must hold, so only an empty, non-null type shows the
        // no-network toast and stops. A non-empty type other than "WiFi" while logged out passes
        // "mobile" to the view and stops. A null type passes neither test, and the request
        // proceeds.
        String netWorkType = NetworkUtils.getNetworkType(context);
        if (TextUtils.isEmpty(netWorkType) && "".equals(netWorkType)) {
            if (context != null) {
                ThemeHelper.getInstance()
                    .showToast(context.getString(R.string.accessory_audio_ota_no_net));
            }
            return;
        } else if (!TextUtils.isEmpty(netWorkType) && !"WiFi".equals(netWorkType) && DeviceInfoManager.getInstance().isLoggedIn() == false) {
            if (view != null) {
                view.onNewVersionInfo("mobile");
            }
            return;
        }
        // The start time goes to shared preferences; the in-memory updateStartTime used for
        // analytics is set only on install.
        SharedPreferenceUtils.put("OTA_UPDATE_START_TIME", System.currentTimeMillis());
        if (view != null) {
            view.onDownloadStart();
        }
        // The download flag is cleared so the device's 192 reply to this request starts the
        // firmware download instead of the upgrade.
        DeviceInfoManager.getInstance().setDownloading(false);
        DeviceInfoManager.getInstance().setOtaType("OTA_DOWNLOAD");

        // An empty path falls back to the firmware path in the stored OTA info.
        if (TextUtils.isEmpty(path)) {
            path = DeviceInfoManager.getInstance().getOtaInfo().getFirmwarePath();
        }
        DeviceStateManager.getInstance().sendOtaRequest(path);
    }

    /**
     * Sends the same OTA request as startDownload, but the download flag set when the download
     * finished makes the 192 reply start the upgrade. It also restarts the timer used by the
     * result analytics.
     */
    public void startInstall(String path) {
        updateStartTime = System.currentTimeMillis();
        SharedPreferenceUtils.put("OTA_UPDATE_START_TIME", System.currentTimeMillis());
        DeviceInfoManager.getInstance().setOtaType("OTA_UPDATE");
        if (view != null) {
            view.onUpdateRunning();
        }

        if (TextUtils.isEmpty(path)) {
            path = DeviceInfoManager.getInstance().getOtaInfo().getFirmwarePath();
        }
        DeviceStateManager.getInstance().sendOtaRequest(path);
    }

    /**
     * 显示电量提示
     *
     * @param useInfo 提示用户信息
     */
    public void showBatteryMessage(String useInfo) {
        LogUtils.logVerbose(TAG, "checkDeviceBattaryShowMsg isSocketRunning " + state);
        // The battery tip text is built from the product id and the current threshold, which the
        // view also receives.
        String isShowMsg = TextFormatter.getInstance(DeviceInfoManager.getInstance().getProductId(), DeviceInfoManager.getInstance().getAppContext()).formatBatteryTip(useInfo, getBatteryThreshold());
        if (view != null) {
            view.showLowBatteryDialog(isShowMsg, getBatteryThreshold());
        }
    }

    /**
     * Messages whose data is not a DeviceResult are ignored; the switch keys on the result code,
     * and unlisted codes do nothing.
     */
    public void onOtaMessage(EventMessage message) {
        if (message.getData() instanceof DeviceResult) {
            DeviceResult deviceResult = (DeviceResult) message.getData();
            int cmd = deviceResult.getCode();
            switch (cmd) {
                case 191:
                    LogUtils.logDebug(TAG, " GettingCheckOtaFalse = " + deviceResult.getData());
                    // A 191 reply without an OTACheckResult payload does nothing.
                    if (deviceResult.getData() instanceof OTACheckResult) {
                        OTACheckResult otaInfo = (OTACheckResult) deviceResult.getData();
                        setBatteryThreshold(otaInfo.getBatteryThreshold());
                        int errCode = otaInfo.getErrorCode();
                        // The OTA type returns to normal, and the view is told this is a download
                        // failure only if the download flag is set.
                        DeviceInfoManager.getInstance().setOtaType("OTA_NORMAL");
                        if (view != null) {
                            if (DeviceInfoManager.getInstance().isDownloading() == true) {
                                view.onUpdateFailed(true, "" + errCode);
                            } else {
                                view.onUpdateFailed(false, "" + errCode);
                            }
                        }
                        //Ota升级检查出错打点
                        HiAnalyticsUtils.reportOtaDot(errCode + "", "1");
                        // If no install or download success has happened yet, updateStartTime is
                        // 0, so this elapsed value equals the current time.
                        long otaTime = System.currentTimeMillis() - updateStartTime;
                        String failDesc = "HOTA update Failed,errorCode : " + errCode;
                        HiAnalyticsUtils.reportHotaUpdate("4", failDesc, String.valueOf(otaTime));
                        BiReporter.appendServiceDate("11401001", failDesc);
                    }
                    break;
                case 192:
                    LogUtils.logDebug(TAG, " GettingCheckOtaSuccess ");
                    setBatteryThreshold(((OTACheckResult) deviceResult.getData()).getBatteryThreshold());
                    // With the download flag set, the device is told to start upgrading.
                    // Otherwise, unless canceled, the firmware download starts from the stored OTA
                    // info's URL.
                    if (DeviceInfoManager.getInstance().isDownloading()) {
                        DeviceStateManager.getInstance().startUpgrade();
                    } else {
                        if (canceled == true) {
                            LogUtils.logInfo(TAG, " stop to download firmware because it is canceled");
                            // This return leaves onOtaMessage, not just the switch.
                            return;
                        }
                        firmwareManager.startFirmwareDownload(DeviceInfoManager.getInstance().getOtaInfo().getDownloadUrl(), hotaCallback);
                    }
                    break;
                case 203:
                    LogUtils.logVerbose(TAG, " CMD_PACKAGE_UPDATE_PRE ");
                    if (view != null) {
                        view.onUpdatePaused();
                    }
                    break;
                case 700:
                    LogUtils.logVerbose(TAG, " 升级包上传进度  fileSize " + deviceResult.getResult());
                    // Gson returns null for a null or empty result, and the check below skips that
                    // case.
                    OTAFileSizeNotify otaFileSizeNotify = new Gson().fromJson(deviceResult.getResult(), OTAFileSizeNotify.class);
                    if (otaFileSizeNotify != null) {
                        int total = otaFileSizeNotify.getPackageValidSize();
                        int current = otaFileSizeNotify.getReceivedFileSize();
                        LogUtils.logError(TAG, "------------------------- 0905 total=" + total);
                        LogUtils.logError(TAG, "------------------------- 0905 current=" + current);
                        if (view != null) {
                            // The view gets the valid package size as its maximum and the received
                            // size as the current value; the second argument is a fixed 100.
                            view.setMaxProgress(total);
                            view.onProgressChanged(current, 100);
                        }
                    }
                    break;
                case 202:
                    LogUtils.logVerbose(TAG, " CMD_PACKAGE_UPDATE_FINISH ");
                    String result = deviceResult.getResult();
                    if (view != null) {
                        // The result is passed to the view's onUpdateTimeout, the device state
                        // moves to 1006, and success is reported with the elapsed time.
                        view.onUpdateTimeout(result);
                    }
                    DeviceStateManager.getInstance().updateState(1006);
                    long otaTime = System.currentTimeMillis() - updateStartTime;
                    HiAnalyticsUtils.reportOtaDot("100000", "0");
                    HiAnalyticsUtils.reportHotaUpdate("3", "HOTA update Success", String.valueOf(otaTime));
                    break;
                case 200:
                    BiReporter.appendServiceDate("oper_key", "11301005");
                    LogUtils.logVerbose(TAG, " CMD_PACKAGE_VALIDITY_SUCCESS ");
                    // The device upgrade is finished, the view is forced to 100%, and the firmware
                    // database is refreshed asynchronously, as startEngine does.
                    DeviceStateManager.getInstance().finishUpgrade();
                    if (view != null) {
                        view.onUpdateProgress(100, "100%");
                        view.onUpdateSuccess();
                    }
                    firmwareManager.updateDatabaseAsync();
                    break;
                case 201:
                    LogUtils.logVerbose(TAG, " CMD_PACKAGE_VALIDITY_FAILED ");
                    if (view != null) {
                        view.onUpdateFailed(true, "" + deviceResult.getResult());
                    }

                    // After the view is told, the scheduler task is cancelled and the failure code
                    // and elapsed time go to analytics.
                    RatioScheduler.getInstance().cancelTask();
                    HiAnalyticsUtils.reportOtaDot(deviceResult.getResult(), "1");
                    long faildTime = System.currentTimeMillis() - updateStartTime;
                    String validityFailDesc = "HOTA update Failed,errorCode : " + deviceResult.getResult();
                    HiAnalyticsUtils.reportHotaUpdate("4", validityFailDesc, String.valueOf(faildTime));
                    BiReporter.appendServiceDate("11401001", validityFailDesc);
                    break;
                case 1111:
                    /**
                     * 和201一样
                     */
                    LogUtils.logVerbose(TAG, "  the 0907 message =  " + deviceResult.getResult());
                    // A result of "100000" is skipped. Any other result takes the 201 failure
                    // path, except that the download flag chooses the view's failure kind.
                    if (!"100000".equals(deviceResult.getResult())) {
                        if (view != null) {
                            view.onUpdateFailed(DeviceInfoManager.getInstance().isDownloading(), "" + deviceResult.getResult());
                        }
                        RatioScheduler.getInstance().cancelTask();
                        HiAnalyticsUtils.reportOtaDot(deviceResult.getResult(), "1");
                        long faildTime1 = System.currentTimeMillis() - updateStartTime;
                        String failDesc = "HOTA update Failed,errorCode : " + deviceResult.getResult();
                        HiAnalyticsUtils.reportHotaUpdate("4", failDesc, String.valueOf(faildTime1));
                        BiReporter.appendServiceDate("11401001", failDesc);
                    }
                    break;
                case 900:
                    // 收到取消结果后，停止取消检测
                    LogUtils.logVerbose(TAG, " ------ receive ota cancel result");
                    if (view != null) {
                        view.resetView();
                    }
                    // Marks the cancel as confirmed so the poll sends no more requests, and stops
                    // the poll at once if one was started.
                    cancelConfirmed = true;
                    if (cancelFuture != null) {
                        cancelFuture.cancel(true);
                    }

                    break;
                case 998:
                    LogUtils.logVerbose(TAG, " ------ 0902 negotiate param failed ");
                    if (view != null) {
                        view.onUpdateFailed(true, "" + deviceResult.getResult());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 取消升级
     */
    public void cancelUpdate() {
        // Each call restarts the poll: the confirmation and counter are cleared, and any earlier
        // poll is stopped first.
        cancelConfirmed = false;
        cancelCheckCount = 0;
        if (cancelFuture != null) {
            cancelFuture.cancel(true);
        }
        LogUtils.logDebug(TAG, "取消升级......");

        firmwareManager.cancelDownload();
        // The poll is scheduled on RatioScheduler with arguments 2 and 2, and each run sends a
        // cancel to the device until confirmed. With no 900 reply, the device gets four cancel
        // requests and the fourth run stops the poll.
        cancelFuture = RatioScheduler.getInstance().scheduleTask(2, 2, new Runnable() {
            @Override
            public void run() {
                cancelCheckCount++;
                if (!cancelConfirmed) {
                    DeviceStateManager.getInstance().cancelOta();
                }
                // 检测4次或收到取消结果后，退出计时器
                if (cancelCheckCount >= 4 || cancelConfirmed == true) {
                    if (cancelFuture != null) {
                        cancelFuture.cancel(true);
                    }
                }
            }
        });
    }

    public void startEngine() {
        // Only refreshes the firmware database asynchronously, the same step taken after a 200
        // reply.
        firmwareManager.updateDatabaseAsync();
    }
}
