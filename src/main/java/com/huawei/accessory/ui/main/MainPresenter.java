/*
 * Presents a connected headset's state to a page and keeps its local records current. Device info
 * and model are read over the Bluetooth protocol, and their results meet in checkReadyAndStart,
 * which registers the device once both are in. applyDeviceInfo stores the device's details, caches
 * them in the database and starts the firmware check. That check either answers from a cached
 * version or walks a chain of downloads (file list, then list contents, then the notify file)
 * whose outcomes are posted to messageHandler. messageHandler updates the view on the main thread,
 * and refreshHandler does the same for the survey (NPS) decisions. Mutable fields such as
 * deviceSoftVersion, isSilent and the hota codes are shared across these callbacks, so the order
 * of the calls matters.
 */
package com.huawei.accessory.ui.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.BasePresenter;
import com.huawei.accessory.base.bean.NpsBean;
import com.huawei.accessory.base.bean.honor.HonorNpsBean;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.download.base.DownloadCallback;
import com.huawei.accessory.hota.download.HotaFileBean;
import com.huawei.accessory.download.hota.HotaPathUtils;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.storage.DataStore;
import com.huawei.accessory.storage.DbDeleteOperator;
import com.huawei.accessory.storage.DbInsertOperator;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.storage.entity.HotaFirmwareInfo;
import com.huawei.accessory.storage.filter.DeviceInfoFilter;
import com.huawei.accessory.storage.parser.FirmwareInfoFilter;
import com.huawei.accessory.ui.honor.nps.HonorNpsTask;
import com.huawei.accessory.ui.newota.manager.OtaManager;
import com.huawei.accessory.ui.nps.bean.NpsDataBean;
import com.huawei.accessory.ui.nps.callback.NpsCacheListener;
import com.huawei.accessory.ui.nps.task.NpsTask;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.HiAnalyticsUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.bean.NotifyFileBean;
import com.huawei.accessory.utils.cache.NpsCacheUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.crypto.StringCodec;
import com.huawei.accessory.utils.network.HotaCheckResult;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainPresenter extends BasePresenter<DeviceStateCallback> {
    /**
     * Log tag used by every log call in this presenter.
     */
    private static final String TAG = "MainPresenter";

    /**
     * What values sent to refreshHandler: UiHandler passes the value unchanged to
     * view.onNpsStateChanged, so the view must read 0, 1 and 2 the same way.
     */
    private static final int NO_NEED_SHOW = 0;

    private static final int NPS_SHOW = 1;

    private static final int GET_NPS_BEAN_FROM_CACHE_SUCCESS = 2;

    /**
     * What values for messageHandler: network and download callbacks post one of these four, and
     * handleMessage picks the view update and the cache writes from it.
     */
    private static final int HotaFindNewVersion = 12289;

    private static final int HotaNewVersionCheckFailed = 12291;

    private static final int HotaNoNewVersion = 12296;

    private static final int HotaSameNewVersion = 12305;

    /**
     * Runs on the main looper, so survey results computed on a worker thread reach the view on the
     * UI thread; release clears its queue.
     */
    public UiHandler refreshHandler = new UiHandler(Looper.getMainLooper());

    /**
     * Receives unsolicited protocol reports once getBatteryPercent has registered it under
     * "MainPresenterTag". Only successful messages with service ID 1 and command ID 39 are parsed
     * as battery data; all others are ignored, and failed ones are logged.
     */
    protected MessageListener notifyListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage result) {
            if (result.getServiceID() != (byte) 1) {
                return;
            }
            if (result.getCommandID() != (byte) 39) {
                return;
            }
            if (!result.isSuccess()) {
                LogUtils.logError(TAG, "!result.isSuccess()");
                return;
            }
            BatteryPercent info = MbbProtocolCodec.parseBatteryPercent(result.getAppData());
            LogUtils.logInfo(TAG, "------------------------ onNotify       info =" + new Gson().toJson(info));
            applyBatteryPercent(info);
        }
    };

    /**
     * Address of the connected headset; it keys the protocol calls, preferences, cache entries and
     * database rows, so it must be set before the other calls.
     */
    protected String deviceAddress;

    /**
     * Key under which DeviceStateManager holds this presenter's listener; registerListeners
     * removes by it. The one-argument constructor uses "Result".
     */
    private String resultTag;

    /**
     * Set from the server's deviceId reply; stays empty until then, and saveVersionToDb then
     * stores an empty encoded id.
     */
    private String deviceId = "";

    private NpsBean npsBean;

    private HonorNpsBean honorNpsBean;

    /**
     * Title text of the survey card, filled from the survey data in onDataReady and read back
     * through getNpsStartDesc.
     */
    private String npsStartDesc;

    private String productId;

    /**
     * Holds the first value of a survey card's title text; set in onDataReady.
     */
    private String lastStatus = String.valueOf(0);

    /**
     * Encoded address looked up by cacheToDb; empty means the device has no cached key yet, and a
     * new row is inserted.
     */
    private String cachedId = "";

    private String deviceModel = "";

    /**
     * Whether updates for this device install silently; defaults to true and is then taken from
     * preferences (saveVersionToDb), the stored row (cacheToDb) or setSilentUpdate.
     */
    private boolean isSilent = true;

    /**
     * Set once a firmware answer was obtained (from the cache or a HOTA response);
     * checkOtaFromHota does nothing while it is true, so the HOTA path runs at most once per
     * presenter.
     */
    private boolean otaChecked = false;

    /**
     * Guards reportDeviceInfo so that registration and the device id request run once;
     * resetDeviceState leaves it as it is.
     */
    private boolean registered;

    /**
     * Version id of the latest update package; set from OtaInfo before notifyOtaView and
     * cacheHotaDataToDb read it.
     */
    private String hotaDeviceCode;

    /**
     * Version string written with hotaDeviceCode into the HOTA table; set only in the
     * HotaFindNewVersion branch.
     */
    private String hotaProductCode;

    /**
     * Firmware version taken from the device info; checkOtaVersion stops while it is empty, so no
     * check runs before applyDeviceInfo.
     */
    private String deviceSoftVersion;

    private DeviceInfo deviceInfo;

    /**
     * Both flags must be true before checkReadyAndStart registers the device; they are set by
     * loadDeviceInfo and checkDeviceModel in either order.
     */
    private boolean infoReady;

    private boolean modelChecked;

    /**
     * Number of retries made after error 1002 from getBatteryPercent; reset on success, on
     * disconnect and by resetDeviceState.
     */
    private int batteryRetryCount = 0;

    /**
     * First step after a new version was found: takes the update's file description, copies it
     * into the shared OtaInfo and requests the file list. A null bean ends the check as failed.
     */
    private DownloadCallback<HotaFileBean> hotaFileCallback = new DownloadCallback<HotaFileBean>() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onSuccess(HotaFileBean bean) {
            if (bean != null) {
                LogUtils.logInfo(TAG, "download filelist.xml succeed.");
                String hotaTotalSize = "";
                // The size text is parsed as an int and turned into a readable size string with
                // the app context; without a size the text stays empty.
                if (bean.getTotalSize() != null) {
                    hotaTotalSize = Formatter.formatFileSize(
                        com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext(),
                        Integer.valueOf(bean.getTotalSize().toString().trim()));
                }
                // The formatter result is never left null, so OtaInfo always gets a string.
                if (hotaTotalSize == null) {
                    hotaTotalSize = "";
                }
                LogUtils.logVerbose(TAG, "HotaFileBean hotaTotalSize = " + hotaTotalSize);
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setTotalSize(hotaTotalSize);
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setFileListUrl(bean.getFileListUrl());
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setFilePath(bean.getFilePath());
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setNotifyUrl(bean.getNotifyUrl());
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setNotifyFileName(bean.getNotifyFileName());
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setFileHash(bean.getFileHash());
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setZipName(bean.getZipName());
                // Next step of the chain: the file list download reports to hotaListCallback.
                otaManager.requestFileList(bean.getFileListUrl(),
                    com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersionId(), hotaListCallback);
            } else {
                // A null bean is reported like a download failure: the handler gets the failure
                // code with an error text in "errMsg", and an analytics dot is sent.
                Message msg = new Message();
                msg.what = HotaNewVersionCheckFailed;
                Bundle data = new Bundle();
                data.putCharSequence("errMsg", "解析file list文件异常");
                msg.setData(data);
                messageHandler.sendMessage(msg);
                HiAnalyticsUtils.reportOtaDot("300107", "2");
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtils.logInfo(TAG, "download filelist.xml failed: " + msg);
            Message msg1 = new Message();
            msg1.what = HotaNewVersionCheckFailed;
            Bundle data = new Bundle();
            data.putCharSequence("errMsg", "下载file list文件失败");
            msg1.setData(data);
            messageHandler.sendMessage(msg1);
            HiAnalyticsUtils.reportOtaDot("300108", "2");
        }
    };

    /**
     * Second step: once the file list is in, the notify file is requested with the URL and name
     * stored in OtaInfo by hotaFileCallback, and OtaManager syncs the device info.
     */
    private DownloadCallback<List<String>> hotaListCallback = new DownloadCallback<List<String>>() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onSuccess(List<String> bean) {
            // The list's content is not read here; any success moves on to the notify file.
            otaManager.requestNotifyFile(com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getNotifyUrl(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersionId(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getNotifyFileName(), notifyFileCallback);

            otaManager.syncDeviceInfo();
        }

        // The failure message from the download goes to the handler as "errMsg" and is only logged
        // there.
        @Override
        public void onFailure(int code, String msg) {
            Message msg1 = new Message();
            msg1.what = HotaNewVersionCheckFailed;
            Bundle data = new Bundle();
            data.putCharSequence("errMsg", msg);
            msg1.setData(data);
            messageHandler.sendMessage(msg1);
            HiAnalyticsUtils.reportOtaDot("300110", "2");
        }
    };

    /**
     * Last step: the notify file is optional; success stores its error entries as custom
     * properties, and both outcomes report a new version.
     */
    private DownloadCallback<NotifyFileBean> notifyFileCallback = new DownloadCallback<NotifyFileBean>() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onSuccess(NotifyFileBean bean) {
            com.huawei.accessory.DeviceInfoManager.getInstance().setCustomProperties(bean.getErrors());
            messageHandler.sendEmptyMessage(HotaFindNewVersion);
        }

        @Override
        public void onFailure(int code, String msg) {
            messageHandler.sendEmptyMessage(HotaFindNewVersion);
            LogUtils.logDebug(TAG, "download custom_notify.xml failed");
        }
    };

    /**
     * Main-looper handler that turns the posted check results into view updates and cache writes;
     * all OTA results reach the view through it, so the view is touched only on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            LogUtils.logDebug(TAG, "------ handleMessage ------");
            switch (msg.what) {
                // A matching package is already on the device storage: the new version is recorded
                // for the serial number, the downloading flag set and the local notify file read
                // before the view is told.
                case HotaSameNewVersion:
                    LogUtils.logDebug(TAG, " ======same new version========");
                    String newOtaVersion = com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersion();
                    if (!TextUtils.isEmpty(com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn())) {
                        com.huawei.accessory.DeviceInfoManager.getInstance().updateHotaVersion(newOtaVersion,
                            com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn());
                    } else {
                        LogUtils.logDebug(TAG, "mac 为 null");
                    }
                    com.huawei.accessory.DeviceInfoManager.getInstance().setDownloading(true);
                    // notifyOtaView passes hotaDeviceCode to the view as the version id.
                    hotaDeviceCode = com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersionId();
                    // The notify file path comes from the version id; with no path the view is
                    // told at once, else the file's parent directory is loaded and the view told
                    // whether loading works or not.
                    String Path = HotaPathUtils.getNotifyFilePath(hotaDeviceCode);
                    if (!TextUtils.isEmpty(Path)) {
                        String systemPath = StringUtils.getSafePath(Path);
                        new com.huawei.accessory.hota.task.HotaUpdateHelper().loadNotifyFile(new File(systemPath).getParentFile(),
                            new DownloadCallback<NotifyFileBean>() {
                                @Override
                                public void onSuccess(NotifyFileBean bean) {
                                    com.huawei.accessory.DeviceInfoManager.getInstance()
                                        .setCustomProperties(bean.getErrors());
                                    notifyOtaView();
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    notifyOtaView();
                                }
                            });
                    } else {
                        notifyOtaView();
                    }
                    break;
                // The error text, when present, is only logged; the view gets the same "no update"
                // answer as for no new version.
                case HotaNewVersionCheckFailed:
                    LogUtils.logDebug(TAG, " ======checkNewVersionHandler========HotaNewVersionCheckFailed");
                    if (msg.getData() != null) {
                        CharSequence str = msg.getData().getCharSequence("errMsg");
                        LogUtils.logDebug(TAG, (str instanceof String) ? (String) str : null);
                    }
                    if (view != null) {
                        view.onOtaVersionChecked(false, null);
                    }
                    break;

                // No newer firmware: the view is told so, and if a serial number is known the
                // current firmware version is stored as the HOTA version, so a later cached check
                // finds nothing newer.
                case HotaNoNewVersion:
                    LogUtils.logDebug(TAG, " ======checkNewVersionHandler========HotaNoNewVersion");
                    if (view != null) {
                        view.onOtaVersionChecked(false, null);
                    }
                    String Version = com.huawei.accessory.DeviceInfoManager.getInstance()
                        .getFirmwareVersion(com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn());
                    // Without a serial number return leaves handleMessage at once and nothing is
                    // cached.
                    if ((com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn() == null)
                        || "".equals(com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn())) {
                        LogUtils.logDebug(TAG, "productId 为 null");
                        return;
                    }
                    LogUtils.logDebug(TAG, "主动检查更新，没有新版本,则缓存当前耳机版本！");
                    com.huawei.accessory.DeviceInfoManager.getInstance().updateHotaVersion(Version,
                        com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn());
                    break;
                // A new version was confirmed by the download chain: the version is cached, the
                // downloading flag cleared, the HOTA row written and the view shown the update
                // with the current silent setting.
                case HotaFindNewVersion:
                    String newOtaVersion1 = com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersion();
                    if (!TextUtils.isEmpty(com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn())) {
                        com.huawei.accessory.DeviceInfoManager.getInstance().updateHotaVersion(newOtaVersion1,
                            com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceSn());
                    } else {
                        LogUtils.logDebug(TAG, "mac 为 null");
                    }
                    LogUtils.logDebug(TAG, " ======checkNewVersionHandler========HotaFindNewVersion");
                    com.huawei.accessory.DeviceInfoManager.getInstance().setDownloading(false);
                    // This writes the HOTA row from the current OtaInfo, keyed by hotaDeviceCode
                    // and hotaProductCode: the new version's id and version.
                    hotaDeviceCode = com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersionId();
                    hotaProductCode = newOtaVersion1;
                    cacheHotaDataToDb();
                    if (view != null) {
                        view.showOtaUpdate(com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFirmwareName(),
                            com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersion(),
                            com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersionId(), isSilent);
                        view.onOtaVersionChecked(true,
                            com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersion());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks against the server when the cache is disabled (checkOtaFromServer) and supplies the
     * version pair for getOtaInfo.
     */
    private OtaVersionChecker otaChecker = new OtaVersionChecker();

    private OtaManager otaManager = OtaManager.getInstance();

    /**
     * resultTag names this presenter's entry in DeviceStateManager so that registerListeners
     * removes the right one.
     */
    public MainPresenter(DeviceStateCallback view, String resultTag) {
        super(view);
        this.resultTag = resultTag;
    }

    public MainPresenter(DeviceStateCallback view) {
        this(view, "Result");
    }

    /**
     * The address is also stored as the serial number in the shared device info, which the
     * handler's version caching keys on.
     */
    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        com.huawei.accessory.DeviceInfoManager.getInstance().setDeviceSn(deviceAddress);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRegistered(boolean isRegistered) {
        LogUtils.logDebug(TAG, "MainPresenter --- setIsRegistered  ==  " + isRegistered);
        this.registered = isRegistered;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public NpsBean getNpsBean() {
        return npsBean;
    }

    public HonorNpsBean getHonorNpsBean() {
        return honorNpsBean;
    }

    public void setHonorNpsBean(HonorNpsBean honorNpsBean) {
        this.honorNpsBean = honorNpsBean;
    }

    /**
     * Returns whatever version pair OtaVersionChecker holds; its contents depend on that class.
     */
    public String[] getOtaInfo() {
        return otaChecker.getVersionInfo();
    }

    /**
     * Reads device info from the headset. On success with a non-null result it stores the info,
     * marks it ready and, for a known product id, counts the model as checked, so registration can
     * start without checkDeviceModel. Failures are only logged, so infoReady stays false and no
     * registration follows.
     */
    public void loadDeviceInfo() {
        MbbProtocolApi.getInstance().getDeviceInfo(new ResultCallback<DeviceInfo, Integer>() {
            @Override
            public void onSuccess(DeviceInfo result) {
                LogUtils.logInfo(TAG, "---------getDeviceInfo onSuccess!");
                deviceInfo = result;
                if (deviceInfo != null) {
                    applyDeviceInfo(deviceInfo);
                    infoReady = true;
                    if (TypeUtils.isKnownProduct(productId)) {
                        modelChecked = true;
                    }
                    checkReadyAndStart();
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logError(TAG, "---------getDeviceInfo onFailed  errorCode = " + errorCode);
            }
        }, deviceAddress);
    }

    /**
     * Reads the model name and stores it as the device alias. Both outcomes set modelChecked, so a
     * failed read does not block registration.
     */
    public void checkDeviceModel() {
        MbbProtocolApi.getInstance().getDeviceModel(new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String deviceModel) {
                LogUtils.logInfo(TAG, "---------checkDeviceModel onSuccess  deviceModel = " + deviceModel);
                com.huawei.accessory.DeviceInfoManager.getInstance().setDeviceAlias(deviceModel);
                modelChecked = true;
                checkReadyAndStart();
            }

            @Override
            public void onFailure(Integer errorCode) {
                modelChecked = true;
                checkReadyAndStart();
                LogUtils.logError(TAG, "---------getDeviceInfo onFailed  errorCode = " + errorCode);
            }
        }, deviceAddress);
    }

    /**
     * Synchronized because the two protocol callbacks may finish on different threads; only the
     * call that sees both flags set goes on to reportDeviceInfo, which then guards with
     * registered.
     */
    private synchronized void checkReadyAndStart() {
        if (infoReady && modelChecked) {
            reportDeviceInfo();
        }
    }

    /**
     * Removes this presenter's listener from DeviceStateManager and the battery listener from the
     * protocol; it adds nothing, and getCardCallback runs it on destroy.
     */
    public void registerListeners() {
        DeviceStateManager.getInstance().removeListener(resultTag);
        MbbProtocolApi.getInstance().unregisterNotifyListener(deviceAddress, "MainPresenterTag");
    }

    /**
     * Once the device is marked registered (here, when registration is sent), neither registration
     * nor the device id request runs again.
     */
    private void reportDeviceInfo() {
        if (registered) {
            return;
        }
        // Set before the call, so a second call while registration is running returns at once.
        registered = true;
        DeleteCallback coderCallback = new DeleteCallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                LogUtils.logDebug(TAG, "response = " + response);
                LogUtils.logDebug(TAG, "code = " + code);
                LogUtils.logDebug(TAG, "msg = " + msg);
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LogUtils.logDebug(TAG, "response = " + response);
                LogUtils.logDebug(TAG, "errcode = " + code);
                LogUtils.logDebug(TAG, "errMsg = " + msg);
            }
        };
        // The register call's answers are only logged; a failure does not clear registered.
        DeviceManager.getInstance().registerDevice("12345", productId,
            deviceInfo, com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext(), coderCallback);
        // The device id is asked for 2000 ms after the register call, on the base presenter's
        // handler.
        handler.postDelayed(() -> requestDeviceId(), 2000L);
    }

    private void requestDeviceId() {
        fetchDeviceId(com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext(), deviceAddress);
    }

    /**
     * Accepts the reply only with code 0 and a non-empty body. A body that is not JSON or lacks
     * "deviceId" leaves the id as it is.
     */
    private void fetchDeviceId(Context context, String deviceAddress) {
        DeviceManager.getInstance().queryDeviceId("12345", deviceAddress, context, new DeleteCallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                if (code == 0 && !TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(response);
                    } catch (JSONException e) {
                        LogUtils.logDebug(TAG, "getDeviceId: JSONException");
                    }
                    if (jsonObject != null && jsonObject.containsKey("deviceId")) {
                        setDeviceId(jsonObject.getString("deviceId"));
                        // The device id is also stored as the hardware version in the shared
                        // device info.
                        com.huawei.accessory.DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
                        // The privacy statement entry is replaced only when one already exists for
                        // the address; none is created here.
                        if (SharedPreferenceUtils.contains(deviceAddress + "privacy_statement_key")) {
                            SharedPreferenceUtils.put(deviceAddress + "privacy_statement_key", deviceId);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LogUtils.logDebug(TAG, "getDeviceId: Failed to get DeviceId");
            }
        });
    }

    /**
     * Spreads the device info over the shared device info, the database and the OTA check, in this
     * order. deviceSoftVersion must be set before cacheToDb and checkOtaVersion, which read it.
     * Null info does nothing.
     */
    public void applyDeviceInfo(DeviceInfo info) {
        if (info == null) {
            return;
        }
        com.huawei.accessory.DeviceInfoManager.getInstance().setSerialNumber(new Gson().toJson(info));
        com.huawei.accessory.DeviceInfoManager.getInstance().putCustomProperty(deviceAddress, new Gson().toJson(info));
        if (!TextUtils.isEmpty(info.getDeviceSoftVersion())) {
            String[] deviceSoftVersion = info.getDeviceSoftVersion().split(" ");
            if (deviceSoftVersion != null && (deviceSoftVersion.length == 2)) {
                this.deviceSoftVersion = deviceSoftVersion[1];
                com.huawei.accessory.DeviceInfoManager.getInstance().setFirmwareVersion(deviceAddress, deviceSoftVersion[1]);
            } else {
                this.deviceSoftVersion = info.getDeviceSoftVersion();
                com.huawei.accessory.DeviceInfoManager.getInstance().setFirmwareVersion(deviceAddress, info.getDeviceSoftVersion());
            }
        }
        // -100 is written first and then replaced by the device type read from the info.
        com.huawei.accessory.DeviceInfoManager.getInstance().setErrorCode(-100);
        int type = info.getDeviceType();
        com.huawei.accessory.DeviceInfoManager.getInstance().setErrorCode(type);
        String sn = info.getDeviceSn();
        com.huawei.accessory.DeviceInfoManager.getInstance().setDeviceName(sn);
        String mac = info.getDeviceOtaPackagename();
        com.huawei.accessory.DeviceInfoManager.getInstance().setDeviceAddress(mac);
        this.deviceModel = info.getDeviceModel();

        if (!TextUtils.isEmpty(info.getDeviceModel())) {
            // A model of the form "X-Y" gives a parameter id from its first part with "BTF" added
            // when missing: "AB12-C" gives "BTFAB12" and "BTF12-C" stays "BTF12". Other forms use
            // the whole model as the parameter id, and the model itself is stored only in the
            // two-part case.
            String[] deviceModel = info.getDeviceModel().split("-");
            if (deviceModel != null && (deviceModel.length == 2)) {
                String deviceParamId = deviceModel[0];
                if (!deviceModel[0].startsWith("BTF")) {
                    deviceParamId = "BTF" + deviceParamId;
                }
                LogUtils.logDebug(TAG, "paramId === " + deviceParamId);
                com.huawei.accessory.DeviceInfoManager.getInstance().setDeviceModel(info.getDeviceModel(), deviceAddress);
                com.huawei.accessory.DeviceInfoManager.getInstance().setDeviceParamId(deviceParamId, deviceAddress);
            } else {
                com.huawei.accessory.DeviceInfoManager.getInstance().setDeviceParamId(info.getDeviceModel(), deviceAddress);
            }
        }
        // Order matters: the row is written before the OTA check, which may read the silent flag
        // that cacheToDb loads.
        cacheToDb(sn, mac, info.getDeviceModel());
        cleanOtaFiles();
        checkOtaVersion();
        HiAnalyticsUtils.reportFirmwareInfo();
        // Event 16385 tells subscribers the device info is in; see startNpsProcess.
        EventBus.getInstance().post(new EventMessage(16385));
    }

    /**
     * Inserts a new device row. The values follow AccessoryDeviceInfo.COLUMNS position by position
     * (18 entries here), so a column change there needs the same change here. The address, serial
     * number and, when known, device id are stored encoded.
     */
    private void saveVersionToDb(String sn, String packageName, String deviceModel) {
        String aesKey = StringCodec.encode(deviceAddress);
        String deviceMd5 = "";
        if (!TextUtils.isEmpty(deviceId)) {
            deviceMd5 = StringCodec.encode(deviceId);
        }
        String aesSn = StringCodec.encode(sn);
        DbInsertOperator databaseUtils = new DbInsertOperator(com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext());
        String[] accessoryDeviceInfoItem = AccessoryDeviceInfo.COLUMNS;
        // The silent flag is read from preferences for this address, defaulting to true, and
        // written to the row as "1" or "0".
        isSilent = SharedPreferenceUtils.get(deviceAddress + "is_silent_key", Boolean.valueOf(true)).booleanValue();
        String[] values = {aesKey, aesSn, isSilent ? "1" : "0", deviceSoftVersion, "0", "", "", "", "", "0",
            "",  "0", packageName, deviceMd5, productId, "0", deviceModel, "0"};
        databaseUtils.insert(AccessoryDbHelper.TABLE_NAME, accessoryDeviceInfoItem, values);
        // Each encoding is cached both ways (plain to encoded and encoded to plain), so later
        // lookups work from either side.
        CacheManager.getInstance().putAesKey(deviceAddress, aesKey);
        CacheManager.getInstance().putAesKey(aesKey, deviceAddress);
        CacheManager.getInstance().putAesKey(sn, aesSn);
        CacheManager.getInstance().putAesKey(aesSn, sn);

        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceMd5)) {
            CacheManager.getInstance().putDeviceId(deviceId, deviceMd5);
            CacheManager.getInstance().putDeviceId(deviceMd5, deviceId);
        }
    }

    /**
     * Deletes the device's row, found by its encoded address, and its OTA directory under the
     * address and model, then tells the view. With no cached key the row lookup key is whatever
     * getAesKey returns.
     */
    public void clearOtaCache() {
        new DbDeleteOperator(com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext()).delete(AccessoryDbHelper.TABLE_NAME,
            AccessoryDeviceInfo.COLUMN_ADDRESS, CacheManager.getInstance().getAesKey(deviceAddress));
        File file = new File(HotaPathUtils.getDeviceOtaDir(deviceAddress, deviceModel));
        FileUtils.deleteFile(file);
        if (view == null) {
            return;
        }
        view.onOtaCacheCleared();
    }

    /**
     * Inserts a row when the address has no cached encoded key or no stored row. Otherwise it
     * loads the silent flag from the first matching row and updates product id, model, firmware
     * version, package and encoded device id in place.
     */
    public void cacheToDb(String sn, String packageName, String deviceModel) {
        LogUtils.logDebug(TAG, "---------------------------------------- cacheToDb         isSilent =  " + isSilent);
        cachedId = CacheManager.getInstance().getAesKey(deviceAddress);
        if (TextUtils.isEmpty(cachedId)) {
            saveVersionToDb(sn, packageName, deviceModel);
        } else {
            List cache = new QueryBuilder<>(com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext())
                .query(AccessoryDbHelper.TABLE_NAME, new DeviceInfoFilter(), "mac", cachedId);
            if (cache == null || cache.isEmpty()) {
                saveVersionToDb(sn, packageName, deviceModel);
            } else {
                AccessoryDeviceInfo versionInfo = (AccessoryDeviceInfo) cache.get(0);
                LogUtils.logDebug(TAG, "---------------------------------------- versionInfo.getIsSilentUpdate()= "
                    + versionInfo.getIsSilentUpdate());
                // Only a stored 1 means silent; any other value turns silent off.
                if (versionInfo.getIsSilentUpdate() == 1) {
                    isSilent = true;
                } else {
                    isSilent = false;
                }
                String[] accessoryDeviceInfoItem = {AccessoryDeviceInfo.COLUMN_PRODUCT_ID,
                    AccessoryDeviceInfo.COLUMN_DEVICE_MODEL, "curversion", "ota_package",
                    AccessoryDeviceInfo.COLUMN_DEVICE_ID};
                String[] values = {productId, deviceModel, deviceSoftVersion, packageName, StringCodec.encode(deviceId)};
                new DataStore<Object>(com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext())
                    .update(AccessoryDbHelper.TABLE_NAME, "mac", cachedId, accessoryDeviceInfoItem, values);
            }
        }
    }

    /**
     * "1" turns silent updates on; any other value, null included, turns them off. The given
     * string is written to the row unchanged.
     */
    public void setSilentUpdate(String isSilentUpdate) {
        if ("1".equals(isSilentUpdate)) {
            isSilent = true;
        } else {
            isSilent = false;
        }
        new DataStore<Object>(com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext()).update(AccessoryDbHelper.TABLE_NAME,
            "mac", CacheManager.getInstance().getAesKey(deviceAddress), AccessoryDeviceInfo.COLUMN_SILENT_UPDATE, isSilentUpdate);
    }

    /**
     * Decides where the firmware answer comes from. With caching enabled, a cached version younger
     * than 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms is compared with the device's version without
     * any network call. An empty or older cache falls through to the HOTA check, and disabled
     * caching uses the server check.
     */
    public void checkOtaVersion() {
        LogUtils.logDebug(TAG, "start check OTA Version");

        LogUtils.logDebug(TAG, "deviceSoftVersion======" + deviceSoftVersion);
        if (TextUtils.isEmpty(deviceSoftVersion)) {
            return;
        }

        if (com.huawei.accessory.DeviceInfoManager.getInstance().isCacheEnabled()) {
            String newOtaVersion = com.huawei.accessory.DeviceInfoManager.getInstance().getHotaVersion(deviceAddress);
            long timeCache = com.huawei.accessory.DeviceInfoManager.getInstance().getTime(deviceAddress);
            LogUtils.logDebug(TAG, "local new Version   ======   " + newOtaVersion);
            // the cached version is trusted for seven days
            if (!TextUtils.isEmpty(newOtaVersion) && System.currentTimeMillis() - timeCache < 7 * 24 * 60 * 60 * 1000L) {
                // The view gets the cached version only when it is newer than the device's;
                // otherwise it gets "no update".
                boolean hasNewVersion = CommonUtils.isNewerVersion(deviceSoftVersion, newOtaVersion);
                otaChecked = true;
                LogUtils.logDebug(TAG, "otaVersion   ======   " + newOtaVersion);
                if (view == null) {
                    return;
                }
                if (!hasNewVersion) {
                    view.onOtaVersionChecked(false, null);
                } else {
                    view.onOtaVersionChecked(true, newOtaVersion);
                }
                return;
            }
            checkOtaFromHota();
        } else {
            checkOtaFromServer();
        }
    }

    /**
     * Passes the link state to the view; on disconnect the retry counter is cleared and all three
     * battery readings show -1.
     */
    public void setOtaPanelVisible(boolean isConnected) {
        if (view == null) {
            return;
        }
        view.onConnectState(isConnected);
        if (!isConnected) {
            batteryRetryCount = 0;
            view.updateLeftBattery(false, -1);
            view.updateRightBattery(false, -1);
            view.updateBoxBattery(false, -1);
        }
    }

    /**
     * Registers the battery report listener before asking, so reports that arrive after the answer
     * are also seen.
     */
    public void getBatteryPercent() {
        MbbProtocolApi.getInstance().registerNotifyListener(deviceAddress, "MainPresenterTag", notifyListener);
        MbbProtocolApi.getInstance().getBatteryPercent(new ResultCallback<BatteryPercent, Integer>() {
            @Override
            public void onSuccess(BatteryPercent batteryPercent) {
                batteryRetryCount = 0;
                applyBatteryPercent(batteryPercent);
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logError(TAG, "---------getBatteryPercent onFailed   errorCode = " + errorCode);
                // Only error 1002 is retried, up to 3 times: with the counter at 0, 1 and 2 a new
                // request goes out, so at most 4 requests are made; at 3 the failure stays.
                if (1002 == errorCode && batteryRetryCount < 3) {
                    batteryRetryCount++;
                    getBatteryPercent();
                }
            }
        }, deviceAddress);
    }

    /**
     * Each entry of the battery array goes to one view slot; the charging state array is read at
     * the same index, so it must be at least as long.
     */
    protected void applyBatteryPercent(BatteryPercent percent) {
        LogUtils.logInfo(TAG, "---------getBatteryPercent onSuccess ");
        if (percent == null) {
            return;
        }
        int[] batteries = percent.getArrayBattery();
        if (percent.getArrayBattery() == null) {
            return;
        }
        for (int i = 0; i < batteries.length; i++) {
            updateBatteryLevel(i, percent.getChargingState()[i] > 0, percent.getArrayBattery()[i]);
        }
        if (view != null) {
            view.onBatteryPercent(percent);
        }
    }

    /**
     * Index 0 is the left earbud, 1 the right, and any other index, e.g. 2, the charging box.
     */
    private void updateBatteryLevel(int num, boolean isCharging, int percent) {
        if (view == null) {
            return;
        }
        switch (num) {
            case 0:
                view.updateLeftBattery(isCharging, percent);
                break;
            case 1:
                view.updateRightBattery(isCharging, percent);
                break;
            default:
                view.updateBoxBattery(isCharging, percent);
                break;
        }
    }

    /**
     * Any successful HTTP answer counts as a new version and anything else as none; the response
     * is closed here in both cases.
     */
    private void checkOtaFromServer() {
        otaChecker.checkVersion(deviceSoftVersion, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.sendEmptyMessage(HotaNewVersionCheckFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response == null) {
                    LogUtils.logVerbose(TAG, "response is null");
                }
                if (response != null && response.isSuccessful()) {
                    messageHandler.sendEmptyMessage(HotaFindNewVersion);
                } else {
                    messageHandler.sendEmptyMessage(HotaNoNewVersion);
                }
                if (response != null) {
                    response.close();
                }
            }
        });
    }

    /**
     * Runs only until a HOTA answer was received; onResponse sets otaChecked, while a network
     * failure leaves it false so a later call installs the callback again.
     */
    private void checkOtaFromHota() {
        if (otaChecked) {
            return;
        }
        otaManager.setCallback(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.sendEmptyMessage(HotaNewVersionCheckFailed);
                LogUtils.logInfo(TAG, "app DetailActivity network is not connect, update next time");
                HiAnalyticsUtils.reportOtaDot("300005", "2");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                otaChecked = true;
                if (response == null) {
                    LogUtils.logInfo(TAG, "app DetailActivity response is null");
                    messageHandler.sendEmptyMessage(HotaNoNewVersion);
                    return;
                }
                LogUtils.logInfo(TAG, "onResponse: " + response.toString());
                if (response.isSuccessful()) {
                    // Reading the body consumes the response; the text, with the locally known new
                    // version name, goes to handleHotaResult.
                    String body = response.body().string();
                    LogUtils.logInfo(TAG, "response ----->" + body);
                    LogUtils.logInfo(TAG, "app onPsiReportFinish " + response.code());
                    LogUtils.logDebug(TAG, "HOTA result," + body);
                    handleHotaResult(body, getHotaDownloadPath());
                } else {
                    LogUtils.logInfo(TAG, "response not success");
                    LogUtils.logInfo(TAG, "psi app vail: " + response.isSuccessful());
                    response.close();
                    messageHandler.sendEmptyMessage(HotaNoNewVersion);
                }
            }
        });
    }

    private void cleanOtaFiles() {
        otaManager.loadDeviceInfo();
    }

    public String getHotaDownloadPath() {
        return otaManager.getNewVersionName();
    }

    public String getHotaPackageId() {
        return otaManager.getNewVersionId();
    }

    /**
     * Parses the HOTA answer. Unparsable JSON counts as a failed check, and null or a status other
     * than "0" as no new version. Only the first component is used. With local package files for
     * the same version the stored package is reused (HotaSameNewVersion); otherwise OtaInfo takes
     * the new version and the download chain starts at hotaFileCallback.
     */
    private void handleHotaResult(String result, String version) {
        Gson gson = new Gson();
        HotaCheckResult otaResult;
        try {
            otaResult = gson.fromJson(result, HotaCheckResult.class);
        } catch (JsonParseException e) {
            messageHandler.sendEmptyMessage(HotaNewVersionCheckFailed);
            return;
        }
        if (otaResult == null) {
            messageHandler.sendEmptyMessage(HotaNoNewVersion);
            return;
        }
        if ("0".equals(otaResult.getStatus())) {
            boolean hasOtaInfoInDb = false;
            List<HotaCheckResult.Components> components = otaResult.getComponents();
            // An empty component list, or a null first entry, ends as no new version.
            if ((components != null) && (components.size() > 0)) {
                if (components.get(0) != null) {
                    HotaCheckResult.Components otaInfo = components.get(0);
                    String newVersion = otaInfo.getVersion();
                    String versionCode = otaInfo.getVersionID();
                    String url = otaInfo.getUrl();

                    LogUtils.logInfo(TAG, "-------- version = " + version + "  newVersion = "
                        + newVersion);
                    // the same version counts as present only when its package files exist locally
                    if (!TextUtils.isEmpty(version) && version.equals(newVersion)) {
                        String firmwarePath = HotaPathUtils.getPackageDir(getHotaPackageId());
                        String path = HotaPathUtils.getFirmwarePath(getHotaPackageId(), otaManager.getNewFirmwareName());
                        if (!TextUtils.isEmpty(firmwarePath) && !TextUtils.isEmpty(path)) {
                            hasOtaInfoInDb = true;
                        }
                    }
                    // Version, version id and URL must be in OtaInfo before the request, since the
                    // later callbacks read them from there.
                    if (!hasOtaInfoInDb) {
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setVersion(newVersion);
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setVersionId(versionCode);
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setUrl(url);
                        otaManager.requestVersionCheck(url, versionCode, hotaFileCallback);
                    } else {
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setVersion(version);
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setVersionId(getHotaPackageId());
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setTotalSize(otaManager.getNewVersionSize());
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setZipName(otaManager.getNewZipName());
                        com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().setFirmwareName(otaManager.getNewFirmwareName());
                        messageHandler.sendEmptyMessage(HotaSameNewVersion);
                    }
                    // The version id is passed to analytics whichever branch ran, when it is not
                    // empty.
                    if (!TextUtils.isEmpty(versionCode)) {
                        HiAnalyticsUtils.setVersionId(versionCode);
                    }
                    return;
                }
            }
            messageHandler.sendEmptyMessage(HotaNoNewVersion);
        } else {
            messageHandler.sendEmptyMessage(HotaNoNewVersion);
        }
    }

    /**
     * Offers the survey only for a 16-character device name, a known product or a non-empty alias,
     * and a region other than "OVERSEA" or "FOREIGNCLOUD". The task's result goes to
     * refreshHandler as 0, 1 or 2.
     */
    public void showNpsDialog(Context context, MainPresenter mainPresenter) {
        if (com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceName().length() != 16) {
            LogUtils.logInfo(TAG, "Device sn is wrong and will not display NPS");
            return;
        }
        if (!(TypeUtils.isKnownProduct(productId))
            && TextUtils.isEmpty(com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceAlias())) {
            LogUtils.logInfo(TAG, "Device model is wrong and will not display NPS");
            return;
        }
        if ("OVERSEA".equalsIgnoreCase(CommonUtils.getCountryCode(context)) || "FOREIGNCLOUD"
            .equalsIgnoreCase(CommonUtils.getCountryCode(context))) {
            LogUtils.logInfo(TAG, "nps: Wrong region");
        } else {
            NpsTask NpsTask = new NpsTask(context, deviceInfo);
            NpsTask.setOnDataFinishedListener(new NpsCacheListener() {
                @Override
                public void onDataReady(NpsDataBean npsDataBean) {
                    LogUtils.logInfo(TAG, "Get NpsBean from thread successful");
                    // Missing survey content at any level means nothing is shown.
                    if (npsDataBean == null || npsDataBean.getNpsBean() == null || npsDataBean.getNpsBean()
                        .getResponseData() == null || npsDataBean.getNpsBean()
                        .getResponseData()
                        .getNpsContent() == null) {
                        refreshHandler.sendEmptyMessage(NO_NEED_SHOW);
                        return;
                    }
                    npsStartDesc = npsDataBean.getNpsBean()
                        .getResponseData()
                        .getNpsContent()
                        .getStartDesc();
                    int currentInterval = npsDataBean.getCurrentInterval();
                    // If the user already rejected or accepted in the current interval, nothing is
                    // shown.
                    if (npsDataBean.getUserRejectPeriod() == currentInterval || npsDataBean.getUserAcceptPeriod()
                        == currentInterval) {
                        LogUtils.logInfo(TAG, "nps:getUserRejectPeriod:" + npsDataBean.getUserRejectPeriod());
                        LogUtils.logInfo(TAG, "nps:getUserAcceptPeriod:" + npsDataBean.getUserAcceptPeriod());
                        LogUtils.logInfo(TAG, "nps:getCurrentInterval:" + npsDataBean.getCurrentInterval());
                        refreshHandler.sendEmptyMessage(NO_NEED_SHOW);
                    } else {
                        // The popup is shown once per interval: e.g. with current interval 3 and
                        // last popped 2 it is shown (1), the popped period set to 3 and saved; a
                        // second call in interval 3 sends 2 instead.
                        if (npsDataBean.getWindowPoppedPeriod() == npsDataBean.getCurrentInterval()) {
                            LogUtils.logInfo(TAG, "nps send GET_NPS_BEAN_FROM_CACHE_SUCCESS");
                            refreshHandler.sendEmptyMessage(GET_NPS_BEAN_FROM_CACHE_SUCCESS);
                        } else {
                            LogUtils.logInfo(TAG, "nps send GET_NPS_BEAN_SUCCESS");
                            npsDataBean.setWindowPoppedPeriod(npsDataBean.getCurrentInterval());
                            refreshHandler.sendEmptyMessage(NPS_SHOW);
                            NpsCacheUtils.saveNpsData(com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceName(),
                                npsDataBean, context);
                        }
                    }
                }

                @Override
                public void onCacheError(String msg) {
                    LogUtils.logInfo(TAG, "Get NpsBean from thread failed");
                    refreshHandler.sendEmptyMessage(NO_NEED_SHOW);
                }
            });
            NpsTask.execute();
        }
    }

    /**
     * Same device name and region checks as showNpsDialog, and a device that already took part or
     * cancelled is skipped. On success the result is kept here and in the shared device info
     * before the view is told; an IllegalStateException while starting the task is only logged.
     */
    public void showHonorNps(Context context) {
        if (com.huawei.accessory.DeviceInfoManager.getInstance().getDeviceName().length() != 16) {
            LogUtils.logInfo(TAG, "Device sn is wrong and will not display NPS");
        } else if ("OVERSEA".equalsIgnoreCase(CommonUtils.getCountryCode(context))
            || "FOREIGNCLOUD".equalsIgnoreCase(CommonUtils.getCountryCode(context))) {
            LogUtils.logInfo(TAG, "nps: Wrong region");
        } else if (com.huawei.accessory.DeviceInfoManager.getInstance().getNpsParticipated(deviceAddress)
            || com.huawei.accessory.DeviceInfoManager.getInstance().getNpsCanceled(deviceAddress)) {
            LogUtils.logInfo(TAG, "nps: Wrong device address or getNpsCanceled");
        } else {
            try {
                HonorNpsTask honorNpsTask =
                    new HonorNpsTask(context, this);
                honorNpsTask.setOnDataFinishedListener(new HonorNpsTask.OnDataFinishedListener() {
                    @Override
                    public void onDataFinished(HonorNpsBean honorNpsBean) {
                        setHonorNpsBean(honorNpsBean);
                        com.huawei.accessory.DeviceInfoManager.getInstance().setHonorNpsBean(honorNpsBean, deviceAddress);
                        LogUtils.logInfo(TAG, "Get HonorNpsBean from thread successful");
                        refreshHandler.sendEmptyMessage(NPS_SHOW);
                    }

                    @Override
                    public void onDataFailed(String msg) {
                        LogUtils.logInfo(TAG, "Get HonorNpsBean from thread failed");
                        refreshHandler.sendEmptyMessage(NO_NEED_SHOW);
                    }
                });
                honorNpsTask.execute();
            } catch (IllegalStateException e) {
                LogUtils.logError(TAG, "startHonorNpsProcess IllegalStateException");
            }
        }
    }

    @Override
    public void release() {
        messageHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
        super.release();
    }

    /**
     * Writes the latest update package into the HOTA table. An existing row matching
     * hotaDeviceCode and hotaProductCode is updated, keyed by its device code; otherwise a row is
     * inserted, with values in HotaFirmwareInfo.COLUMNS order. File data comes from OtaInfo, and
     * without an app context nothing is written.
     */
    private void cacheHotaDataToDb() {
        Context context = com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        QueryBuilder queryBuilder = new QueryBuilder<>(context);
        String[] firmwareInfoItem = {HotaFirmwareInfo.COLUMN_DEVICE_CODE, HotaFirmwareInfo.COLUMN_PRODUCT_CODE};
        String[] firmwareInfoFilter = {hotaDeviceCode, hotaProductCode};
        List queryResult = queryBuilder.query(AccessoryDbHelper.TABLE_NAME_HOTA,
            new FirmwareInfoFilter(), firmwareInfoItem, firmwareInfoFilter);
        // The change log path is the canonical path of changeLog.xml in the version directory; if
        // resolving it fails, an empty path is stored.
        String savePath = "";
        String dir = HotaPathUtils.getVersionDir(hotaDeviceCode);
        File file = new File(dir, "changeLog.xml");
        try {
            savePath = file.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.logError(TAG, "cacheHotaDataToDb error = " + e.getMessage());
        }

        if (queryResult != null && queryResult.size() > 0) {
            HotaFirmwareInfo firmwareInfo = (HotaFirmwareInfo) queryResult.get(0);
            DataStore dataStore = new DataStore(context);
            String[] accessoryDeviceInfoItem = {HotaFirmwareInfo.COLUMN_PRODUCT_CODE, HotaFirmwareInfo.COLUMN_DESCRIPTION,
                HotaFirmwareInfo.COLUMN_FIRMWARE_NAME, HotaFirmwareInfo.COLUMN_FIRMWARE_PATH,
                HotaFirmwareInfo.COLUMN_FIRMWARE_HASH, HotaFirmwareInfo.COLUMN_FILE_LIST_URL,
                HotaFirmwareInfo.COLUMN_URL, HotaFirmwareInfo.COLUMN_EXTRA, HotaFirmwareInfo.COLUMN_CHANGE_LOG_PATH};
            String[] values = {hotaProductCode, "",
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFirmwareName(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFirmwarePath(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFileHash(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFileListUrl(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getUrl(), "", savePath};
            dataStore.update(AccessoryDbHelper.TABLE_NAME_HOTA, HotaFirmwareInfo.COLUMN_DEVICE_CODE,
                firmwareInfo.getDeviceCode(), accessoryDeviceInfoItem, values);
        } else {
            String[] accessoryDeviceInfoItem = HotaFirmwareInfo.COLUMNS;

            String[] values = {hotaDeviceCode, hotaProductCode, "",
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFirmwareName(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFirmwarePath(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFileHash(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFileListUrl(),
                com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getUrl(), "", savePath};
            DbInsertOperator databaseUtils = new DbInsertOperator(context);
            databaseUtils.insert(AccessoryDbHelper.TABLE_NAME_HOTA, accessoryDeviceInfoItem, values);
        }
    }

    /**
     * True only when a row exists for the address's encoded key and its silent flag is 1; no row
     * means false.
     */
    public boolean hasSilentUpdate(String address) {
        List accessoryDeviceInfoList = new QueryBuilder<>(com.huawei.accessory.DeviceInfoManager.getInstance().getAppContext())
            .query(AccessoryDbHelper.TABLE_NAME, new DeviceInfoFilter(), AccessoryDeviceInfo.COLUMN_ADDRESS,
                CacheManager.getInstance().getAesKey(address));
        if (accessoryDeviceInfoList != null && accessoryDeviceInfoList.size() > 0) {
            AccessoryDeviceInfo deviceInfo = (AccessoryDeviceInfo) accessoryDeviceInfoList.get(0);
            return deviceInfo.getIsSilentUpdate() == 1 ? true : false;
        }
        return false;
    }

    /**
     * Shows the update using hotaDeviceCode as the version id, so hotaDeviceCode must be set
     * first, as the HotaSameNewVersion branch does.
     */
    private void notifyOtaView() {
        if (view == null) {
            return;
        }
        view.showOtaUpdate(com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getFirmwareName(),
            com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersion(),
            hotaDeviceCode, isSilent);
        view.onOtaVersionChecked(true, com.huawei.accessory.DeviceInfoManager.getInstance().getOtaInfo().getVersion());
    }

    public void queryLocalFindCap() {
        // Reads the local find capability. The value is stored in preferences under the encoded
        // key of the address plus "support_local_find" before the view is told; failures are only
        // logged.
        MbbProtocolApi.getInstance().queryIntegerValueD(deviceAddress, new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                applyLocalFindCap(result);
            }

            public void applyLocalFindCap(Integer result) {
                SharedPreferenceUtils.put(DeviceIdEncoder.encode(
                    deviceAddress + "support_local_find"), result);
                if (view == null) {
                    return;
                }
                view.onLocalFindCapability(result);
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logError(TAG, " getLocalFindDeviceCap  failed ");
            }
        });
    }

    /**
     * The pages name the calls below differently; each one is a call of this presenter above.
     */
    public void setMac(String mac) {
        setDeviceAddress(mac);
    }

    /**
     * Key the page derives the device's UUID from: its address.
     */
    public String getDeviceKey() {
        return deviceAddress;
    }

    /**
     * Same value as getDeviceKey.
     */
    public String getDeviceUuid() {
        return getDeviceKey();
    }

    /**
     * Asks the headset for its device info (firmware, serial number, model); the result is stored,
     * cached and the device registered (applyDeviceInfo).
     */
    public void queryDeviceInfo() {
        loadDeviceInfo();
    }

    /**
     * Asks the headset for its battery levels and listens to its battery reports.
     */
    public void queryBattery() {
        getBatteryPercent();
    }

    /**
     * Asks the headset for its model; with the device info this completes what registering the
     * device needs (checkReadyAndStart).
     */
    public void checkNewVersion() {
        checkDeviceModel();
    }

    /**
     * Same call as checkNewVersion: it reads the model, not the firmware version.
     */
    public void queryVersion() {
        checkDeviceModel();
    }

    /**
     * The firmware is checked again (after the user confirmed an authorisation, or on return from
     * the update screen).
     */
    public void refreshDeviceInfo() {
        checkOtaVersion();
    }

    /**
     * The device was deleted in the host: its stored update data and files go.
     */
    public void clearDeviceData() {
        clearOtaCache();
    }

    /**
     * Same as clearDeviceData.
     */
    public void onDeviceDeleted() {
        clearOtaCache();
    }

    /**
     * Reads the flag from the database, not from isSilent.
     */
    public boolean isSilentUpdateEnabled(String address) {
        return hasSilentUpdate(address);
    }

    /**
     * Shows the page disconnected until the headset's link reports otherwise.
     */
    public void setAutoConnect(boolean connected) {
        setOtaPanelVisible(connected);
    }

    /**
     * The versions known when the page opens (see OtaVersionChecker), for the page's base.
     */
    public String[] getBasePresenter() {
        return getOtaInfo();
    }

    /**
     * A new link: device info, model and battery are asked for again, and the version checked
     * again once the info is in.
     */
    public void resetDeviceState() {
        // Clearing both flags makes checkReadyAndStart wait for both reads again; registered stays
        // set, so the device is not registered a second time.
        infoReady = false;
        modelChecked = false;
        batteryRetryCount = 0;
    }

    /**
     * Title of the survey card.
     */
    public String getNpsInfo() {
        return getNpsStartDesc();
    }

    /**
     * The device info is known (event 16385): decides whether to offer the survey.
     */
    public void startNpsProcess(Context context, MainPresenter mainPresenter) {
        showNpsDialog(context, mainPresenter);
    }

    public String getNpsStartDesc() {
        return npsStartDesc;
    }

    /**
     * Shows the page connected or not (false until the headset's link reports otherwise).
     */
    public void setPresenterEnabled(boolean connected) {
        setOtaPanelVisible(connected);
    }

    /**
     * A new link: what the page shows is asked for again.
     */
    public void onConnected() {
        resetDeviceState();
    }

    /**
     * Asks the headset for its model and its battery levels.
     */
    public void syncState() {
        checkDeviceModel();
        getBatteryPercent();
    }

    /**
     * Runs the full firmware check, including the 7-day cached answer.
     */
    public void checkOta() {
        checkOtaVersion();
    }

    public void onRefreshRequest() {
        checkOtaVersion();
    }

    /**
     * Deletes the device row and OTA files, then tells the view.
     */
    public void clearCache() {
        clearOtaCache();
    }

    /**
     * The presenter as a card of the page: when the page ends it stops listening to the headset.
     */
    public CardCallback getCardCallback() {
        return new CardCallback() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                // the page has set the presenter up already
            }

            @Override
            public void onDestroy() {
                // Listeners are removed before release, so no battery report or state change
                // reaches the presenter after its handlers are cleared.
                registerListeners();
                release();
            }
        };
    }

    /**
     * Forwards each survey decision code to the view on the looper it was built with; with no view
     * the message is dropped.
     */
    class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            if (view == null) {
                return;
            }
            view.onNpsStateChanged(msg.what);
        }
    }
}
