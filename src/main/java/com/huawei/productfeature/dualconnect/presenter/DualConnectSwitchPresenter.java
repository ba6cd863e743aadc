/*
 * Handles the multi-device connection switch. loadSwitchState asks the repository for the current
 * state, which comes back through onSwitchChanged to check or uncheck the view. handleSwitchChange
 * turns the switch on at once, but turning it off may first show a confirmation dialog whose
 * button listener then calls updateSwitch. updateSwitch writes the state to the repository before
 * touching the view, so the write happens even without a view.
 */
package com.huawei.productfeature.dualconnect.presenter;

import android.content.DialogInterface;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.productfeature.dualconnect.contract.SwitchContract;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;
import com.huawei.productfeature.dualconnect.repository.DualConnectSwitchContract;
import com.huawei.productfeature.dualconnect.repository.DualConnectSwitchRepositoryImpl;

/**
 * MVP框架P层，处理多设备连接开关事件
 *
 */
public class DualConnectSwitchPresenter extends BasePresenter
    implements SwitchContract.Presenter, DualConnectSwitchContract.DualConnectSwitchCallback {
    @Override
    public BaseModel onCreateModel() {
        return createModel();
    }

    public void loadSwitchState() {
        ((DualConnectSwitchContract) getModel()).checkSwitchState();
    }

    /**
     * Turning off takes one of three paths. With the double-connect flag set and a view attached,
     * a dialog with an empty name is shown. Otherwise the device returned by selectDevice(true)
     * decides: the NULL_OBJECT placeholder switches off at once, and a real device leads to a
     * confirmation dialog naming it. A detached view with the flag set falls through to the device
     * check.
     */
    public void handleSwitchChange(boolean isChecked, boolean isDoubleConnectOpened) {
        if (!isChecked) {
            // Close multi-device settings
            if (isDoubleConnectOpened && !isViewDetached()) {
                ((SwitchContract.View2) getView()).showConfirmDialog("",
                    (dialog, which) -> onDialogConfirmed(dialog, which));
            } else {
                PDLDeviceInfo deviceNeedDisconnect = PdlDeviceManager.getInstance().selectDevice(true);

                if (deviceNeedDisconnect == PDLDeviceInfo.NULL_OBJECT) {
                    LogUtils.logInfo("DualConnectSwitchPresenter", "deviceNeedDisconnect: null");
                    updateSwitch(false);
                } else {
                    LogUtils.logInfo("DualConnectSwitchPresenter",
                        "deviceNeedDisconnect: " + deviceNeedDisconnect.getPdlDeviceName());
                    // With no view attached, nothing is shown and the switch stays unchanged,
                    // since updateSwitch is reached only from the dialog listener.
                    if (!isViewDetached()) {
                        ((SwitchContract.View2) getView()).showConfirmDialog(deviceNeedDisconnect.getPdlDeviceName(),
                            (dialog, which) -> onDialogCancelled(dialog, which));
                    }
                }
            }
        } else {
            updateSwitch(true);
        }
    }

    /**
     * Both dialog listeners ignore their dialog and button arguments and turn the switch off.
     */
    private void onDialogConfirmed(DialogInterface dialog, int which) {
        updateSwitch(false);
    }

    private void onDialogCancelled(DialogInterface dialog, int which) {
        updateSwitch(false);
    }

    private void updateSwitch(boolean enabled) {
        ((DualConnectSwitchContract) getModel()).setSwitchState(enabled);
        if (isViewDetached()) {
            return;
        }
        ((SwitchContract.View2) getView()).setSwitchEnabled(enabled);
    }

    public DualConnectSwitchContract createModel() {
        return new DualConnectSwitchRepositoryImpl(this);
    }

    @Override
    public void onSwitchChanged(boolean isChecked) {
        if (isViewDetached()) {
            return;
        }
        ((SwitchContract.View2) getView()).setSwitchChecked(isChecked);
    }
}
