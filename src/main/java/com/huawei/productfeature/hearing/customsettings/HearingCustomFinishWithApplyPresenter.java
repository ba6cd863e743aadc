/*
 * Drives a before/after listening comparison at the end of custom hearing setup. Each of the two
 * toggles sends a switch command to the earphones, and the sample clip from R.raw.appraise starts
 * only when the model reports the switch result under command id 59. On init the presenter
 * registers with the model, prepares the player and queries the current switch state, which
 * arrives as id 58 and is kept in hearingSwitchOn. When the clip ends, that saved state is written
 * back to the device and both toggles clear. The final choice goes through onOpenHearing or
 * onCloseHearing, which free the player and tell the view which way settings open.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.media.MediaPlayer;

import com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchState;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.mvp.BaseFragmentPresenter;

import java.io.IOException;

public class HearingCustomFinishWithApplyPresenter extends BaseFragmentPresenter<HearingCustomFinishWithApplyFragment, HearingCustomSettingsModel> implements HearingCustomSettingsModel.DataCallBack {

    private MediaPlayer mediaPlayer;
    /**
     * Which comparison toggle is active; at most one is true at a time, because selecting one
     * clears the other.
     */
    private Boolean closeSelected = false;
    private Boolean openSelected = false;
    /**
     * Set by the prepared callback; onData will not start the clip before it is true.
     */
    private Boolean playerPrepared = false;
    /**
     * Device switch state read from the id 58 reply at init, and restored when the clip completes.
     */
    private Boolean hearingSwitchOn = false;
    /**
     * Set only when a toggle sends a command, so only a toggle's switch result starts playback;
     * cleared again on completion.
     */
    private Boolean playRequested = false;

    public HearingCustomFinishWithApplyPresenter(HearingCustomFinishWithApplyFragment view, HearingCustomSettingsModel model) {
        super(view, model);
    }

    @Override
    protected void init() {
        // Order matters: the listener must be registered before getHearing so that the id 58 reply
        // reaches onData.
        super.init();
        registerListener();
        setupPlayer();
        model.getHearing();
    }

    private void setupPlayer() {
        // 创建一个MediaPlayer对象
        mediaPlayer = MediaPlayer.create( view.getActivity(),R.raw.appraise);
        mediaPlayer.setOnPreparedListener(player -> onPrepared(player));
        // 设置播放结束的监听器
        mediaPlayer.setOnCompletionListener(player -> onCompletion(player));
    }

    private void onPrepared(MediaPlayer player) {
        playerPrepared = true;
    }

    /**
     * Restores the switch state read at init. For example, if the query returned 0, the device is
     * closed again after an open comparison. playRequested is cleared first, so the id 59 result
     * of this restore does not replay the clip.
     */
    private void onCompletion(MediaPlayer player) {
        LogUtils.logDebug("setOnCompletionListener");
        playRequested = false;
        // 音频播放完成后，更新UI状态
        if (hearingSwitchOn) {
            model.openHearing();
        }else {
            model.closeHearing();
        }
        openSelected = false;
        closeSelected = false;
        if (view != null){
            view.updatePlayIcons(openSelected, closeSelected);
        }
    }

    /**
     * Pressing close while it is already active only deselects it and sends nothing. Otherwise it
     * selects close, deselects open, marks playback as requested and sends the close command,
     * whose id 59 result later starts the clip in onData.
     */
    public void toggleClose(){
        //播放下原音
        if (mediaPlayer.isPlaying()) {
            // 如果音频正在播放，立即停止播放，并重新准备MediaPlayer
            mediaPlayer.stop();
            try {
                // A stopped MediaPlayer must be prepared again before start can be called on it.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //发下原音指令
        if (closeSelected){
            closeSelected = false;
        }else {
            closeSelected = true;
            openSelected = false;
            playRequested = true;
            model.closeHearing();
        }
        if (view != null){
            view.updatePlayIcons(openSelected, closeSelected);
        }
    }

    /**
     * Mirror of toggleClose: a second press only deselects, while a first press selects open,
     * clears close and sends the open command that leads to playback.
     */
    public void toggleOpen(){
        //播放增强音
        if (mediaPlayer.isPlaying()) {
            // 如果音频正在播放，立即停止播放，并重新准备MediaPlayer
            mediaPlayer.stop();
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //发下增强音指令
        if (openSelected){
            openSelected = false;
        }else {
            openSelected = true;
            closeSelected = false;
            playRequested = true;
            model.openHearing();
        }
        if (view != null){
            view.updatePlayIcons(openSelected, closeSelected);
        }
    }

    /**
     * Spectrum values for the view come straight from the hearing engine through the model.
     */
    public double[] getSpectrumData(){
        return model.getPelvifenData();
    }

    /**
     * Keeps the device open, frees the clip and tells the view to open settings in its true mode.
     */
    public void onOpenHearing(){
        model.openHearing();
        stopPlayer();
        if (view != null) {
            view.openSettings(true);
        }
    }

    /**
     * Sends the cached environment value before closing; a cache of 0 skips that command.
     */
    public void onCloseHearing(){
        //发送包含下原音信息的信息复合
        int switchEnvironmentModelCache = model.getEnhanceEffectModelCache();
        if (switchEnvironmentModelCache != 0) {
            model.setHearingSwitchEnvironment(switchEnvironmentModelCache);
        }
        model.closeHearing();
        // Stores true under this preference key together with the close choice.
        SharedPreferenceUtils.put("HEARING_SWITCH_STATUS", true);
        stopPlayer();
        if (view != null) {
            view.openSettings(false);
        }
    }

    public void release(){
        unregisterListener();
        stopPlayer();
        view = null;
    }

    /**
     * Nulls the field after release, so later calls here do nothing and onData's null check skips
     * playback.
     */
    private void stopPlayer(){
        // 如果音频正在播放，立即停止播放，并释放资源
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void registerListener(){
        model.registerListener("HearingCustomFinishWithApplyPresenter", this);
    }

    public void unregisterListener(){
        model.unRegisterListener("HearingCustomFinishWithApplyPresenter");
    }

    /**
     * 58 carries the queried switch state; 59 is the result of an open or close command.
     */
    @Override
    public void onData(byte commandId, Object object) {
        switch (commandId) {
            case 58:
                if (object instanceof HearingSwitchState) {
                    HearingSwitchState data = (HearingSwitchState) object;
                    LogUtils.logDebug("HearingCustomFinishWithApplyPresenter","hearingSwitch state code==" + data.getValue());
                    // Any non-zero value counts as on.
                    if (data.getValue() == 0){
                        hearingSwitchOn = false;
                    }else {
                        hearingSwitchOn = true;
                    }
                }
                break;
            case 59:
                // Plays only when the clip is loaded and a toggle asked for it. A clip that is
                // already playing is rewound by stopping and preparing again.
                if (mediaPlayer != null && playerPrepared && playRequested) {
                    if(mediaPlayer.isPlaying()) {
                        // 如果音频已经在播放，停止播放，并重新准备MediaPlayer
                        mediaPlayer.stop();
                        try {
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    mediaPlayer.start();
                }
                break;

            default:

                break;
        }
    }

}
