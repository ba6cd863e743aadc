/*
 * Runs the earbud fit test through four stages kept in the static testStatus: intro, wear check,
 * test-clip playback while the earbuds measure fit, and result. During the wear check the
 * presenter is polled every 1200 ms. Its replies return through showWearStatus, which sets the
 * worn flags and dims or lights each ear and the start button. Starting plays the clip and begins
 * detection. Per-ear results arrive as protocol notifications, and the clip's completion shows
 * them. All dialogs share one builder, and the overridden finish() shows an exit dialog unless
 * finishing or disconnected is set.
 */
package com.huawei.productfeature.fittingdetect;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice.ConnectionListener;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FitDetectResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.productfeature.R;
import com.huawei.productfeature.fittingdetect.presenter.FittingPresenter;
import com.huawei.productfeature.fittingdetect.view.FitCheckView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * 贴合度检测界面
 */
public class FittingDetectActivity extends BaseSppStateActivity implements FitCheckView {

    private static final String TAG = "FittingDetectActivity";

    private LinearLayout fittingLayout1;

    private LinearLayout fittingLayout2;

    private LinearLayout fittingLayout3;

    private LinearLayout leftEarLayout;

    private LinearLayout rightEarLayout;

    private HwButton continueButton;

    private HwButton startButton;

    private HwButton doneButton;

    private HwButton testingButton;

    private HwButton retryButton;

    private TextView fittingText;

    private TextView fittingTextDetail;

    private FittingPresenter presenter;

    private AudioManager audioManager;

    private MediaPlayer testPlayer;

    /**
     * Carries the poll chain and the delayed clip start on the thread that creates the activity.
     * onDestroy clears everything posted to it.
     */
    final Handler handler = new Handler();

    /**
     * Stays true until the first onStop or until the disconnect dialog shows, so the first
     * onResume shows no continue dialog.
     */
    private boolean firstResume = true;

    /**
     * Set once the disconnect dialog shows. It suppresses the continue dialog in onResume, the
     * exit dialog in finish() and the retry dialog on wear loss.
     */
    private boolean disconnected = false;

    /**
     * When true, finish() closes the page at once instead of asking. The exit choices set it, and
     * so does showResult.
     */
    private boolean finishing = false;

    private TextView leftResultText;

    private TextView rightResultText;

    /**
     * Latest wear report for each ear, where a reported state of 1 means worn. These flags are
     * saved and restored across recreation.
     */
    private boolean leftWorn = false;

    private boolean rightWorn = false;

    /**
     * Fit outcome for each ear, taken from protocol notifications. It stays false until a pass
     * arrives, and showResult renders it.
     */
    private boolean leftFitted = false;

    private boolean rightFitted = false;

    /**
     * One builder is reset before each dialog is built, and currentDialog holds the dialog created
     * last.
     */
    private DialogBuilder.AlertDialogBuilder dialogBuilder;

    private DialogBuilder currentDialog;

    /**
     * Music volume read in initData and written back in restoreAudio. A value of -1 means the
     * volume was never read, so nothing is restored.
     */
    private int savedVolume = -1;

    // 贴合度检测状态 0:初始状态 1：未佩戴 2：播放状态 3：结束状态
    private static int testStatus = 0;

    // 已开始佩戴状态轮询时为1
    private static int startRequested = 0;

    // 菜单按钮
    private ViewStub menuStub;

    private ImageView menuIcon;

    /**
     * 佩戴状态轮询
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run asks for the wear status and schedules the next run 1200 ms later, so the
            // chain continues until its callbacks are removed. Every caller that starts polling
            // removes pending runs first, which keeps a single chain.
            presenter.queryWearStatus();
            handler.postDelayed(pollRunnable, 1200);
        }
    };

    /**
     * Audio焦点Listener
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener
            = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss gives focus back. Transient changes are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioManager.abandonAudioFocus(audioFocusListener);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fitting_detect;
    }

    @Override
    protected void initView() {
        // The app bar's menu slot is inflated once and turned into a cancel icon, which
        // initListener wires to the exit dialog.
        menuStub = (ViewStub) findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon_container);
        menuIcon = menuStub.inflate().findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_public_cancel);
        menuIcon.setVisibility(View.VISIBLE);
        int colorTab = ContextCompat.getColor(this, R.color.emui_color_subbg);
        setPageBackgroundColor(colorTab);
        fittingLayout1 = findViewById(R.id.fitting_detect_layout1);
        fittingLayout2 = findViewById(R.id.fitting_detect_layout2);
        fittingLayout3 = findViewById(R.id.fitting_detect_layout3);
        leftEarLayout = findViewById(R.id.left_ear_layout);
        rightEarLayout = findViewById(R.id.right_ear_layout);
        continueButton = findViewById(R.id.btn_continue);
        startButton = findViewById(R.id.btn_start);
        testingButton = findViewById(R.id.btn_testing);
        doneButton = findViewById(R.id.btn_done);
        retryButton = findViewById(R.id.btn_retry);
        fittingText = findViewById(R.id.fitting_detect_text);
        fittingTextDetail = findViewById(R.id.fitting_detect_text_detail);
        leftResultText = findViewById(R.id.left_fitting_result);
        rightResultText = findViewById(R.id.right_fitting_result);
        initDialog();
    }

    @Override
    protected void initData() {
        // startRequested is static, so a recreated activity resumes wear polling; it is cleared
        // when the page finishes. Pending callbacks are removed first so only one poll chain runs.
        if (startRequested == 1) {
            handler.removeCallbacks(pollRunnable);
            // Even at 0 ms, this run is posted to a later loop turn, after presenter has been
            // assigned further down.
            handler.postDelayed(pollRunnable, 0);
        }
        // Tablets show the extra top button, and phones hide it.
        if (DensityUtils2.judgePadDevice()) {
            findViewById(R.id.btn_top).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_top).setVisibility(View.GONE);
        }
        presenter = new FittingPresenter(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            // The volume is saved before the test changes it, so onDestroy can put it back.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Transient focus asks other audio to yield while the clip plays.
            audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // Subscribes to device notifications under this page's tag so that fit results reach
        // resultListener.
        MbbProtocolApi.getInstance().registerNotifyListener(
            DeviceInfoManager.getInstance().getDeviceSn(), TAG, resultListener);
        showInitialState();
    }

    @Override
    protected void initListener() {
        menuIcon.setOnClickListener(view -> showExitDialog());
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "08301001");
                // Moves to the wear check and marks polling as requested, so a recreated page
                // resumes it. It then restarts the single poll chain.
                showWearDetect(false);
                startRequested = 1;
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 0);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A call or active audio blocks the test and is checked before wear. The dimmed
                // start button is only visual, so these checks are what actually gate the start.
                if (isAudioOccupied()) {
                    LogUtils.logInfo(TAG, "isAudioOccupy");
                    ToastUtil.showShortToastText(
                            getResources().getString(R.string.fitting_iscall_toast));
                } else if (leftWorn && rightWorn) {
                    BiReporter.appendServiceDate("oper_key", "08301002");
                    // The clip starts 2000 ms after this, while detection and the testing view
                    // begin now.
                    playTestMusic();
                    presenter.startFitDetect();
                    showTestingState();
                } else {
                    ToastUtil.showShortToastResApp(R.string.mermaid_fitting_detect_tip);
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "08301003");
                // finishing is set once results are shown, so finish() then closes without the
                // exit dialog.
                releasePlayer();
                finish();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "08301004");
                // Retry returns to the wear check, hides the previous results and restarts the
                // single poll chain.
                handler.removeCallbacks(pollRunnable);
                handler.postDelayed(pollRunnable, 0);
                showWearDetect(true);
            }
        });
    }

    private void initDialog() {
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        // Gives currentDialog a value before any real dialog is built.
        currentDialog = dialogBuilder.create();
    }

    private void showContinueDialog() {
        // Each show method dismisses the visible dialog first, so at most one of these dialogs is
        // on screen at a time.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Asks whether to continue or exit. onResume shows it after the page comes back from being
        // stopped.
        dialogBuilder.reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.fitting_continue_tutorial_or_not))
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            onExitConfirmed(dialog, which);
                        })
                .addButton(
                        getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dismissDialog(dialog, which);
                        });
        currentDialog = dialogBuilder.create();
        if (currentDialog != null) {
            currentDialog.show();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Set before finish() so that the override closes the page instead of reopening the exit
        // dialog.
        finishing = true;
        dialog.dismiss();
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onWearExit(DialogInterface dialog, int which) {
        // Same exit path as onExitConfirmed, reached from the retry dialog.
        finishing = true;
        dialog.dismiss();
        finish();
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        // Returns to the wear check with the ears and start button dimmed and restarts polling. It
        // also removes the testing spinner left from the aborted run.
        showWearDetect(false);
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 0);
        testingButton.setWaitingEnable(false, null);
        testingButton.setVisibility(View.GONE);
        dialog.dismiss();
    }

    private void showRetryDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Shown when an earbud comes out during testing. By this point the test is already stopped
        // and testStatus is back at 1.
        dialogBuilder.reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_wear_earbuds_to_continue))
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            onWearExit(dialog, which);
                        })
                .addButton(
                        getResources().getString(R.string.mermaid_retry),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            onRetryClicked(dialog, which);
                        });
        currentDialog = dialogBuilder.create();
        if (currentDialog != null) {
            currentDialog.show();
        }
    }

    private void showDisconnectedDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // This dialog has only one button, so after a disconnect the page can only be left.
        dialogBuilder.reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_earbuds_disconnected))
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            onDisconnectExit(dialog, which);
                        });
        currentDialog = dialogBuilder.create();
        if (currentDialog != null) {
            currentDialog.show();
            // Both flags are set only when the dialog actually shows. They keep onResume and
            // finish() from stacking more dialogs over it.
            firstResume = false;
            disconnected = true;
        }
    }
    private void onDisconnectExit(DialogInterface dialog, int which) {
        // disconnected is already true here, so finish() goes straight through.
        dialog.dismiss();
        finish();
    }

    public void showExitDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        // Not cancelable, so the dialog cannot be dismissed without choosing one of its buttons.
        dialogBuilder.reset()
                .setStyle(1)
                .setMessage((CharSequence) getResources().getString(R.string.mermaid_appraise_eixt_msg))
                .setCancelable(false)
                .addButton(
                        getResources().getString(R.string.mermaid_exit),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            onExitDialogExit(dialog, which);
                        })
                .addButton(
                        getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dismissExitDialog(dialog, which);
                        });
        currentDialog = dialogBuilder.create();
        if (currentDialog != null) {
            currentDialog.show();
        }
    }

    private void onExitDialogExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishing = true;
        finish();
    }

    private static void dismissExitDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 播放测试录音
     */
    private void playTestMusic() {
        // The player is created once and reused until released. Its completion shows the results
        // and frees it.
        if (testPlayer == null) {
            testPlayer = MediaPlayer.create(this, R.raw.testmusic);
            testPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    showResult();
                    releasePlayer();
                }
            });
        }
        // Waits 2000 ms, then sets music volume to level 10 without feedback sound and starts the
        // clip. The null check covers a player released in the meantime, for example after an
        // earbud comes out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            10, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                if (testPlayer != null) {
                    testPlayer.start();
                }
            }
        }, 2000);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Once the page has been stopped, returning to it asks whether to continue, unless the
        // earbuds disconnected.
        if (!firstResume && !disconnected) {
            showContinueDialog();
        }
    }

    @Override
    public void finish() {
        // Every finish() call first asks for confirmation, unless an exit choice, the results or a
        // disconnect already allowed it.
        if (!finishing && !disconnected) {
            showExitDialog();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving during the wear check or the test stops detection on the device. The intro and
        // result stages need nothing here.
        if (presenter != null && (testStatus == 2 || testStatus == 1)) {
            LogUtils.logInfo(TAG, "Fitting detect exit halfway");
            presenter.stopFitDetect();
        }
        // From now on, onResume shows the continue dialog.
        firstResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restoreAudio();
        // testStatus is static, so it is reset here to keep a stale stage out of the next page.
        testStatus = 0;
        // startRequested survives only a recreation, such as a configuration change, so polling
        // resumes in the new instance.
        if (isFinishing()) {
            startRequested = 0;
        }
        releasePlayer();
        if (handler != null) {
            // This also removes the poll chain and the delayed clip start.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both the static stage and the per-ear flags are saved so that onRestoreInstanceState can
        // rebuild the same screen.
        super.onSaveInstanceState(outState);
        /* save testStatus */
        outState.putInt("test_status", testStatus);
        LogUtils.logInfo(TAG, "isTest:" + testStatus);
        /* save fitting result */
        outState.putBoolean("left_wear_state", leftWorn);
        outState.putBoolean("right_wear_state", rightWorn);
        outState.putBoolean("left_Fitting_State", leftFitted);
        outState.putBoolean("right_Fitting_State", rightFitted);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The intro is drawn first and sets testStatus to 0, so the saved stage must be read after
        // it.
        showInitialState();
        testStatus = savedInstanceState.getInt("test_status");
        leftWorn = savedInstanceState.getBoolean("left_wear_state");
        rightWorn = savedInstanceState.getBoolean("right_wear_state");
        leftFitted = savedInstanceState.getBoolean("left_Fitting_State");
        rightFitted = savedInstanceState.getBoolean("right_Fitting_State");
        switch (testStatus) {
            case 1: // not worn
                // Replays the continue click: wear-check view, polling flag set and poll chain
                // restarted.
                continueButton.callOnClick();
                break;
            case 2: // testing
                showWearDetect(false);
                updateButtonStates();
                // Replays the start click with the restored wear flags. The clip and detection
                // start again from the beginning, or a toast appears if audio is busy or an ear is
                // not worn.
                startButton.callOnClick();
                break;
            case 3:
                showWearDetect(false);
                updateButtonStates();
                startButton.setVisibility(View.GONE);
                // Shows results from the restored fit flags. showResult also sets finishing, so
                // Done leaves without asking.
                showResult();
                break;
            default:
                break;
        }
    }

    private void releasePlayer() {
        if (testPlayer != null) {
            testPlayer.release();
            // Setting null after release lets playTestMusic build a fresh player next time and
            // makes the delayed start skip playback.
            testPlayer = null;
        }
    }

    private void showInitialState() {
        testStatus = 0;
        fittingText.setText(getResources().getString(R.string.mermaid_fitting_detect));
        fittingTextDetail.setText(getResources().getString(R.string.mermaid_fitting_detect_detail));
        fittingLayout1.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }

    private void showWearDetect(Boolean isRetry) {
        testStatus = 1;
        fittingLayout1.setVisibility(View.GONE);
        continueButton.setVisibility(View.INVISIBLE);
        fittingText.setText(getResources().getString(R.string.mermaid_fitting_detect));
        fittingTextDetail.setText(getResources().getString(R.string.mermaid_wear_detect_detail));
        fittingLayout2.setVisibility(View.VISIBLE);
        // When isRetry is true, the previous run's result views are hidden. When false, both ears
        // and the start button are dimmed until the first wear report arrives.
        if (isRetry) {
            fittingLayout3.setVisibility(View.GONE);
            leftResultText.setVisibility(View.GONE);
            rightResultText.setVisibility(View.GONE);
        } else {
            leftEarLayout.setAlpha(0.38f);
            rightEarLayout.setAlpha(0.38f);
            startButton.setAlpha(0.38f);
        }
        startButton.setVisibility(View.VISIBLE);
    }

    private void showTestingState() {
        leftEarLayout.setAlpha(1.0f);
        rightEarLayout.setAlpha(1.0f);
        testStatus = 2;
        fittingLayout3.setVisibility(View.GONE);
        fittingLayout2.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        fittingText.setText(getResources().getString(R.string.mermaid_fitting_detect_detail1));
        fittingTextDetail.setText("");
        fittingLayout2.setVisibility(View.VISIBLE);
        leftResultText.setVisibility(View.GONE);
        rightResultText.setVisibility(View.GONE);
        // The start button gives way to a dimmed testing button with a waiting text, and result
        // texts from any earlier run are hidden.
        testingButton.setVisibility(View.VISIBLE);
        testingButton
                .setWaitingEnable(true, getResources().getString(R.string.mermaid_fitting_detect_tips3));
        testingButton.setAlpha(0.38f);
    }
    /**
     * Update wear status.
     *
     * @param status wear status
     */
    private void updateWearState(WearDetectionStatus status) {
        // A null report changes nothing.
        if (status == null) {
            return;
        }
        // Only state 1 counts as worn; any other value reads as not worn.
        leftWorn = status.getLeftState() == 1;
        rightWorn = status.getRightState() == 1;
        updateButtonStates();
        // During testing, losing either ear aborts the run. The clip is stopped and freed,
        // detection stops, the stage drops back to 1 and the retry dialog opens. After a
        // disconnect, this is left to the disconnect dialog.
        if (testStatus == 2 && !disconnected && (!leftWorn || !rightWorn)) {
            if (testPlayer != null) {
                testPlayer.stop();
                testPlayer.release();
                testPlayer = null;
            }
            testStatus = 1;
            presenter.stopFitDetect();
            showRetryDialog();
        }
    }

    private void updateButtonStates() {
        // Worn ears show at full opacity and unworn ones at 0.38. For example, with only the right
        // ear worn, left is 0.38 and right is 1.0.
        if (leftWorn && rightWorn) {
            leftEarLayout.setAlpha(1.0f);
            rightEarLayout.setAlpha(1.0f);
        } else if (!leftWorn && !rightWorn) {
            leftEarLayout.setAlpha(0.38f);
            rightEarLayout.setAlpha(0.38f);
        } else if (rightWorn) {
            leftEarLayout.setAlpha(0.38f);
            rightEarLayout.setAlpha(1.0f);
        } else {
            leftEarLayout.setAlpha(1.0f);
            rightEarLayout.setAlpha(0.38f);
        }
        // 左耳或右耳未佩戴不能点击开始检测按钮
        if (!leftWorn || !rightWorn || isAudioOccupied()) {
            startButton.setAlpha(0.38f);
        } else {
            startButton.setAlpha(1.0f);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showResult() {
        // Results mark the page as done, so later finish() calls close it without the exit dialog.
        finishing = true;
        if (presenter != null) {
            presenter.stopFitDetect();
        }
        testStatus = 3;
        fittingText.setText(getResources().getString(R.string.mermaid_fitting_detect_detail2));
        fittingTextDetail.setText("");
        testingButton.setWaitingEnable(false, null);
        testingButton.setVisibility(View.GONE);
        fittingLayout3.setVisibility(View.VISIBLE);
        leftResultText.setVisibility(View.VISIBLE);
        rightResultText.setVisibility(View.VISIBLE);
        // Each ear shows the OK text in one colour or the not-OK text in another, based on the
        // flags set by onFittingResult. An ear with no pass notification stays not-OK.
        if (leftFitted) {
            leftResultText.setText(R.string.mermaid_fitting_detect_result_ok);
            leftResultText.setTextColor(getResources().getColor(R.color.emui_color_4));
        } else {
            leftResultText.setText(R.string.mermaid_fitting_detect_result_nok);
            leftResultText.setTextColor(getResources().getColor(R.color.emui_color_10));
        }
        if (rightFitted) {
            rightResultText.setText(R.string.mermaid_fitting_detect_result_ok);
            rightResultText.setTextColor(getResources().getColor(R.color.emui_color_4));
        } else {
            rightResultText.setText(R.string.mermaid_fitting_detect_result_nok);
            rightResultText.setTextColor(getResources().getColor(R.color.emui_color_10));
        }
        // The detail text is filled only when both ears fit; otherwise it stays empty.
        if (leftFitted && rightFitted) {
            fittingTextDetail.setText(getResources()
                    .getString(R.string.mermaid_fitting_detect_correct_result));
        }
    }

    private void restoreAudio() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            // Restores only if a volume was read; -1 means initData had no AudioManager.
            if (savedVolume >= 0) {
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    private void onFittingResult(int fittingResult) {
        // Each code updates one ear: 0 sets left fitted, 1 left not fitted, 2 right fitted and 3
        // right not fitted. For example, receiving 2 and then 1 leaves rightFitted true and
        // leftFitted false. Any other code is ignored.
        switch (fittingResult) {
            case 0:
                leftFitted = true;
                break;
            case 1:
                leftFitted = false;
                break;
            case 2:
                rightFitted = true;
                break;
            case 3:
                rightFitted = false;
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否有正在进行的通话
     *
     * @return boolean
     */
    public boolean isAudioOccupied() {
        boolean isAudioOccupy = false;
        int audioMode = 0;
        boolean isMusicActive = false;
        if (audioManager != null) {
            // MODE_IN_CALL | MODE_IN_COMMUNICATION | isMusicActive
            audioMode = audioManager.getMode();
            isMusicActive = audioManager.isMusicActive();
        }
        LogUtils.logInfo(TAG, "isAudioOccupy mode = " + audioMode);
        // Audio counts as busy during a phone call, during a VoIP call or while any music plays.
        // With no AudioManager the mode stays 0 and music reads inactive, so the result is not
        // busy.
        if (audioMode == AudioManager.MODE_IN_CALL
                || audioMode == AudioManager.MODE_IN_COMMUNICATION
                || isMusicActive) {
            isAudioOccupy = true;
        }
        return isAudioOccupy;
    }


    @Override
    public void showFitResult(FitDetectResult data)  {

    }

    @Override
    public void showFitCheckPassed(boolean isFitCheckPassed)  {
        // Presenter callback after a start request. On success the testing view is shown again;
        // otherwise only a toast appears and the current view stays.
        if (isFitCheckPassed) {
            LogUtils.logInfo(TAG, "开始贴合度检测");
            showTestingState();
        } else {
            Toast.makeText(this, getResources().getString(R.string.mermaid_fitting_detect_start_fail),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void showWearStatus(WearDetectionStatus wearStatus) {
        // Entry point for each poll reply from the presenter.
        updateWearState(wearStatus);
        updateButtonStates();
    }

    /**
     * 协议通知监听者
     */
    private MessageListener resultListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage protocolMessage) {
            // Only messages with service ID 43 and command ID 39 are parsed as a fit result; every
            // other notification is ignored.
            if (protocolMessage.getServiceID() != 43) {
                return;
            }
            if (protocolMessage.getCommandID() == 39) {
                LogUtils.logInfo(TAG, "---------FittingDetectStateResult  result = " + protocolMessage);
                FitDetectResult fitDetectResult = MbbProtocolCodec.parseFitDetectResult(protocolMessage.getAppData());
                // The parsed code is handed to onFittingResult, which updates one ear's flag.
                onFittingResult(fitDetectResult.getFittingDetectStateResult());
            }
        }
    };

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnectStarted() {
            LogUtils.logInfo(TAG, " onDeviceConnectStarted   ");
        }

        @Override
        public void onReconnecting() {
            LogUtils.logInfo(TAG, " onDeviceReconnecting   ");
        }

        @Override
        public void onConnected() {
            LogUtils.logInfo(TAG, " onDeviceConnected  ");
        }

        @Override
        public void onDisconnected() {
            LogUtils.logInfo(TAG, " onDeviceDisconnected   ");
            // The clip is stopped but kept; release happens in onDestroy.
            if (testPlayer != null) {
                testPlayer.stop();
            }
            // The disconnect dialog also sets disconnected, which keeps the retry, continue and
            // exit dialogs from appearing over it.
            showDisconnectedDialog();
        }

        @Override
        public void onConnectionFailed() {
            LogUtils.logInfo(TAG, " onDeviceConnectionFailed   ");
        }
    };
}
