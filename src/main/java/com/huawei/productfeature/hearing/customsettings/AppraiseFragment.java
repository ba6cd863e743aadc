/*
 * Runs the listen-or-not appraisal screen of the hearing test. It shows a circular progress bar
 * with a label and passes button taps, lifecycle events and Bluetooth connection changes to
 * HearingCustomAppraisePresenter, which calls back into updateProgress and updateFrequencyLabel.
 * One Handler drives two timers that share refreshDelayMs: a refresh loop that reposts itself,
 * started in initData, and a debounced runnable that passes isConnected to the presenter's
 * disconnect dialog. The connection listener and onResume write isConnected. initData must run
 * before onResume, onPause and onDestroy, since they all use the presenter it creates.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder.AlertDialogBuilder;
import com.huawei.commonutils.audio.AudioStateMonitor;
import com.huawei.commonutils.widget.Gridbutton;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.audio.AudioPlayer;
import com.huawei.productfeature.hearing.base.mvp.BaseFragment;
import com.huawei.productfeature.hearing.base.widget.progress.ProgressBarLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwcolumnlayout.widget.HwColumnLinearLayout;

import java.text.DecimalFormat;

/**
 * Hearing Test Appraise Fragment
 *
 */

public class AppraiseFragment extends BaseFragment {

    private HearingCustomAppraisePresenter presenter;
    private TextView hintText;
    private Gridbutton applyButton;
    private TextView frequencyText;
    private HwButton canListenButton;
    private HwButton cannotListenButton;
    private RelativeLayout topLayout;
    private ConstraintLayout bottomLayout;
    private HwColumnLinearLayout columnLayout;
    private String mac;
    private ProgressBarLayout progressBar;
    /**
     * Static, so every instance shares it: 1200 ms is both the period of the refresh loop and the
     * delay before a scheduled connection check.
     */
    private static long refreshDelayMs = 1200L;

    private final Handler handler = new Handler();
    private Runnable refreshRunnable;

    /**
     * Starts as connected until a listener callback or onResume says otherwise; its value at the
     * moment testRunnable fires is what the presenter receives.
     */
    private boolean isConnected = true;

    /**
     * Created lazily by scheduleTest and then reused, so each new schedule can remove the pending
     * one first.
     */
    private Runnable testRunnable = null;
    private String frequencyLabel;
    private AudioManager audioManager;
    private boolean isPlaying = false;
    /**
     * Registered in initAudioAndBluetooth and removed in onDestroy under the same device serial
     * key. Connect and disconnect events update isConnected and reschedule the dialog check. A
     * connect start or a failure only clears the flag, so no check is scheduled for those.
     */
    private AccessoryBluetoothDevice.ConnectionListener bluetoothCallback = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            isConnected = false;
            LogUtils.logDebug("HearingManager", "onDeviceConnectStarted");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logDebug("HearingManager", "onDeviceReconnecting");
        }

        @Override
        public void onConnected() {
            isConnected = true;
            scheduleTest();
            LogUtils.logDebug("HearingManager", "onDeviceConnected");
        }

        @Override
        public void onDisconnected() {
            LogUtils.logDebug("HearingManager", "onDeviceDisconnected");
            isConnected = false;
            scheduleTest();
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logDebug("HearingManager", "onDeviceConnectionFailed");
            isConnected = false;
        }
    };
    @Override
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    protected void initViews(View view) {
        canListenButton = view.findViewById(R.id.bt_can_listen);
        cannotListenButton = view.findViewById(R.id.bt_cannot_listen);
        hintText = view.findViewById(R.id.hearing_appraise_hint);
        applyButton = view.findViewById(R.id.bt_apply_apprise);
        frequencyText = view.findViewById(R.id.tv_hearing_appraise_hz);
        columnLayout = view.findViewById(R.id.hw_colum_ll);
        // On a large screen outside magic-window mode, the column gets side margins of 12 through
        // DensityUtils2.
        boolean isLarge = DensityUtils2.isLargeScreen(getActivity());
        boolean isMagicWinEnabled = DensityUtils2.getMagicWinEnabled();
        if (isLarge && !isMagicWinEnabled) {
            DensityUtils2.setMargins(columnLayout, 12, 0, 12, 0);
        }
        DecimalFormat decimalFormat = new DecimalFormat("0");
        // The screen starts on the label 500 and the left-side hint; updateFrequencyLabel and
        // updateProgress change both later.
        frequencyText.setText(getResources()
                .getString(R.string.hearing_frequency_4,
                        decimalFormat.format(500L)));
        hintText.setText(getResources().getString(R.string.hearing_appraise_left_can_listen));
        topLayout = view.findViewById(R.id.rl_top);
        bottomLayout = view.findViewById(R.id.fl_bottom);
        progressBar = view.findViewById(R.id.rl_circleProgressbar);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Running animations are cancelled before observeLayout, so the bar is not left
        // mid-animation across the configuration change.
        progressBar.cancelAnimations();
        progressBar.observeLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_customsettings_fragment_appraise;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing mac falls back to an empty string, and that string is also what
        // HearingCustomSettingsModel.getInstance receives.
        mac = getArguments().getString("mac", "");
        presenter = new HearingCustomAppraisePresenter(this, HearingCustomSettingsModel.getInstance(mac),
                new AlertDialogBuilder(getActivity()));
        // One tick runs at once. The runnable then reposts itself every refreshDelayMs, so
        // refreshRunnable must be assigned before the first post.
        presenter.onRefreshTick();
        refreshRunnable = () -> onRefreshTick();
        handler.postDelayed(refreshRunnable, refreshDelayMs);
        initAudioAndBluetooth();
    }

    /**
     * Each tick asks the presenter to schedule the test and posts itself again. The loop ends only
     * when its callbacks are removed, in updateProgress at full progress or in onDestroy.
     */
    private void onRefreshTick() {
        presenter.scheduleTest();
        handler.postDelayed(refreshRunnable, refreshDelayMs);
    }

    private void initAudioAndBluetooth() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        BluetoothDeviceManager.getInstance().addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), bluetoothCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // presenter is still null if initData has not run, and every later step needs it.
        if (null == presenter) {
            return;
        }

        // With the link down, the flag is cleared and the disconnect dialog check is scheduled
        // rather than run at once.
        if (!BluetoothDeviceManager.getInstance().isConnected(mac)) {
            isConnected = false;
            scheduleTest();
            return;
        }
        if (null != getActivity()){
            isPlaying = AudioStateMonitor.getInstance(getActivity()).isPlaying();
        }
        // When AudioStateMonitor or AudioManager reports other audio playing, the test does not go
        // on: the continue dialog is requested with false and presenter.handleError runs.
        if (isPlaying || (null != audioManager && audioManager.isMusicActive())){
            setTestActive(false);
            presenter.handleError();
            return;
        }
        // If presenter.startTest() returns true, nothing else is done. Otherwise a visible apply
        // button (0 is View.VISIBLE), which only updateProgress sets at full progress, marks a
        // finished test; in any other case the presenter's test is set inactive.
        if (presenter.startTest()) {
            return;
        }
        if (0 == applyButton.getVisibility()) {
            presenter.onTestFinished();
        } else {
            presenter.setTestActive(false);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The cannot-listen button calls presenter.updateFrequencyLabel and the can-listen button
        // calls presenter.initAudioAndBluetooth; the presenter decides what each tap leads to.
        cannotListenButton.setOnClickListener(view -> onCannotListenClick(view));
        canListenButton.setOnClickListener(view -> onCanListenClick(view));
    }

    private void onCannotListenClick(View view) {
        presenter.updateFrequencyLabel();
    }

    private void onCanListenClick(View view) {
        presenter.initAudioAndBluetooth();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logDebug("HearingCustomAppraiseFragment", "onPause");
        // If presenter.startTest() returns true, playback stops and the continue dialog is
        // requested with true as the screen goes to the background.
        if (presenter.startTest()) {
            AudioPlayer.getInstance().stop();
            setTestActive(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback and both timers stop before release, so no queued tick or dialog check reaches
        // the presenter afterwards.
        AudioPlayer.getInstance().stop();
        if (null != handler) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(testRunnable);
        }
        presenter.release();
        presenter.dismissDialogs();
        // The same serial key as in initAudioAndBluetooth, so the listener added there is the one
        // removed.
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), bluetoothCallback);
    }

    @SuppressLint("StringFormatMatches")
    public void updateFrequencyLabel() {
        // The thresholds 13, 25, 38, 50, 63, 75 and 88 are the values updateProgress derives on
        // the left-end path for tone indexes 1 to 7 (ceil of k*100/8). The labels run 1000, 2000,
        // 4000, 500 twice. Example: index 5 gives 62.5, rounded up to 63, which shows 1000;
        // progress 40 shows 4000.
        float curentProgress = progressBar.getProgress();
        DecimalFormat decimalFormat = new DecimalFormat("0");

        // Default label 500. It stays for progress below 13, where only a log line is written.
        frequencyText.setText(getResources()
                .getString(R.string.hearing_frequency_4,
                        decimalFormat.format(500L)));

        if (curentProgress >= 88F) {
            frequencyText.setText(getResources()
                    .getString(R.string.hearing_frequency_4,
                            decimalFormat.format(4000L)));
        } else if (curentProgress >= 75F) {
            frequencyText.setText(getResources()
                    .getString(R.string.hearing_frequency_4,
                            decimalFormat.format(2000L)));
        } else if (curentProgress >= 63F) {
            frequencyText.setText(getResources()
                    .getString(R.string.hearing_frequency_4,
                            decimalFormat.format(1000L)));
        } else if (curentProgress >= 50F) {
            frequencyText.setText(getResources()
                    .getString(R.string.hearing_frequency_4,
                            decimalFormat.format(500L)));
        } else if (curentProgress >= 38F) {
            frequencyText.setText(getResources()
                    .getString(R.string.hearing_frequency_4,
                            decimalFormat.format(4000L)));
        } else if (curentProgress >= 25F) {
            frequencyText.setText(getResources()
                    .getString(R.string.hearing_frequency_4,
                            decimalFormat.format(2000L)));
        } else if (curentProgress >= 13F) {
            frequencyText.setText(getResources()
                    .getString(R.string.hearing_frequency_4,
                            decimalFormat.format(1000L)));
        } else {
            LogUtils.logDebug("HearingCustomAppraiseFragment", "curentProgress <= 13f");

        }

        // The bar's animations are updated once the label has been set.
        progressBar.updateAnimations();
    }

    /**
     * update progres
     *
     * @param toneIndex   progress index
     * @param isLeftEndFlag between left and right
     */
    public void updateProgress(int toneIndex, boolean isLeftEndFlag) {
        // The new value comes one of two ways: the left-end path maps the tone index straight onto
        // 0 to 100 in eighths, and the other path adds a step to the bar's current value.
        float progress;
        float currentProgress = progressBar.getProgress();
        // Progress taken directly from the tone index
        if (isLeftEndFlag) {
            // Rounded up to a whole number: index 3 gives 37.5, so 38 and the label "38"; index 4
            // gives exactly 50, and index 8 gives 100.
            progress = (int) Math.ceil((toneIndex * 100F / 8));
            DecimalFormat format = new DecimalFormat("0");
            frequencyLabel = format.format(progress);
        } else {
            // Gradient logic
            if (toneIndex <= 4) { // Step of 2 at the beginning
                // Indexes up to 4 add 2 and indexes 5 or 6 add 1, both shown as whole numbers. Any
                // higher index adds 0.1 with one decimal: a current 96.0 with index 7 becomes
                // 96.1, shown as "96.1".
                progress = currentProgress + 2F;
                DecimalFormat format = new DecimalFormat("0");
                frequencyLabel = format.format(progress);
            } else if (5 <= toneIndex && toneIndex <= 6) { // Step of 1 in the middle
                progress = currentProgress + 1F;
                DecimalFormat format = new DecimalFormat("0");
                frequencyLabel = format.format(progress);
            } else { // Step of 0.1 at the end
                progress = currentProgress + 0.1F;
                DecimalFormat format = new DecimalFormat("0.0");
                frequencyLabel = format.format(progress);
            }
        }
        // An exact float comparison: only a value of exactly 50, such as left-end index 4,
        // switches the hint to the right side.
        if (progress == 50F) {
            hintText.setText(getResources().getString(R.string.hearing_appraise_right_can_listen));
        } else if (progress >= 100F) { // The progress bar is full
            // At 100 or more, every pending callback and message on the handler is dropped, which
            // ends the refresh loop and any scheduled dialog check. The answer buttons give way to
            // the apply button, whose visibility onResume later reads as the finished state.
            if (null != handler) {
                handler.removeCallbacks(refreshRunnable);
                handler.removeCallbacksAndMessages(null);
            }
            hintText.setText(getResources().getString(R.string.hearing_appraise_finish));
            frequencyText.setPadding(0, 0, 0, 0);
            canListenButton.setClickable(false);
            cannotListenButton.setClickable(false);
            canListenButton.setVisibility(View.GONE);
            cannotListenButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
            presenter.onTestFinished();
        } else {
            hintText.setText(getResources().getString(R.string.hearing_appraise_now_can_listen));
        }
        // Every branch, the finishing one included, passes the raw value and the formatted label
        // to the bar.
        progressBar.setHearingProgress(progress);
        progressBar.setFrequency(frequencyLabel);
    }

    private void scheduleTest() {
        // Any pending check is removed before posting, so a burst of connection changes leads to
        // one check, refreshDelayMs after the last of them.
        if (testRunnable == null) {
            testRunnable = () -> startTest();
        }
        handler.removeCallbacks(testRunnable);
        handler.postDelayed(testRunnable, refreshDelayMs);
    }

    private void startTest() {
        // Reads isConnected when the runnable fires, not when it was scheduled.
        presenter.showDisconnectDialog(isConnected, getContext());
    }

    /**
     * The argument goes straight to presenter.showContinueDialog: onPause passes true, and
     * onResume passes false when other audio is playing.
     */
    private void setTestActive(boolean shouldPause) {
        presenter.showContinueDialog(shouldPause);
    }

}
