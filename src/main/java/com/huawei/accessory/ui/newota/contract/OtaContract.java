package com.huawei.accessory.ui.newota.contract;

import com.huawei.accessory.ui.newota.OtaCheckCallback;
import com.huawei.accessory.ui.newota.check.OtaPresenter;

/**
 * OTA screen contract. The view gets state, progress, version, status and error callbacks in
 * addition to OtaCheckCallback. The presenter is bound to OtaView.
 */
public interface OtaContract {
    String TAG = "b";

    interface OtaView extends OtaCheckCallback {

        void showStateMessage(int state, String errorMessage);

        void showChecking();

        void showDownloading();

        void showMessage(String message, String details);

        void showErrorCode(int id, String errorCode);

        void showResult(boolean check, String errorId);

        void setProgress(int progress);

        void showVersion(String version);

        void showStatus(String progress, int transType);

        void showNoUpdate();

        void showUpdateReady();

        void showInstalling();

        void showDownloadFailed();

        void showState(int state);
        void showProgress(int progress, int downloadStatus);
    }

    /**
     * The OTA base presenter.
     */
    abstract class OtaBasePresenter extends OtaPresenter<OtaView> {

    }
}
