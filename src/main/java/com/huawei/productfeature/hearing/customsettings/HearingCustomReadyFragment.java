/*
 * Shows the preparation checklist before a hearing test and gates the continue button on the
 * earphones being worn, quiet enough surroundings, and no call or music playing. initData builds a
 * presenter on the per-address shared model and registers it. It then starts a wear-state poll
 * every checkIntervalMs on the handler and starts environment checking. Results return through the
 * presenter, which calls updateContinueButton, showToast or showQuitDialog. Engine noise runs only
 * while the fragment is resumed, and onDestroy ends the polling loop and unregisters the
 * presenter.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder.AlertDialogBuilder;
import com.huawei.commonutils.phone.CallStateUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.engine.HearingEngine;
import com.huawei.productfeature.hearing.base.mvp.BaseFragment;
import com.huawei.productfeature.hearing.base.widget.BaseTextView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.text.DecimalFormat;

public class HearingCustomReadyFragment extends BaseFragment {
    private AudioManager audioManager;
    /**
     * Refreshed from CallStateUtils inside updateContinueButton, so a click sees the call state
     * from the last button refresh.
     */
    private boolean isHeadsetConnected;
    private BaseTextView stepView1;
    private BaseTextView stepView2;
    private BaseTextView stepView3;
    private BaseTextView stepView4;
    private HwButton continueButton;
    private HearingCustomReadyPresenter readyPresenter;
    /**
     * Delay between wear-state polls in milliseconds; the first poll runs with no delay.
     */
    private static long checkIntervalMs = 1200;
    /**
     * A Handler made with no arguments uses the creating thread's looper, so each poll runs on
     * that thread.
     */
    private final Handler handler = new Handler();
    private Runnable checkRunnable;

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_customsettings_fragment_ready;
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    @Override
    protected void initViews(View view) {
        continueButton = view.findViewById(R.id.bt_continue);
        // Starts dimmed until wear and noise results arrive.
        updateContinueButton(false);
        stepView1 = view.findViewById(R.id.hearing_appraise_prepare_step1);
        stepView2 = view.findViewById(R.id.hearing_appraise_prepare_step2);
        stepView3 = view.findViewById(R.id.hearing_appraise_prepare_step3);
        stepView4 = view.findViewById(R.id.hearing_appraise_prepare_step4);
        // Fills the step 4 placeholder with 3 formatted with no decimal places, giving "3".
        stepView4.setText(getResources().getString(R.string.hearing_appraise_prepare_step4, new DecimalFormat("0").format(3L)));
        Drawable drawable1 = getResources().getDrawable(R.drawable.hearing_shape_rect_point);
        // Each step gets the same bullet shape on its start side, so the bullet follows
        // right-to-left layouts.
        stepView1.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable1, null, null, null);
        Drawable drawable2 = getResources().getDrawable(R.drawable.hearing_shape_rect_point);
        stepView2.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable2, null, null, null);
        Drawable drawable3 = getResources().getDrawable(R.drawable.hearing_shape_rect_point);
        stepView3.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable3, null, null, null);
        Drawable drawable4 = getResources().getDrawable(R.drawable.hearing_shape_rect_point);
        stepView4.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable4, null, null, null);
    }

    @Override
    protected void initData() {
        // Falls back to an empty address when the argument is absent; the address picks the shared
        // model instance.
        String deviceMacAddress = getArguments().getString("mac", "");
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        HearingCustomSettingsModel readyFragmentModel = HearingCustomSettingsModel.getInstance(deviceMacAddress);
        readyPresenter = new HearingCustomReadyPresenter(this, readyFragmentModel);
        // Registered before polling starts, so the first wear result (id 37) already has a
        // receiver.
        readyPresenter.registerListener();
        checkRunnable = () -> pollWearState();
        // A delay of 0 runs the first poll on the handler's next turn; each poll then schedules
        // the next one.
        handler.postDelayed(checkRunnable, 0);

        if (Build.VERSION.SDK_INT > 9) {
            // Replaces this thread's StrictMode policy with one that permits all operations.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        readyPresenter.checkEnvironment();
    }

    /**
     * Loop that reschedules itself every checkIntervalMs until onDestroy removes checkRunnable.
     */
    private void pollWearState() {
        readyPresenter.checkWearState();
        handler.postDelayed(checkRunnable, checkIntervalMs);
    }

    public void showToast(int strRes) {
        String toastString = getResources().getString(strRes);
        ToastUtil.showShortToastText(toastString);
    }


    @Override
    public void onDestroy() {
        LogUtils.logDebug("HearingCustomReadyFragment", "onDestroy");
        if (handler != null) {
            // Removing the pending runnable breaks the loop; without this step the handler keeps
            // querying through a presenter whose view has gone.
            handler.removeCallbacks(checkRunnable);
        }

        readyPresenter.unregisterListener();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        LogUtils.logDebug("HearingManager", "onpause noise");
        // Environment checking is stopped here as well, while onResume restarts only the noise.
        HearingEngine.getInstance().pauseNoise();
        readyPresenter.stopCheckEnvironment();
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.logDebug("HearingManager", "start noise");
        HearingEngine.getInstance().startNoise();
        super.onResume();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        continueButton.setOnClickListener(view -> onContinueClick(view));
    }

    /**
     * Passes true as the presenter's isCalling flag when a call or active music is seen. The
     * presenter then shows the in-call toast and stops.
     */
    private void onContinueClick(View view) {
        if (isHeadsetConnected || (audioManager != null && audioManager.isMusicActive())) {
            readyPresenter.onContinueClick(true);
        } else {
            readyPresenter.onContinueClick(false);
        }
    }

    /**
     * The presenter shows this when the level is neither quiet nor noisy (level 1). Confirming
     * starts the test anyway; cancelling only closes the dialog.
     */
    public void showQuitDialog() {
        new AlertDialogBuilder(getContext())
                .setMessage(getResources().getString(R.string.hearing_isquite))
                .setNegativeButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> dismissDialog(dialogInterface, i))
                .setPositiveButton(getResources().getString(R.string.mermaid_fitting_detect_tips1),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInterface, i) -> onDialogConfirm(dialogInterface, i))
                .create()
                .show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void onDialogConfirm(DialogInterface dialogInterface, int i) {
        readyPresenter.startAppraise();
        dialogInterface.dismiss();
    }

    /**
     * Changes opacity only: 0.38 looks disabled and 1.0 looks enabled. Clicks still reach
     * onContinueClick, which repeats the checks and explains with a toast. The button stays dimmed
     * unless isNormal is true, no call is active, the audio manager exists and no music plays.
     */
    public void updateContinueButton(boolean isNormal) {
        if (getActivity() != null) {
            isHeadsetConnected = CallStateUtils.getInstance(getActivity()).isCalling();
        }
        if (!isNormal || isHeadsetConnected || audioManager == null || audioManager.isMusicActive()) {
            continueButton.setAlpha(0.38f);
            return;
        }
        continueButton.setAlpha(1.0f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's view, so later callbacks from the model see null and return
        // early.
        readyPresenter.detachView();
    }
}
