/*
 * Screen for a remote diagnosis run by DiagnosisTestPresenter. It builds the presenter from the
 * intent extras and the device serial number, starts the run only when that device is connected,
 * and exposes setProgress, setDetectContext and onDetectCompleted to update the percentage, status
 * icon and result text. Leaving before completion goes through a confirmation dialog that posts a
 * cancel status. A network callback calls presenter.uploadEarsData again once a connection
 * returns, and onDestroy stops the presenter, unregisters that callback and clears pending
 * retries.
 */
package com.huawei.accessory.selfservice.ui.remotedetection;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.selfservice.common.EmptyChecker;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.selfservice.widget.CircleLoadingProgressBar;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder;

public class DiagnosisTestActivity extends BaseActivity {
    private static final String TAG = "DiagnosisTestActivity";
    private TextView progressNum;
    private DiagnosisTestPresenter presenter;
    private TextView detectContext;
    private TextView promptView;
    private DialogBuilder.AlertDialogBuilder dialogBuilder;
    private DialogBuilder dialog;
    private CircleLoadingProgressBar progressBar;
    private String[] diagnoseFields;
    private ImageView statusIcon;
    private String transactionId = "";
    private Handler handler = new Handler();
    /**
     * Set by onDetectCompleted; it lets back navigation close the screen directly and enables the
     * network retry.
     */
    private boolean detectCompleted = false;

    /**
     * ConnectivityManager.NetworkCallback needs API level 21, hence the annotation.
     */
    @TargetApi(21)
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            LogUtils.logInfo(TAG, "onAvailable()");
            // resubmit data at network available
            if (presenter != null && !EmptyChecker.isEmpty(presenter.resultFilePath) && detectCompleted
                    && handler != null) {
                // Waits 3 s after a network becomes available before retrying, and only after
                // detection has completed and the presenter holds a result file path.
                handler.postDelayed(() -> retry(), 3000);
            }
        }

        private void retry() {
            presenter.uploadEarsData();
        }

        @Override
        public void onLost(@NonNull Network network) {
            LogUtils.logInfo(TAG, "onLost()");
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis);
        initViews();
    }

    private void initViews() {
        // Both extras may be missing; a missing transaction id is passed to the presenter as ""
        // rather than null.
        diagnoseFields = getIntent().getStringArrayExtra("field_diagnose");
        transactionId = getIntent().getStringExtra("transactionid");
        presenter = new DiagnosisTestPresenter(this, DeviceInfoManager.getInstance().getDeviceSn(), diagnoseFields,
                TextUtils.isEmpty(transactionId) ? "" : transactionId);

        progressBar = findViewById(R.id.progress_bar);
        detectContext = findViewById(R.id.tv_detect_context);

        promptView = findViewById(R.id.rd_detect_prompt);
        promptView.setVisibility(View.VISIBLE);
        promptView.setText(Html.fromHtml(getResources().getString(R.string.detection_prompt_going)));

        progressNum = findViewById(R.id.tv_progress_num);
        statusIcon = findViewById(R.id.iv_detect_status);
        setProgress("0");
        TextView title = findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.rd_diagnostic_analysis_title));
        findViewById(R.id.fl_back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(v));

        // The device serial number also serves as the Bluetooth address for the connection check.
        // If the device is not connected, the diagnosis is not started and only the abnormal text
        // is shown, but the network callback is still registered.
        if (BluetoothDeviceManager.getInstance().isConnected(DeviceInfoManager.getInstance().getDeviceSn())) {
            presenter.resetDiagnosis();
            progressNum.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            progressBar.startLoading();
        } else {
            detectContext.setText(getResources().getString(R.string.rd_detect_abnormal));
        }
        NetworkUtils.registerCallback(this, networkCallback);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onCancelClick(View view) {
        BiReporter.appendServiceDate("oper_key", "10301033");
        onBackPressed();
    }

    protected void close() {
        finish();
    }

    protected void onDetectCompleted(int result, String serialId) {
        LogUtils.logDebug(TAG, "detectCompleted");
        detectCompleted = true;
        progressBar.stopLoading();
        // Result codes map to texts in getResultStringId. Code 2 also forces the display to 100%,
        // and code 0 swaps the number for the status icon.
        if (result == 2) {
            setProgress("100");
        }
        if (result == 0) {
            progressNum.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
        }
        promptView.setVisibility(View.GONE);
        detectContext.setText(getResources().getString(getResultStringId(result)));

        // Every outcome except 0 and 4 posts a cancel status with the given serial id.
        if (result != 0
                && result != 4 && presenter != null) {
            String reportCancelledResultUrl = presenter.encodeParamsCancelToUrl(serialId);
            presenter.doPost(reportCancelledResultUrl, "/faultcheck/setFaultCheckCancelStatus");
        }
    }

    /**
     * Unknown codes fall back to the same text as code 0.
     */
    private int getResultStringId(int result) {
        int viewId;
        switch (result) {
            case 1:
                viewId = R.string.rd_common_finish;
                break;
            case 0:
                viewId = R.string.rd_detect_abnormal;
                break;
            case 3:
                viewId = R.string.rd_bluetooth_connect_exception;
                break;
            case 4:
                viewId = R.string.rd_terminated;
                break;
            case 2:
                viewId = R.string.rd_net_disconnect;
                break;
            default:
                viewId = R.string.rd_detect_abnormal;
        }
        return viewId;
    }

    protected void setDetectContext(String devicesName) {
        if (TextUtils.isEmpty(devicesName)) {
            return;
        }
        detectContext.setText(devicesName);
    }

    protected void setProgress(String progress) {
        // Appends a percent sign and shrinks only that last character to 15 dip; for example, "42"
        // becomes "42%" with the span covering index 2 to 3.
        progress += "%";
        Spannable wordToSpan = new SpannableString(progress);
        wordToSpan.setSpan(new AbsoluteSizeSpan(15, true),
                progress.length() - 1, progress.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        progressNum.setText(wordToSpan);
    }

    @Override
    public void onBackPressed() {
        // A finished run closes at once; otherwise the user has to confirm leaving first.
        if (detectCompleted) {
            finish();
        } else {
            // Pop-up box for users to confirm whether to cancel the detection
            BiReporter.appendServiceDate("oper_key", "10301042");
            // The builder is created once and reused, and any dialog still showing is dismissed
            // before a new one is created, so only one is on screen.
            if (dialogBuilder == null) {
                dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
                dialogBuilder.setStyle(1)
                        .setMessage((CharSequence) getString(R.string.give_up_detect_dialog_message))
                        .addButton(getString(R.string.accessory_audio_ota_cancel),
                                getResources().getColor(R.color.smarthome_functional_blue),
                                (dialog, which) -> DiagnosisTestActivity.dismissDialog(dialog, which))
                        .addButton(getString(R.string.give_up_detect_dialog_ok), getResources()
                                .getColor(R.color.smarthome_functional_blue),
                                (dialog, which) -> onGiveUpConfirmed(dialog, which));
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = dialogBuilder.create();
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    private static void dismissDialog(DialogInterface dialogInterface, int button) {
        dialogInterface.dismiss();
    }

    private void onGiveUpConfirmed(DialogInterface dialogInterface, int button) {
        dialogInterface.dismiss();
        sendGiveUpStatus();
    }

    private void sendGiveUpStatus() {
        BiReporter.appendServiceDate("oper_key", "10301038");
        // Posts the cancel status with the serial id "-1", where onDetectCompleted passes the real
        // serial id.
        String reportCancelledUrl = presenter.encodeParamsCancelToUrl("-1");
        presenter.doPost(reportCancelledUrl, "/faultcheck/setFaultCheckCancelStatus");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BiReporter.appendServiceDate("oper_key", "10201043");
        // Releases the progress animation, stops and destroys the presenter, unregisters the
        // network callback and drops any pending 3 s retry, so no upload starts after the screen
        // is gone.
        if (progressBar != null) {
            progressBar.release();
        }
        if (presenter != null) {
            presenter.stopTask();
            presenter.destroy();
        }
        NetworkUtils.unregisterCallback(this, networkCallback);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
