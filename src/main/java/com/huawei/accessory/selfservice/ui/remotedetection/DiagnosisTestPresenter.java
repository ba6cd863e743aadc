/*
 * Runs a remote diagnosis of a connected headset, pushes progress to the server and uploads the
 * results. resetDiagnosis starts the run: it queries which ear is primary and reads that ear's
 * hardware and sensor data. It then switches the primary ear, confirms the switch, and repeats the
 * reads for the other ear. The final report is written to a file, wrapped in Base64 JSON, signed
 * and posted. Shared flags (mStarted, mGiveupSendResult, mFileUploaded), one Handler and one Timer
 * tie the asynchronous callbacks together, and the Handler orders the delayed steps.
 */
package com.huawei.accessory.selfservice.ui.remotedetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.selfservice.common.DeviceInfo2;
import com.huawei.accessory.selfservice.common.FileUtils;
import com.huawei.accessory.selfservice.common.RequestUtils;
import com.huawei.accessory.selfservice.common.SecureUtils;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.DetectItem;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.DiagnoseStatus;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.EarInfo;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.UrlConfigReader;
import com.huawei.accessory.utils.network.OkhttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程诊断检测presenter
 *
 */
public class DiagnosisTestPresenter {
    private static final String TAG = "DiagnosisTestPresenter";

    /**
     * Request paths; each is appended to the configured base URL in doPost and also passed to
     * generateSignature, so the signed path always matches the posted one.
     */
    private static final String SET_FAULTCHECK_RESULT = "/faultcheck/setFaultCheckResult";
    private static final String SET_FAULTCHECK_SCHEDULE = "/faultcheck/setFaultCheckSchedule";
    private static final String SET_FAULTCHECK_CANCEL_STATUS = "/faultcheck/setFaultCheckCancelStatus";
    public static final String FILE_SEPARATOR = File.separator;
    /**
     * Detection names that count as hardware checks; only those also in mSupportedItems get rows.
     */
    public static final String[] hardwareItems = new String[] {
            "proximity_sensor", "sliding_sensor", "pressure_sensor", "g_sensor", "charging_exception"
    };

    /**
     * Sensor rows; querySensorData maps sensor type "1" to gravity_sensor and any other type to
     * position_sensor.
     */
    public static final String[] sensorItems = new String[] {"gravity_sensor", "position_sensor"};

    private DiagnosisTestActivity mView;

    /**
     * Set by uploadDetectionData and read by encodeParamsResultToUrl; while it is empty, the
     * result payload is an empty string.
     */
    public String resultFilePath;

    /**
     * Result rows, one per detection name, each holding a left and a right EarInfo.
     */
    private List<DetectItem> mDetectItems;

    /**
     * False during the first ear's pass and true once checkSwitchResult has seen the primary ear
     * change; it decides whether finishing the sensor reads switches ears or uploads.
     */
    private boolean mStarted = false;

    /**
     * Switch attempts left; each switchPrimaryEar call decrements it, and resetDiagnosis sets it
     * back to 3.
     */
    private int mSwitchCount = 3;

    /**
     * Last parsed ear side. Its "" start value means an unparsable reply, which also gives "",
     * never triggers a hardware check.
     */
    private String mPrimaryEar = "";

    private Handler mHandler = new Handler();

    private Timer mTimer;

    private String[] mSupportedItems;

    private String mTransactionId;

    /**
     * Once true, uploadEarsData does nothing; only a "120" failure response in doPost sets it.
     */
    private boolean mFileUploaded = false;

    /**
     * Set when the server answers with error "120"; almost every step checks it and stops, and
     * resetDiagnosis clears it.
     */
    private boolean mGiveupSendResult = false;

    /**
     * Runs on the java.util.Timer background thread and hands the upload to the thread that owns
     * mHandler.
     */
    private class DetectionTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(DiagnosisTestPresenter.this::uploadDetectionData);
            LogUtils.logDebug(TAG, "task end!");
        }
    }

    /**
     * 构造函数
     *
     * @param view 视图类
     * @param mac 设备mac
     */
    public DiagnosisTestPresenter(DiagnosisTestActivity view, String mac, String[] supportItems,
                                  String transitionId) {
        mDeviceMac = mac;
        mSupportedItems = supportItems;
        mTransactionId = transitionId;
        mView = view;
        // The activity also serves as the Context for resources, network checks, files and
        // signing.
        mContext = view;
        initItems();
    }

    /**
     * 初始化表格
     */
    protected void initItems() {
        // Rows are added, not cleared, so calling this again on an existing list appends a second
        // set of placeholder rows.
        mFileUploaded = false;
        if (mDetectItems == null) {
            mDetectItems = new ArrayList<>();
        }
        // Both filters use the same arrays as checkHardware and the sensor mapping, so the
        // placeholder rows share names with the rows recordResult updates later.
        String[] hardwares = RequestUtils.intersectArrays(mSupportedItems, hardwareItems);
        String[] sensors = RequestUtils.intersectArrays(mSupportedItems, sensorItems);

        for (String hardware : hardwares) {
            // Placeholder rows carry an empty direction, so addNewItem stores them on the right
            // side; the real reads later fill left or right by name.
            addNewItem(new EarInfo("class_hardware", hardware, "", ""));
        }

        for (String sensor : sensors) {
            addNewItem(new EarInfo("class_sensor", sensor, "", ""));
        }
    }

    private String mDeviceMac;
    private Context mContext;

    /**
     * 执行检测硬件信息命令
     *
     * @param aisleLeft  是否为左耳道的操作
     */
    public void checkHardware(boolean aisleLeft) {
        // On a disconnected device, every Bluetooth step reports state 3 with "-2" through
        // useCallBack, which also cancels the upload timer.
        if (mGiveupSendResult) {
            return;
        }

        if (!isDeviceConnected()) {
            useCallBack(3, "-2");
            return;
        }

        MbbProtocolApi.getInstance().getHardwareInfo(mDeviceMac, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(TAG, "aisleLeft==  " + aisleLeft + "   result== " + result);

                // Every hardware row gets the same raw reply; recordResult does not split it per
                // item.
                String[] detectItems = RequestUtils.intersectArrays(mSupportedItems, hardwareItems);
                recordResult("class_hardware", detectItems, result, aisleLeft ? "left" : "right");
                // The sensor check follows both success and failure, so a failed hardware read
                // still lets the flow reach the ear switch.
                startHardwareAnalysis();
                startSensorCheck(aisleLeft);
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logError(TAG, "getHardwareInfo errorCode==  " + errorCode);
                startHardwareAnalysis();
                startSensorCheck(aisleLeft);
            }
        });
    }

    private void startHardwareAnalysis() {
        // Runs only on the first ear's pass. It sets the view to 25 and posts server schedule
        // "33"; on the second pass mStarted is true and nothing is sent.
        if (!mStarted) {
            if (mView == null || mGiveupSendResult) {
                return;
            }
            mView.setProgress("25");
            String scheduleMsg = encodeParamsScheduleToUrl("33");
            doPost(scheduleMsg, SET_FAULTCHECK_SCHEDULE);
            mView.setDetectContext(mContext.getResources().getString(R.string.rd_diagnostic_analysis_hardware));
        }
    }

    private void recordResult(String firstName, String[] detectItems, String result, String aisle) {
        // With an empty reply, no items or no side, nothing is recorded and existing rows keep
        // their previous EarInfo.
        if (TextUtils.isEmpty(result) || detectItems.length <= 0 || TextUtils.isEmpty(aisle)) {
            return;
        }
        if (mDetectItems == null) {
            mDetectItems = new ArrayList<>();
        }
        // Line breaks are stripped before storage, so a reply like "a\r\nb" is stored as "ab".
        result = result.replace("\r\n", "");
        for (int index = 0; index < detectItems.length; index++) {
            EarInfo mEarItemInfo = new EarInfo(firstName, detectItems[index], result, aisle);
            // A name that already has a row gets that row's left or right slot overwritten; only
            // unknown names create new rows.
            if (!updateExistItem(detectItems, index, mEarItemInfo)) {
                addNewItem(mEarItemInfo);
            }
        }
    }

    /**
     * 更新已存在的item
     *
     * @param detectItems 检测项
     * @param index 索引
     * @param mEarItemInfo earInfo
     * @return 是否更新成功
     */
    private boolean updateExistItem(String[] detectItems, int index, EarInfo mEarItemInfo) {
        // Linear search by detection name; the first row with that name is updated even if more
        // rows share it.
        for (int i = 0; i < mDetectItems.size(); i++) {
            if (detectItems[index].equals(mDetectItems.get(i).getDetectName())) {
                if ("left".equals(mEarItemInfo.getDirection())) {
                    mDetectItems.get(i).setLeftEarInfo(mEarItemInfo);
                } else {
                    mDetectItems.get(i).setRightEarInfo(mEarItemInfo);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 添加新的item
     *
     * @param mEarItemInfo earInfo
     */
    private void addNewItem(EarInfo mEarItemInfo) {
        DetectItem item = new DetectItem();
        item.setDetectName(mEarItemInfo.getItemName());
        item.setDetectMainName(mEarItemInfo.getMainName());
        // Any direction other than "left", including "right" and the empty placeholder direction,
        // goes to the right slot.
        if ("left".equals(mEarItemInfo.getDirection())) {
            item.setLeftEarInfo(mEarItemInfo);
        } else {
            item.setRightEarInfo(mEarItemInfo);
        }
        mDetectItems.add(item);
    }

    /**
     * 查询主耳
     */
    private void queryEarSide() {
        if (mGiveupSendResult) {
            return;
        }
        if (!isDeviceConnected()) {
            useCallBack(3, "-2");
            return;
        }
        MbbProtocolApi.getInstance().getEarside(mDeviceMac, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(TAG, "earsideResult== " + result);
                String earside = parseEarSide(result);
                // A hardware check runs only when the side differs from the last one seen. This
                // makes the call after a confirmed switch read the new ear, while a repeated reply
                // for the same ear is ignored.
                if (!mPrimaryEar.equals(earside)) {
                    mPrimaryEar = earside;
                    // Side "1" is treated as the left ear; any other parsed value is treated as
                    // the right.
                    checkHardware("1".equals(earside));
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logInfo(TAG, "getEarside onFailed= " + errorCode);
            }
        });
    }

    private String parseEarSide(String earside) {
        if (TextUtils.isEmpty(earside)) {
            return "";
        }
        earside = RequestUtils.removeWhitespace(earside);
        int index = earside.indexOf(":");
        // Returns the single character after the first colon, and needs at least two characters
        // after it. For example, "a:1b" has index 1 and 3 < 4, so it gives "1"; "a:1" fails 3 < 3
        // and gives "".
        if (index > 0 && index + 2 < earside.length()) {
            return earside.substring(index + 1, index + 2);
        }

        return "";
    }

    /**
     * 查询传感器
     *
     * @param aisleLeft 是否为左耳道的操作
     */
    public void startSensorCheck(boolean aisleLeft) {
        if (mGiveupSendResult) {
            return;
        }
        LogUtils.logInfo(TAG, "getSensorInfo");
        if (!isDeviceConnected()) {
            useCallBack(3, "-2");
            return;
        }
        // Sensor types are queried one at a time, in list order: "1" first, then "5".
        LinkedList<String> mGetSensorList = new LinkedList<>();
        mGetSensorList.add("1");
        mGetSensorList.add("5");
        querySensorData(mGetSensorList, aisleLeft);
    }

    /**
     * 查询传感器数据
     *
     * @param sensorList 要查传感器的列表
     * @param aisleLeft 是否是左耳道的信息
     */
    public void querySensorData(LinkedList<String> sensorList, boolean aisleLeft) {
        LogUtils.logInfo(TAG, "getSensorData");
        if (!sensorList.isEmpty()) {
            // pop consumes the shared list, so each callback's recursive call moves to the next
            // type; an empty list ends the chain.
            final String sensorType = sensorList.pop();
            String param = sensorType + ",3";
            MbbProtocolApi.getInstance().getSensorInfo(mDeviceMac, param, new ResultCallback<String, Integer>() {
                @Override
                public void onSuccess(String result) {
                    // On an empty reply, or a cleaned reply of two characters or fewer, the
                    // callback returns without recording or querying the next type.
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    LogUtils.logDebug(TAG, "getSensorData : " + result);
                    String rawInfo = RequestUtils.removeWhitespace(result);
                    rawInfo = rawInfo.replace("\"", "");
                    if (rawInfo.length() > 2) {
                        String itemName = "1".equals(sensorType) ? "gravity_sensor" : "position_sensor";
                        String[] detectItem = new String[] {itemName};
                        // The original reply, not the cleaned rawInfo, is stored.
                        recordResult("class_sensor", detectItem, result, aisleLeft ? "left" : "right");
                        showSensorProgress();
                        querySensorData(sensorList, aisleLeft);
                    }
                }

                @Override
                public void onFailure(Integer errorCode) {
                    LogUtils.logError(TAG, "getSensorData errorCode= " + errorCode);
                    showSensorProgress();
                    querySensorData(sensorList, aisleLeft);
                }
            });
        } else {
            // After the first ear's sensors, the ear switch starts. After the second ear's, the
            // run finishes: schedule "100" is posted, pending Handler steps are removed, and the
            // results are uploaded.
            if (!mStarted) {
                switchPrimaryEar();
            } else {
                String scheduleMsg = encodeParamsScheduleToUrl("100");
                doPost(scheduleMsg, SET_FAULTCHECK_SCHEDULE);
                disposeEvent();
                uploadDetectionData();
            }
        }
    }

    private void showSensorProgress() {
        if (mStarted && mView != null && !mGiveupSendResult) {
            mView.setDetectContext(mContext.getResources().getString(R.string.rd_diagnostic_analysis_Sensor));
        }
    }

    /**
     * 执行切换主耳
     */
    public void switchPrimaryEar() {
        if (mGiveupSendResult) {
            return;
        }
        LogUtils.logInfo(TAG, "switchPrimaryEar mSwitchCount \uff1a " + mSwitchCount);
        if (!isDeviceConnected()) {
            useCallBack(3, "-2");
            return;
        }

        // The switch command gets no callback. Success is judged later by checkSwitchResult
        // reading the ear side again.
        MbbProtocolApi.getInstance().setEarmsMode(mDeviceMac);
        mSwitchCount--;
        // 5.5 s after the switch command the headset is unlocked, and 1 s after that the switch is
        // checked, about 6.5 s in total.
        mHandler.postDelayed(this::unlockThenCheck, 5500L);
    }

    private void unlockThenCheck() {
        unlockHeadset();
        mHandler.postDelayed(this::runCheckSwitch, 1000L);
    }

    private void runCheckSwitch() {
        checkSwitchResult();
    }

    /**
     * 检查切换结果
     */
    private void checkSwitchResult() {
        if (mGiveupSendResult) {
            return;
        }
        LogUtils.logInfo(TAG, "checkSwitchResult");
        if (!isDeviceConnected()) {
            useCallBack(3, "-2");
            return;
        }
        MbbProtocolApi.getInstance().getEarside(mDeviceMac, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(TAG, "checkSwitchResult onSuccess= " + result);
                String earside = parseEarSide(result);
                // An unchanged side counts as a failed switch and is retried while attempts
                // remain. Starting from 3, the retries run at counts 2 and 1, so at most three
                // switch commands are sent per reset.
                if (mPrimaryEar.equals(earside) || mView == null || mGiveupSendResult) {
                    if (mSwitchCount > 0) {
                        switchPrimaryEar();
                    }
                    return;
                }
                mView.setProgress("50");
                String scheduleMsg = encodeParamsScheduleToUrl("67");
                doPost(scheduleMsg, SET_FAULTCHECK_SCHEDULE);
                // mStarted must be set before queryEarSide, so the second pass skips
                // startHardwareAnalysis and ends in the upload branch of querySensorData.
                mStarted = true;
                // Clearing the Handler here drops any delayed unlock or check still queued from
                // earlier retries.
                disposeEvent();
                // mPrimaryEar still holds the old side, so the new side passes the comparison in
                // queryEarSide and starts the hardware check for the second ear.
                queryEarSide();
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logInfo(TAG, "getEarside onFailed= " + errorCode);
            }
        });
    }

    /**
     * 解锁耳机
     */
    public void unlockHeadset() {
        if (!isDeviceConnected()) {
            useCallBack(3, "-2");
            return;
        }

        String keyPhase = "DD886B60A16F912E1936AE103BE06D412012DB196BA87BC47FF17958ED2C8DB0770CFC03"
                + "EBA3A3D898ABF94CF0916A05";
        MbbProtocolApi.getInstance().unlockHeadset(mDeviceMac, keyPhase, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(TAG, "unLockHeadset object " + result);
            }

            @Override
            public void onFailure(Integer errorCode) {
                LogUtils.logInfo(TAG, "unLockHeadset onFailed " + errorCode);
            }
        });
    }

    /**
     * 重置远程诊断流程
     */
    protected void resetDiagnosis() {
        if (mView == null) {
            return;
        }
        mView.setProgress("0");
        mView.setDetectContext(mContext.getResources().getString(R.string.rd_diagnostic_analysis_hardware));
        unlockHeadset();
        // The flags and counter are reset before the delayed start, so steps queued from a
        // previous run that pass their checks see a fresh state.
        mGiveupSendResult = false;
        mStarted = false;
        mSwitchCount = 3;
        mHandler.postDelayed(this::startEarsideTimer, 1000L);
    }

    private void startEarsideTimer() {
        queryEarSide();
        // A cancelled java.util.Timer cannot take new tasks, so the old one is cancelled and a new
        // one is created each time.
        stopTask();
        mTimer = new Timer();
        // After 30 s the timer posts an upload of whatever rows exist at that point, however far
        // the ear-switch flow has got.
        mTimer.schedule(new DetectionTask(), 30000L);
    }

    /**
     * 结束控制任务
     */
    public void stopTask() {
        if (mTimer != null) {
            // mTimer keeps its reference after cancel; startEarsideTimer replaces it.
            mTimer.cancel();
        }
    }

    /**
     * 移除所有待执行的任务
     */
    public void disposeEvent() {
        Log.d(TAG, "#############disposeEvent########### ");
        if (mHandler != null) {
            // A null token removes every pending callback and message on this Handler, including
            // delayed switch steps and posted uploads.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void uploadDetectionData() {
        if (mGiveupSendResult) {
            return;
        }
        resultFilePath = getFilesDirPath() + FILE_SEPARATOR + "diagnosis_detect_result.xml";

        // The save is asynchronous; the upload to the server starts only from onSaveFinished,
        // after the result file is written.
        SaveResultManager.getInstance()
                .setDelay(1000L)
                .setTransactionId(resultFilePath)
                .saveResults(mContext, DetectResultSaver.DetectionType.REMOTE_DETECTION_TYPE, mDetectItems,
                        new DetectResultSaver.OnSaveFinishedListener() {
                            @Override
                            public void onSaveFinished() {
                                LogUtils.logInfo(TAG, "callBack uploadDetectionData");
                                uploadEarsData();
                            }
                        });
    }

    /**
     * 上报检测结果
     */
    public void uploadEarsData() {
        // Once a "120" response has set this flag, later saves still happen but nothing is posted.
        if (mFileUploaded) {
            return;
        }
        String resultUrlEnc = encodeParamsResultToUrl();
        doPost(resultUrlEnc, SET_FAULTCHECK_RESULT);
    }

    /**
     * 编码远程诊断的结果
     * @return 远程诊断的上传结果
     */
    protected String encodeParamsResultToUrl() {
        if (TextUtils.isEmpty(resultFilePath)) {
            return "";
        }
        // 读取文件生成String
        String resultContent = FileUtils.readFileToString(resultFilePath);
        Log.i(TAG, "file content : " + resultContent);

        // 1.resultContent编码为base64
        try {
            // The file text becomes UTF-8 bytes, then Base64, then a String again; if UTF-8 is
            // reported unsupported, the raw file text is kept.
            resultContent = CommonUtils.decodeString("UTF-8",
                    Base64.encode(resultContent.getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "NOT_SUPPORT_THE_ENCODING_UTF_8");
        }

        // 2.构造Json串
        JSONObject logFile = new JSONObject();
        try {
            logFile.put("filename", "REMOTE_Log.zip");
            logFile.put("result", resultContent);
        } catch (JSONException e) {
            Log.e(TAG, "can not form json");
        }

        // 3.logfile 编码为base64
        String logFileStr = null;
        try {
            // The JSON wrapper is Base64-encoded a second time; if this fails, logFileStr stays
            // null and paramsResult returns an empty map.
            logFileStr = CommonUtils.decodeString("UTF-8", Base64.encode(logFile.toString().getBytes("UTF-8"), 11));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "NOT_SUPPORT_THE_ENCODING_UTF_8");
        }

        // 4.组装参数
        return encodeParamsResultToUrl(logFileStr);
    }

    private Map paramsResult(String resultContent) {
        // A missing transaction id or an empty payload yields an empty map, so the signed form
        // body and the sent parameters are both empty apart from signature and timestamp.
        if (TextUtils.isEmpty(mTransactionId) || TextUtils.isEmpty(resultContent)) {
            return Collections.emptyMap();
        }

        Map params = new HashMap(6);
        params.put("appID", "your_app_id");
        params.put("transactionid", mTransactionId);
        params.put("result_content", resultContent);
        // totalFlow is the formatted size of a fixed 100 bytes, not a measured amount.
        String totalFlowStr = DeviceInfo2.formatFileSize(mContext, 100L);
        params.put("totalFlow", totalFlowStr);
        return params;
    }

    /**
     * encodeParamsToUrl
     *
     * @param resultContent 远程诊断的上传结果
     * @return 编码后的参数串
     */
    public String encodeParamsResultToUrl(String resultContent) {
        try {
            // The same timestamp goes into the signature and the sent parameters, so both carry
            // the same value.
            long timestamp = System.currentTimeMillis();
            // The form body is built from a fresh paramsResult map; the later putAll builds the
            // same map again, so the signed and sent entries match.
            String formBody = RequestUtils.createFormBody(paramsResult(resultContent));
            byte[] remoteDetectionKey = SecureUtils.decryptRawResource(R.raw.aa, mContext);
            String signatureEnc = RequestUtils.generateSignature(SET_FAULTCHECK_RESULT, "your_app_id",
                    remoteDetectionKey, formBody, timestamp);

            // Every "=" is removed from the signature before it is sent.
            signatureEnc = signatureEnc.replace("=", "");

            // The signature and timestamp are added after signing, so they are not part of the
            // signed form body.
            Map medParams = new HashMap(6);
            medParams.putAll(paramsResult(resultContent));
            medParams.put("signature", signatureEnc);
            medParams.put("timestamp", String.valueOf(timestamp));
            LogUtils.logDebug(TAG, "encodeParamsToUrl: " + RequestUtils.joinSortedParams(medParams));

            return RequestUtils.joinSortedParams(medParams);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            LogUtils.logDebug(TAG, "UnsupportedEncodingException");
        }
        return "";
    }

    private String getFilesDirPath() {
        File fileDir = mContext.getApplicationContext().getFilesDir();
        if (fileDir != null) {
            return RequestUtils.canonicalPathOf(fileDir);
        }
        return RequestUtils.dataDirPath(mContext) + "/files";
    }

    private String mStatus;

    public String encodeParamsCancelToUrl(String status) {
        try {
            // mStatus is set only here, and the cancel branches of doPost call mStatus.equals, so
            // a cancel post needs this method to run first.
            mStatus = status;
            long timestamp = System.currentTimeMillis();
            String formBody = RequestUtils.createFormBody(paramsCancel(status));
            byte[] remoteDetectionKey = SecureUtils.decryptRawResource(R.raw.aa, mContext);
            String signatureEnc = RequestUtils.generateSignature(SET_FAULTCHECK_CANCEL_STATUS, "your_app_id",
                    remoteDetectionKey, formBody, timestamp);

            signatureEnc = signatureEnc.replace("=", "");

            Map medParams = new HashMap(6);
            medParams.putAll(paramsCancel(status));
            medParams.put("signature", signatureEnc);
            medParams.put("timestamp", String.valueOf(timestamp));
            LogUtils.logDebug(TAG, "encodeParamsToUrl: " + RequestUtils.joinSortedParams(medParams));

            return RequestUtils.joinSortedParams(medParams);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            LogUtils.logDebug(TAG, "UnsupportedEncodingException");
        }
        return "";
    }

    private Map paramsCancel(String status) {
        // Unlike the result and schedule maps, this one checks only the transaction id; an empty
        // status is still sent.
        if (TextUtils.isEmpty(mTransactionId)) {
            return Collections.emptyMap();
        }
        Map params = new HashMap(6);
        params.put("appID", "your_app_id");
        params.put("transactionid", mTransactionId);
        params.put("status", status);
        return params;
    }

    public String encodeParamsScheduleToUrl(String schedule) {
        LogUtils.logInfo(TAG, "getScheduleStr");
        try {
            long timestamp = System.currentTimeMillis();
            String formBody = RequestUtils.createFormBody(paramsSchedule(schedule));
            byte[] remoteDetectionKey = SecureUtils.decryptRawResource(R.raw.aa, mContext);
            String signatureEnc = RequestUtils.generateSignature(SET_FAULTCHECK_SCHEDULE, "your_app_id",
                    remoteDetectionKey, formBody, timestamp);

            signatureEnc = signatureEnc.replace("=", "");

            Map medParams = new HashMap(6);
            medParams.putAll(paramsSchedule(schedule));
            medParams.put("signature", signatureEnc);
            medParams.put("timestamp", String.valueOf(timestamp));
            LogUtils.logDebug(TAG, "encodeParamsToUrl: " + RequestUtils.joinSortedParams(medParams));

            return RequestUtils.joinSortedParams(medParams);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            LogUtils.logDebug(TAG, "UnsupportedEncodingException");
        }
        return "";
    }

    private Map paramsSchedule(String schedule) {
        // The schedule map checks only the schedule, so a null or empty mTransactionId is put into
        // it as is.
        if (TextUtils.isEmpty(schedule)) {
            return Collections.emptyMap();
        }
        Map params = new HashMap(6);
        params.put("appID", "your_app_id");
        params.put("transactionid", mTransactionId);
        params.put("schedule", schedule);
        params.put("content", getDetectItem(schedule));
        return params;
    }

    /**
     * doPost
     *
     * @param params 参数
     * @param tag 请求路径
     */
    @SuppressLint("CheckResult")
    public void doPost(String params, final String tag) {
        if (mView == null || mGiveupSendResult) {
            return;
        }

        LogUtils.logInfo(TAG, "doPost = " + tag);

        // Offline, the request is not sent. A cancel clears pending steps and closes the view for
        // status "-1", a result upload reports state 2, and a schedule update is only logged.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            LogUtils.logInfo(TAG, "network disconnect");

            if (SET_FAULTCHECK_CANCEL_STATUS.equals(tag)) {
                disposeEvent();
                if (mStatus.equals("-1")) {
                    mView.close();
                }
            } else if (SET_FAULTCHECK_RESULT.equals(tag)) {
                stopTask();
                mView.onDetectCompleted(2, "");
            } else {
                LogUtils.logInfo(TAG, "network disconnect, doPost mTag = " + tag);
            }
            return;
        }

        OkhttpUtils.getInstance().doPost(UrlConfigReader.getConfigValue(mContext, "remote_detection_url") + tag,
                RequestUtils.buildRequestBody(params), new OkhttpUtils.HttpListener() {
                    @Override
                    public void onResult(Response response) {
                        // A missing body, an unreadable body or a non-200 code ends handling
                        // silently, with no view callback for any tag.
                        if (response.body() == null) {
                            LogUtils.logInfo(TAG, " submit onResult: response body is empty");
                            return;
                        }
                        String responseBody = null;
                        try {
                            responseBody = response.body().string();
                        } catch (IOException e) {
                            LogUtils.logDebug(TAG, "response io Exception");
                        }
                        if (responseBody == null) {
                            return;
                        }
                        if (response.code() != 200) {
                            LogUtils.logInfo(TAG, "response code ==" + response.code());
                            return;
                        }

                        // A body containing "Fail" with error code "120" stops the whole run for
                        // every tag. Both flags are set, pending steps are cleared, and state 4 is
                        // reported.
                        if (responseBody.contains("Fail") && TextUtils.equals(RequestUtils.decodeError(responseBody), "120")) {
                            mGiveupSendResult = true;
                            mFileUploaded = true;
                            disposeEvent();
                            useCallBack(4, "");
                        } else if (SET_FAULTCHECK_CANCEL_STATUS.equals(tag)) {
                            disposeEvent();
                            if (mStatus.equals("-1") && mView != null && !mGiveupSendResult) {
                                mView.close();
                            }
                        } else if (SET_FAULTCHECK_RESULT.equals(tag) && mView != null && !mGiveupSendResult) {
                            useCallBack(0, "");
                        } else if (SET_FAULTCHECK_SCHEDULE.equals(tag)) {
                            LogUtils.logInfo(TAG, "ResponseBean = Succ" + SET_FAULTCHECK_SCHEDULE);
                        } else {
                            LogUtils.logInfo(TAG, "ResponseBean = null");
                        }
                    }

                    @Override
                    public void onFailure(IOException throwable) {
                        LogUtils.logDebug(TAG, "ResponseBeanthrowable = " + throwable.getMessage());
                        // A transport failure on the result post reports state 2, the same as
                        // being offline; a failed schedule post is only logged.
                        if (SET_FAULTCHECK_RESULT.equals(tag) && mView != null && !mGiveupSendResult) {
                            stopTask();
                            mView.onDetectCompleted(2, "");
                        } else if (SET_FAULTCHECK_CANCEL_STATUS.equals(tag)) {
                            disposeEvent();
                            if (mStatus.equals("-1") && mView != null && !mGiveupSendResult) {
                                mView.close();
                            }
                        } else {
                            LogUtils.logInfo(TAG, "Response fail : " + throwable.getMessage());
                        }
                    }
                });
    }

    private String getDetectItem(String schedule) {
        DiagnoseStatus status = new DiagnoseStatus();

        // Schedule "67" marks hardware completed and sensors in progress, and "100" marks both
        // completed. Any other value, including "33", marks hardware in progress and sensors
        // completed.
        if (schedule.equals("67")) {
            status.setDetectDiagnose(new String[] {"class_sensor"});
            status.setCompletedDiagnose(new String[] {"class_hardware"});
        } else if (schedule.equals("100")) {
            status.setDetectDiagnose(new String[0]);
            status.setCompletedDiagnose(new String[] {"class_sensor", "class_hardware"});
        } else {
            status.setDetectDiagnose(new String[] {"class_hardware"});
            status.setCompletedDiagnose(new String[] {"class_sensor"});
        }
        LogUtils.logDebug(TAG, "detectItem: " + JSON.toJSONString(status));

        return JSON.toJSONString(status);
    }

    private boolean isDeviceConnected() {
        // An empty MAC counts as disconnected, so no Bluetooth call is made without an address.
        if (TextUtils.isEmpty(mDeviceMac) || !BluetoothDeviceManager.getInstance().isConnected(mDeviceMac)) {
            LogUtils.logInfo(TAG, "mac is empty or spp disconnect");
            return false;
        }
        return true;
    }

    private void useCallBack(int stateCode, String msg) {
        if (mView == null) {
            return;
        }
        // Every terminal state cancels the upload timer first, so a 30 s upload is not posted
        // after the run has ended.
        stopTask();
        mView.onDetectCompleted(stateCode, msg);
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // With mView null, useCallBack, doPost and the progress steps return early, so callbacks
        // that arrive later do not touch the view.
        if (mView != null) {
            mView = null;
        }
        stopTask();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
