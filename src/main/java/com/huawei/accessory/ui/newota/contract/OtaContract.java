/*
 * Groups the callbacks an OTA update view receives, covering progress, errors, timeouts, low
 * battery and run state on top of OtaCheckCallback. It pairs them with an abstract presenter typed
 * to that view, so its subclasses drive an OtaView.
 */
package com.huawei.accessory.ui.newota.contract;

import com.huawei.accessory.ui.newota.OtaCheckCallback;
import com.huawei.accessory.ui.newota.check.OtaPresenter;

public interface OtaContract {
    String TAG = "b";

    interface OtaView extends OtaCheckCallback {

        /**
         * Two progress callbacks take a percentage with a progress text; onProgressChanged takes a
         * current and maximum count instead.
         */
        void onUpdateProgress(int percentage, String progress);

        void dismissCancelDialog();

        void onDownloadStart();

        void onUpdateError(String cmd, String error);

        void onProgress(int percentage, String progress);

        void onUpdateFailed(boolean networkRetry, String error);

        void setMaxProgress(int maxProgress);

        void onUpdateTimeout(String errorInfo);

        void showLowBatteryDialog(String message, int batteryLevel);

        void resetView();

        void onUpdateSuccess();

        void onUpdateRunning();

        void onUpdatePaused();

        void showBatteryWarning(int batteryLevel);
        void onProgressChanged(int current, int max);
    }

    /**
     * The OTA base presenter.
     */
    abstract class OtaBasePresenter extends OtaPresenter<OtaView> {

    }
}
