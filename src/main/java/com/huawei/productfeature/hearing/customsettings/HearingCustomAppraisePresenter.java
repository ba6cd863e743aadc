/*
 * Runs a stepwise hearing test by asking the model to play tones at a level and a frequency. The
 * level moves up by 5 on updateFrequencyLabel and down by 10 on initAudioAndBluetooth until a
 * frequency is finished. Frequencies then double from 500 to 4000 over a first round and a second
 * round. The model reports device data through onData: wear-detection results drive the not-worn
 * dialog, and command 61 opens hearing and chooses a finish screen. Three dialogs share one
 * injected builder and are kept from stacking. onRefreshTick registers this class as the model's
 * listener and release unregisters it and nulls the view, so the public entry points check view
 * for null first.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.huawei.accessory.bluetooth.protocol.SppCommands;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.mvp.BaseFragmentPresenter;
import com.huawei.productfeature.hearing.base.player.TestAudioPlayer;
import com.huawei.productfeature.hearing.basesettings.HearingBaseSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class HearingCustomAppraisePresenter extends BaseFragmentPresenter<AppraiseFragment, HearingCustomSettingsModel>
        implements HearingCustomSettingsModel.DataCallBack {

    private DialogBuilder.AlertDialogBuilder dialogBuilder;
    private DialogBuilder disconnectDialog;
    /**
     * Set once the first round has passed frequency 4000, and passed along with every
     * startTestAudio call.
     */
    private Boolean isSecondRound = false;
    /**
     * Starts at 60 and goes back to 60 at each new frequency. It rises by 5 in
     * updateFrequencyLabel and falls by 10 in initAudioAndBluetooth.
     */
    private int currentLevel = 60;
    /**
     * Starts at 500 and doubles for each finished frequency (500, 1000, 2000, 4000). After 4000 it
     * wraps back to 500 for the second round.
     */
    private int currentFrequency = 500;
    /**
     * Number of level changes made at the current frequency. It is reset to 0 at every frequency
     * switch and shown through updateProgress(levelStep, false).
     */
    private int levelStep = 0;
    /**
     * Levels recorded at the current frequency. Index 0 holds the level added at each frequency
     * switch, and initAudioAndBluetooth searches only from index 1 onward.
     */
    private List<Integer> testHistory;
    private Boolean isFirstCheck = true;
    private DialogBuilder notWearDialog;

    private DialogBuilder continueDialog;
    private Boolean hasWearError = false;

    /**
     * Counts finished frequencies across both rounds, shown through updateProgress(roundIndex,
     * true). It is never reset here.
     */
    private int roundIndex = 0;

    public HearingCustomAppraisePresenter(AppraiseFragment view, HearingCustomSettingsModel model,
                                          DialogBuilder.AlertDialogBuilder dialogBuilder) {
        super(view, model);
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    protected void onInit() {
        // Marks the appraisal unfinished and seeds the history with the starting level, so a fresh
        // history begins as [60].
        super.onInit();
        model.setAppraiseFinish(false);
        if (testHistory == null) {
            testHistory = new ArrayList<>();
        }
        testHistory.add(currentLevel);
    }

    /**
     * Number of timeout retries already made; the handler allows one before it gives up.
     */
    private int errorRetryCount = 0;

    /**
     * Receives the what-0 message that onTestFinished posts 5000 ms later; onData removes it on
     * command 61. On the first timeout it calls onTestFinished again, which posts a new timeout.
     * On the second it resets SppCommands and shows the error fragment.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // retry once, then give up and show the error page
                if (errorRetryCount < 1) {
                    onTestFinished();
                    LogUtils.logDebug("HearingCustomAppraisePresenter", "听损调用handler");
                    errorRetryCount++;
                } else {
                    SppCommands.reset();
                    model.showErrorFragment();
                }
            }
        }
    };

    /**
     * Stops test audio and marks the appraisal finished. It sets effect status 0 when the model
     * reports hearing loss and 1 otherwise, then arms the 5000 ms timeout.
     */
    public void onTestFinished() {
        model.setIsTesting(false);
        TestAudioPlayer.getInstance().stopPlay();
        Boolean hearingLoss = model.getHearingLoss();
        model.setAppraiseFinish(true);
        if (hearingLoss) {
            model.setHearingEffectStatus(0);
        } else {
            model.setHearingEffectStatus(1);
        }
        timeoutHandler.sendEmptyMessageDelayed(0, 5000);
    }

    public void handleError() {
        LogUtils.logDebug("HearingCustomAppraisePresenter", "showErrorFragment");
        model.showErrorFragment();
    }

    public void setTestActive(boolean isTesting) {
        // While a test is already running, this restarts the fragment instead of starting a second
        // test.
        if (startTest()) {
            model.reStartFragment();
        } else {
            model.setIsTesting(true);
            // The argument picks which round starts; level and frequency go back to 60 and 500
            // either way.
            isSecondRound = isTesting;
            currentLevel = 60;
            currentFrequency = 500;
            model.startTestAudio(currentLevel, currentFrequency, isSecondRound);
        }
    }


    public void updateFrequencyLabel() {
        if (view == null) {
            return;
        }

        if (testHistory == null) {
            testHistory = new ArrayList<>();
        }

        // Level 90 is the ceiling for a frequency. From 60, six calls play 65, 70, 75, 80, 85 and
        // 90; the seventh call sees 90, resets to 60 and moves on to the next frequency.
        if (currentLevel >= 90) {
            setLevel(60);
            roundIndex++;
            view.updateProgress(roundIndex, true);

            levelStep = 0;
            testHistory.clear();
            testHistory.add(currentLevel);

            // At 4000 in the second round the test is over: it returns without playing a tone or
            // updating the label. In the first round it wraps to 500 and starts the second round.
            if (currentFrequency == 4000) {
                if (isSecondRound) {
                    return;
                }
                currentFrequency = 500;
                setLevel(60);
                isSecondRound = true;
            } else {
                currentFrequency *= 2;
            }

            model.startTestAudio(currentLevel, currentFrequency, isSecondRound);
        } else {
            // Each step up is counted and played at once. Levels reached by stepping up are not
            // added to testHistory.
            levelStep++;
            currentLevel += 5;
            model.startTestAudio(currentLevel, currentFrequency, isSecondRound);
            view.updateProgress(levelStep, false);
            setLevel(currentLevel);
        }
        view.updateFrequencyLabel();
    }

    /**
     * Steps the level down by 10 and records the level it left in testHistory. If the current
     * level is already in the history from index 1 onward, it plays that level and then finishes
     * the frequency. Example: start at 60 with [60]; a step down records [60,60] and plays 50; two
     * steps up reach 60; the next call finds 60 at index 1, plays it, then advances 500→1000 and
     * plays there. The new frequency starts from the level that was found.
     */
    public void initAudioAndBluetooth() {
        if (view == null) {
            return;
        }
        if (testHistory == null) {
            testHistory = new ArrayList<>();
        }
        boolean hasPlayedLevel = false;
        for (int i = 1; i < testHistory.size(); i++) {
            if (testHistory.get(i) == currentLevel) {
                model.startTestAudio(currentLevel, currentFrequency, isSecondRound);
                hasPlayedLevel = true;
                break;
            }
        }

        // A level of 0 or below skips the step down and goes straight to the frequency-advance
        // branch.
        if (!hasPlayedLevel && currentLevel > 0) {
            if (currentLevel <= 0) {
                setLevel(0);
                testHistory.add(currentLevel);
            } else {
                levelStep++;
                testHistory.add(currentLevel);
                currentLevel -= 10;
                // A step from 5 would give -5, so the level is clamped to 0 before it is played.
                if (currentLevel <= 0) {
                    setLevel(0);
                }
                setLevel(currentLevel);
                view.updateProgress(levelStep, false);
                model.startTestAudio(currentLevel, currentFrequency, isSecondRound);
            }
        } else {
            // Only a level that has reached 0 is reset to 60 here. A repeated level carries over
            // to the next frequency unchanged.
            if (currentLevel <= 0) {
                setLevel(60);
            }
            roundIndex++;
            view.updateProgress(roundIndex, true);
            levelStep = 0;
            testHistory.clear();
            testHistory.add(currentLevel);

            // At 4000 in the first round it wraps to 500 for the second round. At 4000 in the
            // second round it returns without playing a tone or updating the label.
            if (currentFrequency == 4000 && !isSecondRound) {
                currentFrequency = 500;
                setLevel(60);
                isSecondRound = true;
            } else {
                if (currentFrequency >= 4000) {
                    return;
                }
                currentFrequency *= 2;
            }

            model.startTestAudio(currentLevel, currentFrequency, isSecondRound);
        }
        view.updateFrequencyLabel();
    }

    private void setLevel(int level) {
        currentLevel = level;
    }

    /**
     * Only asks the model for the wear state. The answer comes back through onData command 37 and
     * then to handleWearStatus.
     */
    public void scheduleTest() {
        model.checkWearState();
    }

    /**
     * State 1 on both sides counts as worn, and then the error button is enabled unless
     * hasWearError is set. Any other pair shows the not-worn dialog, unless the error fragment is
     * up, and disables the button.
     */
    private void handleWearStatus(int leftState, int rightState) {
        if ((leftState == 1) && (rightState == 1)) {
            if (!hasWearError) {
                model.refreshErrorButtonStatus(true);
            } else {
                model.refreshErrorButtonStatus(false);
            }
        } else {
            if (!model.isShowErrorFragment()) {
                showNotWearDialog();
            }
            model.refreshErrorButtonStatus(false);
        }
        isFirstCheck = false;
    }

    @Override
    public void onData(byte command, Object param) {
        switch (command) {
            case 37:
                // wear detection result
                if (param instanceof WearDetectionStatus) {
                    WearDetectionStatus wearDetectionStatus = (WearDetectionStatus) param;
                    LogUtils.logDebug("HearingCustomAppraisePresenter",
                            "佩戴检测查询结果：left" + wearDetectionStatus.getLeftState() + "right" + wearDetectionStatus.getRightState());
                    handleWearStatus(wearDetectionStatus.getLeftState(), wearDetectionStatus.getRightState());
                }
                break;
            case 61:
                // The plain finish screen is chosen only when there is hearing loss and no test is
                // running; every other case goes to the apply screen. The pending timeout is then
                // removed so the retry and error path cannot fire after this reply.
                model.openHearing();
                if (model.getHearingLoss() && !model.getIsTesting()) {
                    model.startFragment("HearingCustomFinishFragment");
                } else {
                    model.startFragment("HearingCustomFinishWithApplyFragment");
                }
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Only reads the model's testing flag and starts nothing; setTestActive uses it to decide
     * whether to restart.
     */
    public Boolean startTest() {
        return model.getIsTesting();
    }

    public void onRefreshTick() {
        // The key must match the string that release passes to unRegisterListener.
        model.registerListener("HearingCustomAppraisePresenter", this);
    }

    public void release() {
        LogUtils.logDebug("HearingCustomAppraisePresenter", "unRegisterListener");
        model.unRegisterListener("HearingCustomAppraisePresenter");
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        // After this, every public method that checks view returns early.
        view = null;
    }

    /**
     * The last connection state given to showDisconnectDialog. onDisconnectExit reads it to decide
     * whether to also close the base settings activity.
     */
    private boolean isConnected2 = true;

    /**
     * Records the state on every call, but builds a dialog only when disconnected and no
     * disconnect dialog is showing. It closes the not-worn and continue dialogs first, so the
     * disconnect dialog takes their place. Test audio stops only if the dialog is actually shown,
     * which it is not once the activity is destroyed.
     */
    public void showDisconnectDialog(boolean isConnected, Context context) {
        isConnected2 = isConnected;
        if (view != null && (disconnectDialog == null || !disconnectDialog.isShowing())) {
            if (isConnected) {
                return;
            }
            if (notWearDialog != null && (notWearDialog.isShowing())) {
                notWearDialog.dismiss();
            }
            if (continueDialog != null && (continueDialog.isShowing())) {
                continueDialog.dismiss();
            }
            // One builder instance makes all three dialogs, so it is cleared before each use.
            dialogBuilder.clear().setStyle(1)
                    .setMessage(CommonUtils.getStringById(R.string.mermaid_earbuds_disconnected))
                    .addButton(CommonUtils.getStringById(R.string.mermaid_exit),
                            CommonUtils.getColorById(R.color.emui_color_handup),
                            (dialog, id) -> onDisconnectExit(dialog, id));
            disconnectDialog = dialogBuilder.create();
            if (disconnectDialog != null && !view.getActivity().isDestroyed()) {
                disconnectDialog.show();
                TestAudioPlayer.getInstance().stopPlay();
            }
        }
    }

    /**
     * Always finishes this activity. When the last reported state was disconnected, it also
     * finishes the base settings activity through its static instance.
     */
    private void onDisconnectExit(DialogInterface dialog, int id) {
        model.setAppraiseFinish(true);
        view.getActivity().finish();
        LogUtils.logDebug("HearingCustomAppraisePresenter", "isConnected==" + isConnected2);
        if (!isConnected2) {
            HearingBaseSettingsActivity.ins.finish();
        }
        dialog.dismiss();
    }

    /**
     * The disconnect dialog or the error fragment suppresses this dialog. It replaces a showing
     * continue dialog and is never shown twice at once.
     */
    private void showNotWearDialog() {
        if (view == null
                || (disconnectDialog != null && disconnectDialog.isShowing())
                || model.isShowErrorFragment()) {
            LogUtils.logDebug("HearingCustomAppraisePresenter", "openEarBudsNotWearDialog return");
            return;
        }
        if (continueDialog != null && (continueDialog.isShowing())) {
            continueDialog.dismiss();
        }
        if (notWearDialog != null && (notWearDialog.isShowing())) {
            return;
        }
        dialogBuilder.clear()
                .setMessage(CommonUtils.getStringById(R.string.mermaid_wear_earbuds_to_continue))
                .addButton(CommonUtils.getStringById(R.string.mermaid_exit),
                        CommonUtils.getColorById(R.color.emui_color_handup),
                        (dialog, id) -> onNotWearExit(dialog, id))
                .addButton(CommonUtils.getStringById(R.string.mermaid_retry),
                        CommonUtils.getColorById(R.color.smarthome_functional_blue),
                        (dialog, id) -> onNotWearRetry(dialog, id))
                .create();
        notWearDialog = dialogBuilder.create();
        if (notWearDialog != null && !view.getActivity().isFinishing()) {
            notWearDialog.show();
            TestAudioPlayer.getInstance().stopPlay();
        }
    }

    private void onNotWearExit(DialogInterface dialog, int id) {
        // Reports the exit event and then closes the activity with the appraisal marked finished,
        // the same as the continue dialog's exit.
        BiReporter.appendServiceDate("oper_key","16301007");
        dialog.dismiss();
        model.setAppraiseFinish(true);
        view.getActivity().finish();
    }

    private void onNotWearRetry(DialogInterface dialog, int id) {
        dialog.dismiss();
        model.reStartFragment();
    }

    /**
     * With isTesting false and a continue dialog already made, this only closes the continue and
     * not-worn dialogs. Otherwise it rebuilds the continue dialog, unless the not-worn dialog is
     * showing. Example: a first call with false and no dialog yet still builds and shows one.
     */
    public void showContinueDialog(boolean isTesting) {
        if (view == null || (disconnectDialog != null && disconnectDialog.isShowing())
                || model.isShowErrorFragment()) {
            return;
        }

        if (!isTesting && continueDialog != null) {
            if (continueDialog != null && continueDialog.isShowing()) {
                continueDialog.dismiss();
            }
            if (notWearDialog != null && notWearDialog.isShowing()) {
                notWearDialog.dismiss();
            }
        } else {
            if (continueDialog != null && continueDialog.isShowing()) {
                continueDialog.dismiss();
            }
            if (notWearDialog != null && (notWearDialog.isShowing())) {
                return;
            }
            dialogBuilder.clear()
                    .setStyle(1)
                    .setMessage(CommonUtils.getStringById(R.string.hearing_continue_tutorial_or_not))
                    .addButton(CommonUtils.getStringById(R.string.mermaid_exit),
                            CommonUtils.getColorById(R.color.emui_color_handup),
                            (dialog, id) -> onContinueExit(dialog, id))
                    .addButton(CommonUtils.getStringById(R.string.mermaid_fitting_detect_tips1),
                            CommonUtils.getColorById(R.color.smarthome_functional_blue),
                            (dialog, id) -> onContinueRetry(dialog, id))
                    .create();
            continueDialog = dialogBuilder.create();
            if (continueDialog != null && !view.getActivity().isFinishing()) {
                continueDialog.show();
                TestAudioPlayer.getInstance().stopPlay();
            }
        }
    }

    private void onContinueExit(DialogInterface dialog, int id) {
        BiReporter.appendServiceDate("oper_key","16301007");
        dialog.dismiss();
        model.setAppraiseFinish(true);
        view.getActivity().finish();
    }

    private void onContinueRetry(DialogInterface dialog, int id) {
        dialog.dismiss();
        model.reStartFragment();
    }

    /**
     * Closes whichever of the three dialogs are showing and keeps their references.
     */
    public void dismissDialogs() {
        if (continueDialog != null && continueDialog.isShowing()) {
            continueDialog.dismiss();
        }
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
        if (notWearDialog != null && notWearDialog.isShowing()) {
            notWearDialog.dismiss();
        }
    }

}
