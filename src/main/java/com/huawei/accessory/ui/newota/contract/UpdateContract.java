/*
 * Pairs a view for checking and auto-updating with an abstract presenter typed to it; the view
 * learns whether a new version exists and its name.
 */
package com.huawei.accessory.ui.newota.contract;

import com.huawei.accessory.ui.newota.OtaCheckCallback;
import com.huawei.accessory.ui.newota.check.OtaPresenter;

public interface UpdateContract {
    String TAG = "a";

    interface UpdateView extends OtaCheckCallback {

        void onAutoUpdate();

        void onCheckResult(boolean hasNewVersion, String newVersion);
    }

    abstract class UpdateBasePresenter extends OtaPresenter<UpdateView> {
    }
}
