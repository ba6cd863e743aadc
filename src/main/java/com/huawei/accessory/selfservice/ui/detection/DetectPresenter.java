/*
 * Runs a two-step headset check on one ear, a hardware self-test and then a sensor check, then
 * asks the headset to swap its primary ear and repeats both checks on the other ear, reporting
 * each step to DetectActivity. startTimeout begins the run. refresh queries the current ear side,
 * and queryHardwareInfo and startSensorCheck follow through chained async protocol callbacks;
 * switchPrimaryEar and checkEarSide handle the swap. The callbacks share mFailStatus, mEarSide,
 * mEarsideChanged and switchCount to carry state between steps, and reset puts these fields back
 * to their starting values. A 20-second timer reports failure with the last progress value unless
 * the second ear finishes first and cancels it.
 */
package com.huawei.accessory.selfservice.ui.detection;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.selfservice.common.RequestUtils;
import com.huawei.accessory.selfservice.common.StatusCallback;
import com.huawei.accessory.selfservice.model.HardwareDetectResult;
import com.huawei.accessory.selfservice.model.SensorDetectResult;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.DetectItem;
import com.huawei.accessory.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetectPresenter {
    /**
     * The Tag.
     */
    private static final String Tag = "DetectPresenter";

    /**
     * The Timer.
     */
    private Timer mTimer;

    /**
     * The Mac address.
     */
    private String mMacAddress;

    /**
     * The M view.
     */
    private DetectActivity mView;

    /**
     * The Entries.
     */
    private List<DetectItem> mEntries;

    /**
     * The M earside changed.
     */
    private boolean mEarsideChanged = false;

    /**
     * The M earside.
     */
    private String mEarSide = "";

    /**
     * The M failstatus.
     */
    private int mFailStatus;

    /**
     * The M handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Remaining primary-ear swap attempts. reset sets it to 3, switchPrimaryEar decrements it
     * before posting, and checkEarSide retries only while it is above 0, so the count goes 3→2,
     * 2→1, 1→0 and then stops.
     */
    private int switchCount;

    /**
     * Instantiates a new Detect presenter.
     *
     * @param view       the view
     * @param macAddress the mac address
     */
    public DetectPresenter(DetectActivity view, String macAddress) {
        mView = view;
        mMacAddress = macAddress;
        initEntries();
    }

    /**
     * Reset.
     */
    public void reset() {
        // Starting progress value for a new run; the next lines restore the first-ear defaults and
        // the swap budget.
        mFailStatus = 11;
        mEarsideChanged = false;
        switchCount = 3;
        mEarSide = "";
    }

    /**
     * Init entries.
     */
    protected void initEntries() {
        if (mEntries == null) {
            mEntries = new ArrayList<>();
        }
    }

    /**
     * Requests the hardware self-test for the ear given by aisleLeft. On success and on error
     * alike it records result item type 1, advances progress and moves on to startSensorCheck, so
     * a failed query does not stop the run. With an empty MAC address it returns without any
     * request.
     */
    public void queryHardwareInfo(final boolean aisleLeft) {
        LogUtils.logInfo(Tag, "getHardwareInfo");
        if (TextUtils.isEmpty(mMacAddress)) {
            LogUtils.logInfo(Tag, "mac is empty");
            return;
        }
        MbbProtocolApi.getInstance().getHardwareInfo(mMacAddress, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.logInfo(Tag, "getHardwareInfo success!");
                LogUtils.logInfo(Tag, "getHardwareInfo aisleLeft==  " + aisleLeft + "   result== " + result);
                HardwareDetectResult hardwareInfoObject = parseHardwareResult(result);
                // The test passes only when the parsed total equals the pass count; for example,
                // total "5" with pass "5" gives true, and total "5" with pass "4" gives false.
                mView.addResultItem(1,
                        mEarSide, hardwareInfoObject.getTotal().equals(hardwareInfoObject.getPass()) ? true : false);
                // On the first ear the value before the increment is reported as well, so the view
                // receives both the old and the new progress value.
                if(!mEarsideChanged){
                    mView.onDetectProgress(mFailStatus, mEarSide);
                }
                mFailStatus += 1;
                mView.onDetectProgress(mFailStatus, mEarSide);
                LogUtils.logDebug(Tag, "getHardwareInfo mFailStatus= " + mFailStatus);
                startSensorCheck(aisleLeft);
            }

            @Override
            public void onError(Integer integer) {
                LogUtils.logError(Tag, "getHardwareInfo errorCode==  " + integer);
                mView.addResultItem(1, mEarSide, false);
                if(!mEarsideChanged){
                    mView.onDetectProgress(mFailStatus, mEarSide);
                }
                mFailStatus += 1;
                mView.onDetectProgress(mFailStatus, mEarSide);
                LogUtils.logDebug(Tag, "getHardwareInfo mFailStatus= " + mFailStatus);
                startSensorCheck(aisleLeft);
            }
        });
    }

    /**
     * Asks the headset which ear is primary. A reply whose parsed side differs from mEarSide
     * starts the hardware check for that ear, with "1" mapped to aisleLeft true and any other
     * value to false. A matching reply only advances progress, and errors are only logged.
     */
    private void queryEarSide() {
        LogUtils.logInfo(Tag, "getNowEarSide");
        if (TextUtils.isEmpty(mMacAddress)) {
            LogUtils.logInfo(Tag, "mac is empty");
            return;
        }
        MbbProtocolApi.getInstance().getEarside(mMacAddress, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String result) {
                mFailStatus += 1;
                LogUtils.logDebug(Tag, "getEarSide mFailStatus= " + mFailStatus);
                mView.onDetectProgress(mFailStatus, mEarSide);
                String earSide = parseEarSide(result);
                if(!mEarSide.equals(earSide)){
                    queryHardwareInfo("1".equals(earSide) ? true : false);
                    // During the second-ear pass, the new side is stored and one more progress
                    // step is reported before the unconditional store below.
                    if(mEarsideChanged){
                        mEarSide = earSide;
                        mFailStatus += 1;
                        LogUtils.logDebug(Tag, "isChange mFailStatus= " + mFailStatus);
                        mView.onDetectProgress(mFailStatus, mEarSide);
                    }
                }
                LogUtils.logInfo(Tag, "earsideResult== " + result + "   mEarSide==  " + mEarSide + "  earSide==  " + earSide);
                // Stored whether or not it changed, so the next ear-side reply is compared with
                // this one.
                mEarSide = earSide;
            }

            @Override
            public void onError(Integer integer) {
                LogUtils.logInfo(Tag, "onFailed= " + integer);
            }
        });
    }

    /**
     * Refresh.
     */
    public void refresh() {
        // Reports the current progress, then restarts the chain from the ear-side query;
        // checkEarSide calls this after a successful swap to run the second ear.
        mView.onDetectProgress(mFailStatus, mEarSide);
        queryEarSide();
    }

    /**
     * Parse ear side
     *
     * @param earSideResult the ear side result
     */
    private String parseEarSide(final String earSideResult) {
        // A null or empty reply yields "", and while mEarSide is also "" that starts no hardware
        // check.
        if (TextUtils.isEmpty(earSideResult)) {
            return "";
        }
        // After whitespace is removed, returns the single character after the first colon; the
        // colon must be past position 0 and have at least two characters after it. For example,
        // "AB : 1 ;" becomes "AB:1;" with the colon at 2, and 4 < 5 gives "1", while "AB:1" gives
        // "" because 4 < 4 fails.
        String result = RequestUtils.removeWhitespace(earSideResult);
        int index = result.indexOf(":");
        if (index > 0 && index + 2 < result.length()) {
            return result.substring(index + 1, index + 2);
        }
        return "";
    }

    /**
     * Start sensor check.
     *
     * @param aisleLeft the aisle left
     */
    public void startSensorCheck(final boolean aisleLeft) {
        LogUtils.logInfo(Tag, "getSensorInfo");
        if (TextUtils.isEmpty(mMacAddress)) {
            LogUtils.logInfo(Tag, "mac is empty");
            return;
        }
        // querySensorData consumes the queued types one per callback; only type "1" is queued
        // here, so each ear gets a single sensor request.
        LinkedList<String> types = new LinkedList<>();
        types.add("1");
        querySensorData(types, aisleLeft);
    }

    /**
     * Query sensor data
     *
     * @param types type
     */
    public void querySensorData(final LinkedList<String> types, final boolean aisleLeft) {
        // Pops one type, requests it with ",3" appended (type "1" becomes "1,3"), and recurses
        // from the callback for the next type. When the queue is empty it either starts the ear
        // swap (first ear) or ends the run (second ear).
        LogUtils.logInfo(Tag, "getSensorData");
        if (!types.isEmpty()) {
            String type = types.pop();
            MbbProtocolApi.getInstance().getSensorInfo(mMacAddress, type + ",3", new ResultCallback<String, Integer>() {
                @Override
                public void onSuccess(String result) {
                    // An empty success reply is ignored completely and the chain does not
                    // continue, leaving the run to the timeout.
                    if(!TextUtils.isEmpty(result)){
                        mFailStatus++;
                        mView.onDetectProgress(mFailStatus, mEarSide);
                        LogUtils.logDebug(Tag, "getSensorData mFailStatus= " + mFailStatus);
                        SensorDetectResult sensorInfoObject = parseSensorResult(result);
                        mView.addResultItem(2,
                                mEarSide, sensorInfoObject.getResult().equals("OK") ? true : false);
                        // Only an "OK" result continues the chain; any other result records a
                        // failed item and stops here.
                        if (sensorInfoObject.getResult().equals("OK")) {
                            mView.onDetectProgress(mFailStatus, mEarSide);
                            LogUtils.logInfo(Tag, "getSensorData success!");
                            LogUtils.logInfo(Tag, "getSensorData aisleLeft==  " + aisleLeft + "   result== " + result);
                            querySensorData(types, aisleLeft);
                            if(mEarsideChanged){
                                mView.onDetectProgress(mFailStatus, mEarSide);
                            }
                        }
                    }
                }

                @Override
                public void onError(Integer integer) {
                    LogUtils.logError(Tag, "getSensorData errorCode= " + integer);
                    mView.addResultItem(2, mEarSide, false);
                    mFailStatus++;//failed
                    // Only error code 1002 moves on to the next type; any other error stops the
                    // chain after recording a failed item.
                    if (integer == 1002){
                        querySensorData(types, aisleLeft);
                        if(mEarsideChanged){
                            mView.onDetectProgress(mFailStatus, mEarSide);
                        }
                    }
                }
            });
        } else {
            // First ear finished: report progress, add one step, then start the primary-ear swap.
            if (!mEarsideChanged) {
                mView.onDetectProgress(mFailStatus, mEarSide);
                mFailStatus += 1;
                switchPrimaryEar();
            } else {
                mView.onDetectProgress(mFailStatus, mEarSide);
                // Second ear finished: pending swap steps and the timeout are cancelled and
                // progress is reset to 0.
                disposeEvent();
                cancelTimer();
                mFailStatus = 0;
                LogUtils.logDebug(Tag, "Success mFailStatus= " + mFailStatus);
            }
        }
    }

    /**
     * Switch primary ear.
     */
    public void switchPrimaryEar() {
        // Sends the ear mode command and uses up one swap attempt. After 5 s it checks the link:
        // if connected, it calls sendKeyCommand and checks the ear side 1 s later; if not
        // connected, it only starts a reconnect and schedules no recheck.
        LogUtils.logInfo(Tag, "switchPrimaryEar");
        MbbProtocolApi.getInstance().setEarmsMode(mMacAddress);
        switchCount--;
        if (mHandler != null){
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    if(BluetoothDeviceManager.getInstance().isConnected(mMacAddress)){
                        LogUtils.logInfo(Tag, "switchPrimaryEar: Bluetooth is connected!");
                        sendKeyCommand();
                        mHandler.postDelayed(()->recheck(),1000);
                    }else{
                        LogUtils.logInfo(Tag, "switchPrimaryEar: Bluetooth is connecting!");
                        BluetoothDeviceManager.getInstance().connectWithProfiles(mMacAddress);
                    }
                }
                private void recheck(){
                    checkEarSide();
                }
            },5000);
        }
    }

    /**
     * Check ear side.
     */
    public void checkEarSide() {
        // A changed side means the swap worked: mEarsideChanged is set, refresh reruns the checks
        // on the new ear, and disposeEvent clears any queued swap steps. An unchanged side retries
        // the swap while switchCount is above 0, and errors are only logged.
        LogUtils.logInfo(Tag, "getEarSide");
        if (TextUtils.isEmpty(mMacAddress)) {
            LogUtils.logInfo(Tag, "mac is empty");
            return;
        }
        MbbProtocolApi.getInstance().getEarside(mMacAddress, new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String result) {
                String earside = parseEarSide(result);
                if(!mEarSide.equals(earside)){
                    mView.onDetectProgress(mFailStatus, mEarSide);
                    mEarsideChanged = true;
                    refresh();
                    disposeEvent();
                }else{
                    if(switchCount > 0){
                        switchPrimaryEar();
                    }
                }
            }

            @Override
            public void onError(Integer integer) {
                LogUtils.logInfo(Tag, "onFailed= " + integer);
            }
        });
    }

    /**
     * Send command
     */
    public void sendKeyCommand() {
        // Sends a fixed command string through unlockHeadset. The reply is only logged;
        // checkEarSide judges the outcome afterwards.
        if (TextUtils.isEmpty(mMacAddress)) {
            LogUtils.logInfo(Tag, "mac is empty");
            return;
        }
        MbbProtocolApi.getInstance().unlockHeadset(mMacAddress, 
                "DD886B60A16F912E1936AE103BE06D412012DB196BA87BC47FF17958ED2C8DB0770CFC03EBA3A3D898ABF94CF0916A05", 
                new ResultCallback<String, Integer>() {
            @Override
            public void onSuccess(String object) {
                LogUtils.logInfo(Tag, "object" + object);
            }

            @Override
            public void onError(Integer integer) {
                LogUtils.logInfo(Tag, "onFailed" + integer);
            }
        });
    }

    /**
     * Start timeout.
     */
    protected void startTimeout() {
        // Starts the run plus a one-shot 20000 ms timer whose task calls onDetectFail with the
        // current progress and ear side.
        refresh();
        mTimer = new Timer();
        mTimer.schedule(new DetectTimeoutTask(), 20000);
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Dispose event.
     */
    public void disposeEvent() {
        // Passing null removes every pending runnable and message on mHandler, including the 5 s
        // and 1 s swap steps.
        Log.d(Tag, "#############disposeEvent########### ");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private class DetectTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own background thread, not on the main thread.
            mView.onDetectFail(mFailStatus, mEarSide);
            LogUtils.logDebug(Tag, "task end!");
        }
    }

    /**
     * Parse hardware result
     *
     * @param result input string
     */
    public static HardwareDetectResult parseHardwareResult(final String result) {
        // Passes the reply and the "^TSELF:" prefix to RequestUtils.checkDetection. The fields are
        // filled only in its onFailure path, from a comma list of at least four parts; for
        // example, "5,4,1,x" gives total 5, pass 4 and fail 1. Otherwise the returned object keeps
        // its defaults.
        HardwareDetectResult handwareInfo = new HardwareDetectResult();
        RequestUtils.checkDetection(result, "^TSELF:", new StatusCallback() {
            @Override
            public void onSuccess() {
                LogUtils.logInfo(Tag, "getHardwareDetectResult onEnd");
            }

            @Override
            public void onFailure(String result) {
                if (result.length() < 2) {
                    return;
                }
                String[] strings = result.split(",");
                if (strings.length < 4) {
                    return;
                }
                handwareInfo.setTotal(strings[0]);
                handwareInfo.setPass(strings[1]);
                handwareInfo.setFail(strings[2]);
            }
        });
        return handwareInfo;
    }

    /**
     * Parse sensor result
     *
     * @param result input string
     * @return the sensor detect result
     */
    public static SensorDetectResult parseSensorResult(final String result) {
        // Uses the same pattern with "^TSENSOR:". A string of at least five characters is cut by
        // position: character 1 is the type, characters 3 up to the last two are the data, and the
        // last two are the result. For example, "(1,42OK" gives type "1", data "42" and result
        // "OK".
        SensorDetectResult sensorDetectResultBean = new SensorDetectResult();
        RequestUtils.checkDetection(result, "^TSENSOR:", new StatusCallback() {
            @Override
            public void onSuccess() {
                LogUtils.logInfo(Tag, "getSensorDetectResult onEnd");
            }

            @Override
            public void onFailure(String result) {
                if (result.length() < 5) {
                    return;
                }
                sensorDetectResultBean.setType(result.substring(1, 2));
                sensorDetectResultBean.setData(result.substring(3, result.length() - 2));
                sensorDetectResultBean.setResult(result.substring(result.length() - 2));
            }
        });
        return sensorDetectResultBean;
    }

}
