/*
 * Drives connecting and disconnecting of devices through the PdlDeviceConnManager instance, which
 * gets this presenter as a listener when the model is created and loses it when the view detaches.
 * A connection request is refused with a toast while the device manager reports a connected
 * device. Otherwise either a direct connect or a replace confirmation dialog follows, depending on
 * whether a device is selected. State changes reported by the manager arrive through the listener
 * methods, and each becomes one view update that is skipped when no view is attached.
 */
package com.huawei.productfeature.dualconnect.presenter;

import android.content.DialogInterface;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.productfeature.dualconnect.contract.DeviceOperationContract;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;
import com.huawei.productfeature.dualconnect.repository.PdlDeviceConnContract;
import com.huawei.productfeature.dualconnect.repository.PdlDeviceConnManager;

/**
 * 设备连接断开Presenter
 *
 */
public class PdlDeviceConnPresenter extends BasePresenter
    implements DeviceOperationContract.Presenter, PdlDeviceConnContract.PdlDeviceConnListener {
    @Override
    public BaseModel onCreateModel() {
        return createModel();
    }

    @Override
    public void detachView(BaseView view) {
        onAttachView((DeviceOperationContract.View2) view);
    }

    /**
     * 连接pdl设备
     *
     * @param deviceInfo 设备对象
     */
    public void connectDevice(PDLDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        // A connected device blocks the request only when a view is attached to show the toast;
        // with no view the method goes on to the selection check.
        PDLDeviceInfo connectedDevice = PdlDeviceManager.getInstance().getConnectedDevice();
        if (connectedDevice != PDLDeviceInfo.NULL_OBJECT && !isViewDetached()) {
            ((DeviceOperationContract.View2) getView()).showToast(connectedDevice.getPdlDeviceName());
            return;
        }

        // The selected device decides the path. The NULL_OBJECT placeholder means nothing must be
        // freed first, so the model connects at once. Any other device triggers a dialog naming
        // both devices, and the connect then happens only from its listener.
        PDLDeviceInfo deviceNeedDisconnect = PdlDeviceManager.getInstance().getSelectedDevice();
        LogUtils.logInfo("PdlDeviceConnPresenter",
            "isDualConnectOpened: " + PdlDeviceManager.getInstance().isAutoSelect());
        if (deviceNeedDisconnect == PDLDeviceInfo.NULL_OBJECT) {
            LogUtils.logInfo("PdlDeviceConnPresenter", "deviceNeedDisconnect: null");
            // 无需断开的设备，直接连接
            ((PdlDeviceConnContract) getModel()).connectDevice(deviceInfo);
        } else {
            LogUtils.logInfo("PdlDeviceConnPresenter", "deviceNeedDisconnect: " + deviceInfo.getPdlDeviceName());
            if (!isViewDetached()) {
                ((DeviceOperationContract.View2) getView()).showConfirmDialog(deviceInfo.getPdlDeviceName(),
                    deviceNeedDisconnect.getPdlDeviceName(),
                    (dialog, which) -> onReplaceConfirmed(deviceNeedDisconnect, deviceInfo, dialog, which));
            }
        }
    }

    /**
     * Runs from the replace dialog. The selected device is disconnected only while isAutoSelect is
     * true, and the new device is connected in either case, with the disconnect request issued
     * first.
     */
    private void onReplaceConfirmed(PDLDeviceInfo deviceNeedDisconnect, PDLDeviceInfo deviceInfo,
        DialogInterface dialog, int which) {
        if (PdlDeviceManager.getInstance().isAutoSelect()) {
            // 断开之前连接的设备
            ((PdlDeviceConnContract) getModel()).disconnectDevice(deviceNeedDisconnect);
        }

        // 执行连接
        ((PdlDeviceConnContract) getModel()).connectDevice(deviceInfo);
    }

    /**
     * 弹框确认后断开pdl设备
     *
     * @param deviceInfo 设备对象
     */
    public void connectNewDevice(PDLDeviceInfo deviceInfo) {
        // After the same connected-device check as connectDevice, shows a dialog whose
        // confirmation asks the model to disconnect the given device.
        if (deviceInfo == null) {
            return;
        }

        PDLDeviceInfo connectedDevice = PdlDeviceManager.getInstance().getConnectedDevice();
        if (connectedDevice != PDLDeviceInfo.NULL_OBJECT && !isViewDetached()) {
            ((DeviceOperationContract.View2) getView()).showToast(connectedDevice.getPdlDeviceName());
            return;
        }

        // With no view there is no dialog, so no disconnect is requested either.
        if (!isViewDetached()) {
            ((DeviceOperationContract.View2) getView()).showDialog(deviceInfo.getPdlDeviceName(),
                (dialog, which) -> onConnectConfirmed(deviceInfo, dialog, which));
        }
    }

    private void onConnectConfirmed(PDLDeviceInfo connectDevice, DialogInterface dialog, int which) {
        ((PdlDeviceConnContract) getModel()).disconnectDevice(connectDevice);
    }

    /**
     * 通知SPP连接断开
     */
    public void disconnectCurrent() {
        ((PdlDeviceConnContract) getModel()).onSppDisconnect();
    }

    /**
     * Each state callback below maps to exactly one view method, and this code alone fixes the
     * pairing. For example, onConnected calls showDeviceConnected.
     */
    @Override
    public void onConnected(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceOperationContract.View2) getView()).showDeviceConnected(deviceInfo);
    }

    /**
     * A timeout re-shows the device through showDevice, undoing the hideDevice call made by
     * onConnecting.
     */
    @Override
    public void onConnectTimeout(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceOperationContract.View2) getView()).showDevice(deviceInfo);
    }

    @Override
    public void onDisconnected(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceOperationContract.View2) getView()).showDeviceRemoved(deviceInfo);
    }

    @Override
    public void onConnecting(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceOperationContract.View2) getView()).hideDevice(deviceInfo);
    }

    /**
     * onDisconnecting makes the same view call as onConnected, so the device keeps its connected
     * look until onDisconnected removes it.
     */
    @Override
    public void onDisconnecting(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceOperationContract.View2) getView()).showDeviceConnected(deviceInfo);
    }

    @Override
    public void onConnectFailed(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceOperationContract.View2) getView()).showDeviceSettings(deviceInfo);
    }

    /**
     * Returns the instance from PdlDeviceConnManager.getInstance() rather than a new object and
     * registers this presenter on it; each createModel call registers it again.
     */
    public PdlDeviceConnContract createModel() {
        PdlDeviceConnManager manager = PdlDeviceConnManager.getInstance();
        manager.addListener(this);
        return manager;
    }

    /**
     * 解绑视图并移除监听
     *
     * @param view 视图
     */
    public void onAttachView(DeviceOperationContract.View2 view) {
        // Removes this presenter from the manager after the base detach, so manager callbacks stop
        // reaching it once its view is gone.
        super.detachView(view);
        PdlDeviceConnManager.getInstance().removeListener(this);
    }
}
