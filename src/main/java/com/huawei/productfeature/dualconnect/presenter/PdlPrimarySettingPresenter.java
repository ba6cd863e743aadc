/*
 * Sends a request to make a device primary through PdlPrimarySettingRepository and shows the
 * device detail when the repository reports a change. Detaching the view only unregisters the
 * repository's listener from the device manager.
 */
package com.huawei.productfeature.dualconnect.presenter;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.commonutils.mvp.model.BaseModel;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.productfeature.dualconnect.contract.DeviceDetailContract;
import com.huawei.productfeature.dualconnect.repository.PdlPrimarySettingModel;
import com.huawei.productfeature.dualconnect.repository.PdlPrimarySettingRepository;

/**
 * MVP框架P层，处理设置主设备逻辑
 *
 */
public class PdlPrimarySettingPresenter extends BasePresenter
    implements DeviceDetailContract.Presenter, PdlPrimarySettingModel.PrimarySettingCallback {
    @Override
    public BaseModel onCreateModel() {
        return createModel();
    }

    /**
     * detachView routes to onAttachView, so unregistering the repository listener is the whole
     * detach step here.
     */
    @Override
    public void detachView(BaseView view) {
        onAttachView((DeviceDetailContract.View2) view);
    }

    /**
     * 设置主设备
     *
     * @param deviceInfo 设备信息对象
     */
    public void setPrimaryDevice(PDLDeviceInfo deviceInfo) {
        ((PdlPrimarySettingModel) getModel()).setPrimaryDevice(deviceInfo);
    }

    /**
     * Reached only for item changes with tag 3 from the device manager, forwarded by the
     * repository.
     */
    @Override
    public void onDeviceChanged(PDLDeviceInfo deviceInfo) {
        if (isViewDetached()) {
            return;
        }
        ((DeviceDetailContract.View2) getView()).showDeviceDetail(deviceInfo);
    }

    /**
     * 视图解绑时注销监听
     *
     * @param view 视图
     */
    public void onAttachView(DeviceDetailContract.View2 view) {
        ((PdlPrimarySettingModel) getModel()).unregisterListeners();
    }

    public PdlPrimarySettingModel createModel() {
        return new PdlPrimarySettingRepository(this);
    }
}
