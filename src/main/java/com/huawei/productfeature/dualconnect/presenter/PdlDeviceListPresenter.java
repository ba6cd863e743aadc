/*
 * Connects the device-list view to a PdlDeviceListRepository, which relays list, item, move and
 * removal events from PdlDeviceManager back through the listener methods here. Each public method
 * forwards to a single repository call: loadDevices to startListening, refreshDevices to
 * stopListening and loadDevicesFromMbb to refreshDevices. Events are passed to the view only while
 * it is attached. Detaching clears the repository's registration with the device manager before
 * the base detach.
 */
package com.huawei.productfeature.dualconnect.presenter;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.productfeature.dualconnect.contract.DeviceManageContract;
import com.huawei.productfeature.dualconnect.repository.PdlDeviceListContract;
import com.huawei.productfeature.dualconnect.repository.PdlDeviceListRepository;

import java.util.List;

/**
 * MVP框架P层，处理PDL设备列表逻辑
 *
 */
public class PdlDeviceListPresenter extends BasePresenter
    implements DeviceManageContract.Presenter, PdlDeviceListContract.PdlDeviceListListener {
    @Override
    public BaseModel onCreateModel() {
        return createModel();
    }

    /**
     * Detaching unregisters the model's listeners and then runs the base detach.
     */
    @Override
    public void detachView(BaseView view) {
        onAttachView((DeviceManageContract.View2) view);
        super.detachView(view);
    }

    /**
     * 展示设备列表，无缓存时拿MAC地址后拿最新设备列表。
     */
    public void loadDevices() {
        ((PdlDeviceListContract) getModel()).startListening();
    }

    /**
     * 拿最新数据. The repository's stopListening is its query of the latest list from the headset.
     */
    public void refreshDevices() {
        ((PdlDeviceListContract) getModel()).stopListening();
    }

    /**
     * Calls the repository's refreshDevices, which only resets the device count in
     * PdlDeviceManager and sends no query.
     */
    public void loadDevicesFromMbb() {
        ((PdlDeviceListContract) getModel()).refreshDevices();
    }

    public PdlDeviceListContract createModel() {
        return new PdlDeviceListRepository(this);
    }

    @Override
    public void onDeviceListChanged(List<PDLDeviceInfo> deviceList) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceManageContract.View2) getView()).refreshDeviceList(deviceList);
    }

    /**
     * The repository calls this only for item changes tagged 0, and the view answers by offering a
     * rename for that device.
     */
    @Override
    public void onDeviceSelected(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceManageContract.View2) getView()).showDeviceRename(deviceInfo);
    }

    @Override
    public void onDeviceStateChanged(PDLDeviceInfo deviceInfo, int position) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceManageContract.View2) getView()).showDeviceAtPosition(deviceInfo, position);
    }

    @Override
    public void onDeviceRemoved(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceManageContract.View2) getView()).showDeviceDelete(deviceInfo);
    }

    /**
     * 视图解绑时注销监听
     *
     * @param view 视图
     */
    public void onAttachView(DeviceManageContract.View2 view) {
        ((PdlDeviceListContract) getModel()).clearDevices();
    }
}
