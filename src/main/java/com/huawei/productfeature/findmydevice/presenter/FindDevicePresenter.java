/*
 * Drives the find-my-device screen. It tracks the SPP connection of one device, listens for inner
 * connection state messages, and passes headset sound and wear requests to a
 * HeadsetSoundPresenterImpl model, which calls back into this class. bindDevice registers all
 * three listeners under the address it stores, and detachConnectionView removes them under that
 * same address after detaching the view. Model replies reach the view only while it is attached.
 * The wear reply is matched to a side through the headsetSide field, which is set just before the
 * query.
 */
package com.huawei.productfeature.findmydevice.presenter;

import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.IntegerResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.productfeature.findmydevice.contract.DeviceContract;
import com.huawei.productfeature.findmydevice.model.HeadsetSoundPresenter;
import com.huawei.productfeature.findmydevice.model.HeadsetSoundPresenterImpl;

/**
 * Presenter for the find-my-device screen: connection state, headset sound and wear state.
 */
public class FindDevicePresenter extends BasePresenter
        implements DeviceContract.DeviceView, HeadsetSoundPresenter.HeadsetSoundView {

    private static final String TAG = "a";
    private String deviceAddress;
    /**
     * Side from the last onSideSelected call. The wear query carries no side, so its reply is
     * matched through this field. A second query made before the first reply arrives makes both
     * replies show under the later side.
     */
    private int headsetSide = 0;

    @Override
    public BaseModel createModel() {
        // The casts of getModel() to HeadsetSoundPresenter throughout this class depend on the
        // model being of that type, and this is where it is created.
        return createHeadsetSoundPresenter();
    }


    @Override
    public void detachView(BaseView presenters) {
        // Any BaseView that is not a DeviceConnectionView makes this cast throw
        // ClassCastException.
        this.detachConnectionView((DeviceContract.DeviceConnectionView) presenters);
    }

    public HeadsetSoundPresenter createHeadsetSoundPresenter() {
        return new HeadsetSoundPresenterImpl(this);
    }

    @Override
    public void bindDevice(String address) {
        // Calling this again with another address replaces deviceAddress, so later detach and
        // reconnect calls use only the newest address.
        this.deviceAddress = address;
        BluetoothDeviceManager.getInstance().addSppConnectionListener(address, deviceListener);
        MbbProtocolApi.getInstance().
                registerNotifyListener(deviceAddress, "inner_conn_state", msg -> onInnerConnectionState(msg));
        ((HeadsetSoundPresenter) this.getModel()).bindDevice(address);
    }

    private void onInnerConnectionState(ProtocolMessage msg) {

        if (msg == null) {
            return;
        }
        // service 43, command 95: inner connection state change
        if (43 == msg.getServiceID()
                && 95 == msg.getCommandID()) {
            IntegerResult result = MbbProtocolCodec.parseInnerConnStateChangeCallback(msg.getAppData());
            // A decoded result of -1 is skipped and never reaches the view.
            if (result.getResult() == -1) {
                return;
            }
            if (!isViewDetached()) {
                ((DeviceContract.DeviceConnectionView) getView()).showSoundResult(result.getResult());
            }
        }

    }


    /**
     * forwards connection state changes of the device to the view
     */
    private AccessoryBluetoothDevice.ConnectionListener deviceListener
            = new AccessoryBluetoothDevice.ConnectionListener() {

        // Starting and reconnecting both report 3, so the view cannot tell the two apart;
        // connected, disconnected and failed report 4, 5 and 6.
        @Override
        public void onConnectStarted() {

            LogUtils.logInfo(TAG, " onDeviceConnectStarted   ");
            ((DeviceContract.DeviceConnectionView) getView()).showConnectState(3);
        }

        @Override
        public void onReconnecting() {
            LogUtils.logInfo(TAG, " onDeviceReconnecting   ");
            ((DeviceContract.DeviceConnectionView) getView()).showConnectState(3);
        }

        @Override
        public void onConnected() {
            LogUtils.logInfo(TAG, " onDeviceConnected  ");
            ((DeviceContract.DeviceConnectionView) getView()).showConnectState(4);
        }

        @Override
        public void onDisconnected() {
            LogUtils.logInfo(TAG, " onDeviceDisconnected   ");
            ((DeviceContract.DeviceConnectionView) getView()).showConnectState(5);
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logInfo(TAG, " onDeviceConnectionFailed  ");
            ((DeviceContract.DeviceConnectionView) getView()).showConnectState(6);
        }
    };


    /**
     * The result arrives in onIntegerValueCResult, as -1 when the query fails.
     */
    @Override
    public void queryHeadsetSoundState() {
        ((HeadsetSoundPresenter) getModel()).requestIntegerValueC();
    }

    /**
     * This only sends the query; no result is passed back to the view from it.
     */
    @Override
    public void startSoundMode() {
        ((HeadsetSoundPresenter) getModel()).requestDeviceMode();
    }

    /**
     * Arguments pass straight through to sendHeadsetSound(int, int), which sends them as the side
     * and the state.
     */
    @Override
    public void setHeadsetSound(int curentValue, int newValue) {
        ((HeadsetSoundPresenter) getModel()).sendHeadsetSound(curentValue, newValue);
    }

    /**
     * Sends the fixed value 2 through the same single-argument command that startHeadsetSound uses
     * with the caller's side.
     */
    @Override
    public void stopHeadsetSound() {
        ((HeadsetSoundPresenter) getModel()).sendHeadsetSound(2);
    }

    @Override
    public void startHeadsetSound(int headID) {
        ((HeadsetSoundPresenter) getModel()).sendHeadsetSound(headID);
    }


    @Override
    public void onSideSelected(int headID) {
        // The side is stored before the query goes out, because the reply carries both sides and
        // onWearDetectionStatus picks one by this field.
        this.headsetSide = headID;
        ((HeadsetSoundPresenter) getModel()).queryWearDetection();
    }

    @Override
    public void onIntegerValueCResult(int value) {
        if (!isViewDetached()) {
            ((DeviceContract.DeviceConnectionView) getView()).showIntegerValueC(value);
        }
    }

    @Override
    public void onHeadsetSoundSetResult(int side, int result) {
        if (!isViewDetached()) {
            ((DeviceContract.DeviceConnectionView) getView()).showHeadsetSoundSetResult(side, result);
        }
    }


    @Override
    public void onHeadsetSoundStateGetResult(int headID, int change) {
        LogUtils.logInfo(TAG, "onHeadsetSoundStateGetResult   state=" + change + " ,  side=" + headID);
        if (!isViewDetached()) {
            ((DeviceContract.DeviceConnectionView) getView()).showHeadsetSoundState(headID, change);
        }
    }


    @Override
    public void onWearDetectionStatus(WearDetectionStatus wearDetectionStatus) {
        // A side counts as worn only when its state equals 1. Example: headsetSide 1 and
        // getRightState() 1 give showWearState(1, true), while a right state of 0 or 2 gives
        // false.
        if (!isViewDetached()) {
            // side 0 is the left earbud, any other value the right one
            if (this.headsetSide == 0) {
                ((DeviceContract.DeviceConnectionView) getView()).showWearState(this.headsetSide, wearDetectionStatus.getLeftState() == 1);
            } else {
                ((DeviceContract.DeviceConnectionView) getView()).showWearState(this.headsetSide, wearDetectionStatus.getRightState() == 1);
            }
        }
    }

    @Override
    public void onWearDetectionFailed(int errorCode) {
        // A failed query shows the selected side as not worn, and the error code is not passed on.
        if (!isViewDetached()) {
            ((DeviceContract.DeviceConnectionView) getView()).showWearState(headsetSide, false);
        }
    }

    @Override
    public void onIntegerValueBResult(int errorCode) {
        // On a failed query the model passes 1 here, which the view cannot tell apart from a reply
        // of 1.
        if (!isViewDetached()) {
            ((DeviceContract.DeviceConnectionView) getView()).showIntegerValueB(errorCode);
        }
    }

    /**
     * The view is detached first, and the view-bound result callbacks check isViewDetached before
     * using it. The listeners are then removed by the address given to bindDevice.
     */
    public void detachConnectionView(DeviceContract.DeviceConnectionView deviceConnectionView) {
        super.detachView(deviceConnectionView);
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(deviceAddress, deviceListener);
        ((HeadsetSoundPresenter) this.getModel()).unbindDevice();
        MbbProtocolApi.getInstance().unregisterNotifyListener(deviceAddress, "inner_conn_state");
    }


    @Override
    public boolean isDeviceConnected(String address) {
        // Reads the state for the given address, not the bound one, and stores nothing.
        return BluetoothDeviceManager.getInstance().isConnected(address);
    }


    /**
     * Results arrive in onIntegerValueBResult.
     */
    @Override
    public void stopSoundMode() {
        ((HeadsetSoundPresenter) getModel()).requestIntegerValueB();
    }

    @Override
    public void unregisterListener() {
        // Asks BluetoothDeviceManager to connect deviceAddress with its profiles, so bindDevice
        // must have set that address first.
        BluetoothDeviceManager.getInstance().connectWithProfiles(deviceAddress);
    }

}
