/*
 * Drives unpairing a device. unpairDevice checks the address format and asks the view to show a
 * warning, and the warning's click listener passes the address to the model. The model then
 * reports back through onUnpairResult, which sets the unpair control's visibility on the view. The
 * model is built with this presenter as its callback, and its listeners are unregistered when the
 * view detaches.
 */
package com.huawei.productfeature.dualconnect.presenter;

import android.content.DialogInterface;

import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.presenter.BasePresenter;
import com.huawei.productfeature.dualconnect.contract.UnpairContract;
import com.huawei.productfeature.dualconnect.repository.PdlUnpairModel;
import com.huawei.productfeature.dualconnect.repository.PdlUnpairRepository;

/**
 * 配对设备关联操作处理类
 */
public class UnpairPresenter extends BasePresenter<UnpairContract.View2, PdlUnpairModel>
        implements UnpairContract.Presenter, PdlUnpairModel.UnpairCallback {
    private static final String TAG = "PdlUnpairPresenter";

    @Override
    public PdlUnpairModel createModel() {
        // Passing this presenter makes it the receiver of the repository's onUnpairResult calls.
        return new PdlUnpairRepository(this);
    }

    /**
     * 视图解绑时注销监听
     *
     * @param baseView 控制层对象
     */
    @Override
    public void detachView(UnpairContract.View2 baseView) {
        getModel().unregisterListeners();
    }

    /**
     * 解除配对
     *
     * @param mac 待解绑的设备地址
     */
    public void unpairDevice(String mac) {
        if (!CommonUtils.isColonSeparatedMac(mac)) {
            LogUtils.logInfo(TAG, "mac not available, finish");
            return;
        }
        if (isViewDetached()) {
            return;
        }
        // Nothing is unpaired here; the model call waits until the warning's listener fires, and
        // it uses the address captured at this call.
        getView().unpairDeviceWarning((dialog, which) -> confirmUnpair(mac, dialog, which));
    }

    private void confirmUnpair(String mac, DialogInterface dialog, int which) {
        getModel().unpairDevice(mac);
    }

    @Override
    public void onUnpairResult(boolean realOperated) {
        if (isViewDetached()) {
            return;
        }
        getView().setUnpairVisible(realOperated);
    }
}
