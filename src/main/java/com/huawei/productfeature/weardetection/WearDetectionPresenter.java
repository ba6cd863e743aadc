/*
 * Reads and writes a Bluetooth device's wear detection setting for a WearDetectionView. When
 * WearStateUtils reports a support state other than -1, the setting is read and written through it
 * synchronously. Otherwise MbbProtocolApi is used, and it answers through callbacks. A query
 * result reaching applyState is always written back through setWearState, so such queries end in a
 * set attempt. busy allows one set at a time, pendingValue holds the requested value until its
 * callback, and a successful protocol write is saved in shared preferences for failed reads to
 * fall back on.
 */
package com.huawei.productfeature.weardetection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.accessory.AccessoryManager;
import com.huawei.accessory.base.BasePresenter;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.device.WearStateUtils;

/**
 * 佩戴检测逻辑处理
 */
public class WearDetectionPresenter extends BasePresenter<WearDetectionView> {
    // 共享配置名称
    private static final String SETTING_NAME = "wearSettings";
    private static final String TAG = "WearDetectionPresenter";

    /**
     * True while a set request is outstanding; setWearState drops calls while it is set.
     */
    private boolean busy = false;
    // 未决值
    private boolean pendingValue = false;
    // 当前状态
    private int currentState = -1;

    // 共享参数
    private SharedPreferences preferences = AccessoryManager.getInstance()
            .getAppContext().getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);

    public WearDetectionPresenter(WearDetectionView view) {
        super(view);
    }

    /**
     * 查询状态
     *
     * @param device 蓝牙设备
     */
    public void queryState(BluetoothDevice device) {
        if (device == null || view == null) {
            return;
        }

        // A support state other than -1 means the state is read locally: 1 shows the switch on,
        // any other value off, and no protocol query is made.
        int twsWearSupportState = WearStateUtils.getTwsWearSupportState(device);
        if (twsWearSupportState != -1) {
            view.setSwitchChecked(twsWearSupportState == 1);
            return;
        }

        MbbProtocolApi.getInstance().getSmartWearDetection(new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                handleResult(result);
            }

            public void handleResult(Integer result) {
                // A null result becomes -1, which applyState treats as on.
                int resultInt = result == null ? -1 : result;
                LogUtils.logDebug(TAG, "获取配置检测值： " + resultInt);
                currentState = resultInt;
                applyState(currentState, device);
            }

            @Override
            public void onFailure(Integer errorCode) {
                int errorInt = errorCode == null ? -1 : errorCode;
                LogUtils.logDebug(TAG, "获取配置检测值： " + errorInt);
                // Falls back to the last value onSetResult saved, or -1 (treated as on) if none
                // was saved.
                currentState = preferences.getInt(SETTING_NAME, -1);
                applyState(currentState, device);
            }
        }, AccessoryManager.getInstance().getDeviceSn());
    }

    /**
     * 查询设备是否支持该功能
     *
     * @param device 设备
     */
    public void queryAvailability(BluetoothDevice device) {
        if (device == null || view == null) {
            return;
        }

        String emuiVerion = CommonUtils.getEmuiVersion();
        LogUtils.logInfo(TAG, emuiVerion);
        boolean isEmuiVersionValid = false;
        // The major version is the text before the first dot. A version with no dot fails the
        // length check and skips the local shortcut.
        String[] emuiSplitArray = emuiVerion.split("\\.");

        try {
            // For example, "10.1" gives 10 and allows the local check, while "9.1" does not. A
            // non-numeric major part is caught below and falls through to the protocol query.
            isEmuiVersionValid = emuiSplitArray.length > 1 && Integer.parseInt(emuiSplitArray[0]) >= 10;
            if (isEmuiVersionValid) {
                int twsWearSupportState = WearStateUtils.getTwsWearSupportState(device);
                LogUtils.logInfo(TAG, "twsWearSupportState : " + twsWearSupportState);
                if (twsWearSupportState != -1) {
                    view.setSwitchChecked(twsWearSupportState == 1);
                    return;
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.logError(TAG, "NumberFormatException getResId");
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "IllegalArgumentException getResId");
        }

        MbbProtocolApi.getInstance().getSmartWearDetection(new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                handleSuccess(result);
            }

            public void handleSuccess(Integer result) {
                LogUtils.logDebug(TAG, "获取配置检测值 onSuccess ： " + result);
                // This path can only turn the switch on. A non-null result other than -1 checks
                // it; -1, null or a failure leave it unchanged.
                if (result != null && result != -1) {
                    view.setSwitchChecked(true);
                }
            }

            @Override
            public void onFailure(Integer errorCode) {
                int errorInt = errorCode == null ? -1 : errorCode;
                LogUtils.logDebug(TAG, "获取配置检测值 onFailed ： " + errorInt);
            }
        }, AccessoryManager.getInstance().getDeviceSn());
    }

    private void applyState(int state, BluetoothDevice device) {
        boolean newState;
        // An unknown state (-1) is treated as on, so the switch shows on and an on request is
        // sent.
        if (state == -1) {
            newState = true;
            view.setSwitchChecked(true);
            setWearState(device, newState);
        } else {
            // Any other state means on only when it equals 1, and that value is written back to
            // the device.
            newState = state == 1;
            view.setSwitchChecked(newState);
            setWearState(device, newState);
        }
    }

    /**
     * 设置是否开启佩戴检测
     *
     * @param device 蓝牙设备
     * @param isOn   是否开启
     */
    public void setWearState(BluetoothDevice device, boolean isOn) {
        // A null device, or a pending request, drops the call without touching the switch, so the
        // switch keeps its last shown state.
        if (busy || device == null) {
            return;
        }
        busy = true;

        // The local path answers at once, so busy is set and cleared within this call.
        if (WearStateUtils.getTwsWearSupportState(device) != -1) {
            boolean result = WearStateUtils.setWearDetection(device, isOn);
            busy = false;
            if (view != null) {
                view.setSwitchState(result, isOn);
            }
            return;
        }

        // Recorded before sending, so the failure branch and onSetResult report the value this
        // request asked for.
        pendingValue = isOn;
        MbbProtocolApi.getInstance().setSmartWearDetection(isOn, new ResultCallback<Integer, Integer>() {
            @Override
            public void onSuccess(Integer result) {
                handleResult(result);
            }

            public void handleResult(Integer result) {
                int resultInt = result == null ? -1 : result;
                LogUtils.logDebug(TAG, "设置配置检测值： " + resultInt);
                onSetResult(resultInt);
            }

            @Override
            public void onFailure(Integer errorCode) {
                int errorInt = errorCode == null ? -1 : errorCode;
                LogUtils.logDebug(TAG, "设置配置检测值： " + errorInt);
                // A failed call reverts the switch to the opposite of the requested value, and
                // nothing is saved.
                busy = false;
                view.setSwitchState(false, pendingValue);
            }
        }, AccessoryManager.getInstance().getDeviceSn());
    }

    /**
     * 处理设置结果
     *
     * @param errorCode 错误码
     */
    public void onSetResult(int errorCode) {
        // Only code 100000 counts as success; the requested value is then saved as 1 or 0 for
        // queryState's failure path. Any other code, including -1 from a null result, reverts the
        // switch.
        if (errorCode == 100000) {
            if (view != null) {
                view.setSwitchState(true, pendingValue);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(SETTING_NAME, pendingValue ? 1 : 0);
            editor.apply();
        } else {
            if (view != null) {
                view.setSwitchState(false, pendingValue);
            }
        }

        // busy is cleared on both outcomes, after the view update and the save.
        busy = false;
    }

    /**
     * Only clears the busy flag; the card passes its visibility here, and a visible card must
     * still send set requests.
     */
    public void setBusy(boolean busy) {
        this.busy = false;
    }
}
