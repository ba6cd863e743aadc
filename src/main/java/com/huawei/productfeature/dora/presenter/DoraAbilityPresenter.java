/*
 * Links a screen implementing DoraAbilityView to a bound scenario service and to the device
 * protocol API. start binds the service and asks the device for its dora ability, retrying one
 * failed query. The connection callback hands the service to the view, after which queryScenario
 * can send a command through it and report whether short audio is enabled. requestDeviceId stores
 * the device id that queryScenario depends on. destroy unbinds and drops the view, and the result
 * paths check for a null view, so answers that arrive later are ignored.
 */
package com.huawei.productfeature.dora.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoraSuportResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.base.DeviceIdInfo;
import com.huawei.productfeature.dora.model.ScenarioConfig;
import com.huawei.productfeature.dora.model.ScenarioRequest;
import com.huawei.productfeature.dora.scenario.DoraConfigUtils;
import com.huawei.scenario.aidl.HiscenarioService;
import com.huawei.scenario.aidl.callback.ScenarioCallback;

public class DoraAbilityPresenter {
    private final static String TAG = "DoraAbilityPresnter";
    /**
     * Fills service on connect and passes it to the view if one is still set. On disconnect it
     * clears service, so queryScenario returns early until a new connection arrives.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = HiscenarioService.HiscenarioStub.asInterface(binder);
            LogUtils.logInfo(TAG, "Bind HiscenarioService Success");
            if (view != null) {
                view.onServiceBound(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            LogUtils.logInfo(TAG, "Bind HiscenarioService Failed");
        }
    };
    private HiscenarioService service;
    /**
     * True only when bindService accepted the request; unbindHiscenarioService unbinds only in
     * that case.
     */
    private boolean isBound = false;
    private DoraAbilityView view;
    /**
     * 重试次数.
     */
    private int retryCount = 0;

    public DoraAbilityPresenter(DoraAbilityView view) {
        this.view = view;
    }

    /**
     * Binds the scenario service unless it is already bound.
     */
    public void bindHiscenarioService() {
        // Without a context nothing is bound, and isBound keeps its value.
        if (DeviceInfoManager.getInstance().getContext() == null) {
            return;
        }
        // A set service means a connection is already live, so a second bind is skipped.
        if (service != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.smarthome",
                "com.huawei.wisescenario.aidl.HiscenarioService"));
        // Binding through the application context ties the connection to the process rather than
        // the calling screen; bindService returns false when the component cannot be bound.
        isBound = DeviceInfoManager.getInstance()
                .getContext()
                .getApplicationContext()
                .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the scenario service and drops the view.
     */
    public void unbindHiscenarioService() {
        if (DeviceInfoManager.getInstance().getContext() == null) {
            return;
        }
        // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
        // isBound check.
        if (isBound) {
            DeviceInfoManager.getInstance().getContext().unbindService(serviceConnection);
            isBound = false;
        }
        service = null;
        // Dropping the view makes pending query and connection callbacks return without effect.
        view = null;
    }

    /**
     * Checks that all required packages declare their dora meta-data.
     *
     * @return boolean
     */
    public boolean isSupported() {
        String doraSingleLactaSwitch = readMetaData("com.huawei.hiai",
                "tws_hilink_event");
        String doraResiger = readMetaData("com.huawei.hilink.framework",
                "is_support_custom_event");
        String doraShortCut = readMetaData("com.huawei.audioaccessorymanager",
                "is_support_custom_event");
        // All three keys must hold a non-empty value; a missing package or key makes readMetaData
        // return null, which makes the result false.
        return !TextUtils.isEmpty(doraSingleLactaSwitch) && !TextUtils.isEmpty(doraResiger)
                && !TextUtils.isEmpty(doraShortCut);
    }

    /**
     * Binds the scenario service and asks the headset whether it supports sport.
     */
    public void start() {
        bindHiscenarioService();
        // The query goes through the protocol API, not the service, so it does not wait for the
        // connection.
        querySportAbility();
    }

    public void destroy() {
        unbindHiscenarioService();
    }

    public boolean isSoftwareDoraSupported() {
        return isSupported();
    }

    /**
     * Queries the dora ability of the device, retrying once on failure.
     */
    public void querySportAbility() {
        LogUtils.logDebug(TAG, "doraAbility sport start ");
        MbbProtocolApi.getInstance().queryDoraAbility(new ResultCallback<DoraSuportResult, Integer>() {
            @Override
            public void onSuccess(DoraSuportResult doraSuportResult) {
                LogUtils.logDebug(TAG, "doraAbility sport code = " + doraSuportResult.getResult());
                // The answer may come after destroy has cleared the view.
                if (view == null) {
                    return;
                }
                view.showSportResult(doraSuportResult.getResult());
            }

            @Override
            public void onFailure(Integer errorCode) {
                retrySportQuery();
                LogUtils.logDebug(TAG, "doraAbility sport faild ");
            }
        }, DeviceInfoManager.getInstance().getDeviceSn());
    }

    private void retrySportQuery() {
        // This allows at most one retry. At 0 the count becomes 1 and the query is sent again, so
        // further failures stop, also one reported while the query is being sent.
        if (retryCount < 1) {
            // The count is not reset after a success, so the one retry is shared by every later
            // query from this presenter.
            retryCount++;
            querySportAbility();
        }
    }

    /**
     * Returns null when the package is not installed, has no meta-data or lacks the key; any other
     * value is turned into text by toString, so a boolean true gives "true".
     */
    private String readMetaData(String pkgName, String metaName) {
        PackageManager packageManager = DeviceInfoManager.getInstance().getContext().getPackageManager();
        String value = null;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object obj = appInfo.metaData.get(metaName);
                if (obj != null) {
                    value = obj.toString();
                    LogUtils.logDebug(TAG, "getMetaDataValue packgename=" + pkgName + ",value =" + value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logDebug(TAG, "getMetaDataValue faild");
        }
        return value;
    }

    /**
     * 获取短音频数据.
     */
    public void queryScenario() {
        // Needs a prior successful bind and an available network; otherwise only a log line is
        // written and the view is not updated.
        if (service == null || !DoraConfigUtils.checkNetworkAvailable()) {
            LogUtils.logInfo(TAG, "service not bind or network error");
            return;
        }
        // The hardware version holds the device id stored by requestDeviceId.
        String deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        if (!DoraConfigUtils.isValidDeviceId(deviceId)) {
            LogUtils.logInfo(TAG, "Function getShortAudioData: can not get deviceid");
            return;
        }

        Intent intent = new Intent("AudioPlugin");
        intent.putExtra("command", "queryScenario");
        ScenarioRequest scenarioRequest = new ScenarioRequest();
        scenarioRequest.setDeviceId(DeviceInfoManager.getInstance().getHardwareVersion());
        scenarioRequest.setType("selfListen");
        Gson gson = new Gson();
        // The request goes to the service as JSON in the args extra, next to the queryScenario
        // command.
        intent.putExtra("args", gson.toJson(scenarioRequest));
        try {
            service.executeCommand(intent, new ScenarioCallback() {
                @Override
                public void onResult(Intent intent) {
                    LogUtils.logInfo(TAG, "queryScenario");
                    if (intent == null) {
                        return;
                    }
                    boolean result = intent.getBooleanExtra("result", false);
                    // A false or missing result extra leaves the view untouched.
                    if (result) {
                        String content = intent.getStringExtra("content");
                        handleScenarioContent(content);
                    }
                }
            });
        } catch (RemoteException e) {
            LogUtils.logDebug(TAG, "QUERY_SCENARIO ERROR");
        }
    }

    private void handleScenarioContent(String content) {
        // The view may already be released when the service answers.
        if (view == null) {
            return;
        }
        // Empty content and a parsed config with a null or empty list both show short audio as
        // off; only a non-empty list lets the enable flag decide.
        if (TextUtils.isEmpty(content)) {
            view.showShortAudioState(false);
            return;
        }
        Gson gson = new Gson();
        ScenarioConfig config = gson.fromJson(content, ScenarioConfig.class);
        if (config == null || config.getConfig() == null || config.getConfig().size() <= 0) {
            view.showShortAudioState(false);
            return;
        }
        view.showShortAudioState(config.isEnable());
    }

    /**
     * 获取deviceId.
     * @param context context
     * @param productId id
     */
    public void requestDeviceId(Context context, String productId) {
        // On error code 0 with non-empty data, the reply is parsed as a DeviceIdInfo and its id is
        // checked before anything is stored; failures only log.
        DeviceManager.getInstance().requestDeviceInfo("12345", productId, context, new DeleteCallback() {
            @Override
            public void onSuccess(int errCode, String errMsg, String data) {
                if (errCode == 0) {
                    if (!TextUtils.isEmpty(data)) {
                        DeviceIdInfo deviceInfo = JSON.parseObject(data, DeviceIdInfo.class);
                        if (!DoraConfigUtils.isValidDeviceId(deviceInfo.getDeviceId())) {
                            return;
                        }
                        // The id is stored before the view check, so queryScenario can use it even
                        // if the view is already gone.
                        DeviceInfoManager.getInstance().setHardwareVersion(deviceInfo.getDeviceId());
                        if (view != null) {
                            view.showDeviceId(deviceInfo.getDeviceId());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, String data) {
                LogUtils.logDebug(TAG, "getDoraAbility: Failed to get DeviceId");
            }
        });
    }
}
