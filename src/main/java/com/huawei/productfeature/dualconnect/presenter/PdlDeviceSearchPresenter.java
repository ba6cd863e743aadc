/*
 * Keeps a device list cached per address through PdlDeviceCacheRepositoryImpl. showDevices saves a
 * list, showStatus queries it and showMessage clears it, each keyed by the given address. Queried
 * lists come back through onCacheListLoaded and reach the view only while it is attached.
 */
package com.huawei.productfeature.dualconnect.presenter;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.productfeature.dualconnect.contract.DeviceListContract;
import com.huawei.productfeature.dualconnect.repository.PdlDeviceCacheContract;
import com.huawei.productfeature.dualconnect.repository.PdlDeviceCacheRepositoryImpl;

import java.util.ArrayList;

/**
 * MVP框架P层，处理PDL设备缓存列表逻辑
 *
 */
public class PdlDeviceSearchPresenter extends BasePresenter
    implements DeviceListContract.Presenter, PdlDeviceCacheContract.PdlDeviceCacheCallback {
    @Override
    public BaseModel onCreateModel() {
        return createModel();
    }

    /**
     * 保存设备列表
     *
     * @param pdlAddr 设备地址
     * @param deviceList 设备列表
     */
    public void showDevices(String pdlAddr, ArrayList<PDLDeviceInfo> deviceList) {
        // A null or empty list is dropped, so saving never replaces a cached list with nothing;
        // clearing has to go through showMessage.
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }
        ((PdlDeviceCacheContract) getModel()).saveDeviceList(pdlAddr, deviceList);
    }

    public void showStatus(String pdlAddr) {
        ((PdlDeviceCacheContract) getModel()).queryCacheList(pdlAddr);
    }

    public void showMessage(String pdlAddr) {
        ((PdlDeviceCacheContract) getModel()).clearCacheList(pdlAddr);
    }

    @Override
    public void onCacheListLoaded(ArrayList<PDLDeviceInfo> deviceList) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceListContract.View2) getView()).showDeviceList(deviceList);
    }

    public PdlDeviceCacheContract createModel() {
        return new PdlDeviceCacheRepositoryImpl(this);
    }
}
