/*
 * Shows and changes the headset's noise-control mode: none (0), noise canceling (1), pass-through
 * (2) or smart (3). It adds a level bar, and in smart mode a scene description and a voice booster
 * toggle. Each mode button updates the screen at once through setNoiseMode and then sends the same
 * code with setAncState. onResume asks the presenter for the current state, and replies come back
 * through onEvent. There, mode replies call setNoiseMode, and for modes 1 and 3 they ask for level
 * or scene data, which is applied to the seek bar or passed to showScene. ancInfo holds the mode,
 * scene, level and booster values last shown.
 */
package com.huawei.accessory.ui.mine.basenoisecontrol;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.protocol.mbb.ANCInformation;
import com.huawei.accessory.ui.mine.NoiseControlPresenter;
import com.huawei.accessory.utils.Analytics;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.widget.ImageTextButton;

public class BaseNoiseControlActivity extends BaseOtaActivity {

    // Noise control model switch
    private ImageTextButton smartNoiseButton;
    private ImageTextButton onlyNoiseButton;
    private ImageTextButton passThroughButton;
    private ImageTextButton noneButton;

    private ImageView logoImage;
    private FrameLayout backLayout;
    private TextView sceneText;
    private TextView noiseIndexText;
    private CheckedTextView voiceBoosterCheck;
    private RelativeLayout headsetSwitchLayout;
    private SeekBar seekBar;
    private View voiceEnhancementView;
    private View noiseDegreeView;

    /**
     * Local copy of what is on screen. setNoiseMode writes the mode; the scene replies and the
     * booster click write scene, smart index and booster. The seek bar and booster handlers read
     * it to build their commands, and onEvent reads its mode to decide what to do with replies.
     */
    private ANCInformation ancInfo;

    private NoiseControlPresenter presenter;
    private String logTag = "BaseNoiseControlActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.base_smart_noise_control;
    }

    @Override
    protected void initView() {
        backLayout = (FrameLayout) findViewById(R.id.fl_back);

        smartNoiseButton = (ImageTextButton) findViewById(R.id.btn_smart_noise_control);
        smartNoiseButton.setImageResources(R.mipmap.ic_ai_off, R.mipmap.ic_ai_on);
        smartNoiseButton.setImageViewSize(56);
        smartNoiseButton.setText(getString(R.string.mermaid_ai_control));
        onlyNoiseButton = (ImageTextButton) findViewById(R.id.btn_only_noise_control);
        onlyNoiseButton.setImageResources(R.mipmap.ic_noise_cancellation_off, R.mipmap.ic_noise_cancellation_on);
        onlyNoiseButton.setImageViewSize(56);
        onlyNoiseButton.setText(getString(R.string.mermaid_noise_canceling));
        passThroughButton = (ImageTextButton) findViewById(R.id.btn_only_pass_through);
        passThroughButton.setImageResources(R.mipmap.ic_awareness_off, R.mipmap.ic_awareness_on);
        passThroughButton.setImageViewSize(56);
        passThroughButton.setText(getString(R.string.mermaid_pass_through));
        noneButton = (ImageTextButton) findViewById(R.id.btn_none);
        noneButton.setImageResources(R.mipmap.ic_close_off, R.mipmap.ic_close_on);
        noneButton.setImageViewSize(56);
        noneButton.setText(getString(R.string.mermaid_none));
        headsetSwitchLayout = (RelativeLayout) findViewById(R.id.headset_switch_layout);
        noiseDegreeView = findViewById(R.id.noise_control_degree);
        voiceEnhancementView = findViewById(R.id.voice_enhancement);
        voiceBoosterCheck = (CheckedTextView) findViewById(R.id.ancNewState);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        sceneText = (TextView) findViewById(R.id.noise_sence);
        noiseIndexText = (TextView) findViewById(R.id.noise_index);
        logoImage = (ImageView) findViewById(R.id.iv_mermaid_log);

    }

    @Override
    protected void initData() {
        // Must exist before setNoiseMode or onEvent run, since both write to it.
        ancInfo = new ANCInformation();
        presenter = new NoiseControlPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the state is read again each time the screen returns to the
        // front. The answer is handled in onEvent.
        presenter.queryState();
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        smartNoiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("clickaction", "ai_denoise", "1");
                // setNoiseMode runs first, so ancInfo already holds mode 3 when the 28681 result
                // arrives and decides whether to refresh.
                setNoiseMode(3);
                presenter.setAncState(3);
            }
        });

        onlyNoiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("clickaction", "active_denoise", "1");
                setNoiseMode(1);
                presenter.setAncState(1);
            }
        });

        passThroughButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("clickaction", "penetrate_transfer", "1");
                setNoiseMode(2);
                presenter.setAncState(2);
            }
        });

        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("clickaction", "denoise_close", "1");
                setNoiseMode(0);
                presenter.setAncState(0);
            }
        });

        headsetSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), BaseHeadsetSwitchActivity.class);
                // SINGLE_TOP reuses an instance already on top instead of stacking another.
                // NEW_TASK lets the launch start a new task when no matching one exists.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });


        voiceBoosterCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent("clickaction", "voice_booster", "1");

                CheckedTextView checkedText = (CheckedTextView) view;
                // A CheckedTextView does not toggle itself on click, so the handler flips its own
                // state by hand.
                voiceBoosterCheck.setChecked(!checkedText.isChecked());

                // Sends the scene offset by 4 (scene 2 gives 6), then 15 in the level slot, then
                // the booster flag as 1 or 0. showScene returns early on level 15 or booster 3,
                // the same values this handler and the seek bar put in the slot they do not set.
                presenter.setSceneParams(ancInfo.getSence() + 4, 15,
                        voiceBoosterCheck.isChecked() ? 1 : 0);
                ancInfo.setVoiceEnhance(voiceBoosterCheck.isChecked() ? 1 : 0);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Called only on release, so a drag sends one command. In mode 3 the level goes
                // through the scene parameters with 3 in the booster slot. Every other mode uses
                // setLevel.
                if (ancInfo.getMode() == 3) {
                    // Example: scene 1 at progress 7 sends (5, 7, 3). ancInfo's smart index is
                    // updated locally without waiting for a reply.
                    presenter.setSceneParams(ancInfo.getSence() + 4, seekBar.getProgress(), 3);
                    ancInfo.setSmartIndex(seekBar.getProgress());
                }
                else {
                    presenter.setLevel(seekBar.getProgress());
                }
            }
        });
    }

    @Override
    public void onEvent(EventMessage event) {
        switch (event.getCode()) {
            case 0:
                // Data 0 on code 0 closes the screen; any other value leaves it open.
                if ((int) event.getData() == 0) {
                    finish();
                }
                break;

            case 28681:
                int res = ((ANCInformation) event.getData()).getResult();
                if (res == 0) {
                    Logger.info(logTag, "Set Noise Mode OK");
                }
                // Only the modes with a level, noise canceling and smart, need more data after a
                // successful set. The mode checked is the local one that setNoiseMode stored
                // before sending.
                if (res == 0
                        && (ancInfo.getMode() == 3 || ancInfo.getMode() == 1)) {
                    presenter.refreshView();
                }
                break;

            case 28682:
                // The mode arrives in the result field. setNoiseMode applies it to the screen and
                // stores it in ancInfo, and modes 1 and 3 then ask for their level data.
                int mode = ((ANCInformation) event.getData()).getResult();
                setNoiseMode(mode);
                if (mode == 3 || mode == 1) {
                    presenter.refreshView();
                }
                break;

            case 28683:
                int res2 = ((ANCInformation) event.getData()).getResult();
                if (res2 == 0) {
                    Logger.info(logTag, "Set Tiger Mode OK");
                }
                break;

            case 28684:
            case 28685:
                ANCInformation anc = (ANCInformation) event.getData();
                // The fields used depend on the locally stored mode, not on anything in the event,
                // so setNoiseMode must have run first. In modes 0 and 2 the data is ignored.
                int newMode = ancInfo.getMode();
                switch (newMode) {
                    case 3:
                        ancInfo.setSence(anc.getSence());
                        ancInfo.setSmartIndex(anc.getSmartIndex());
                        ancInfo.setVoiceEnhance(anc.getVoiceEnhance());
                        ancInfo.setMode(3);

                        // showScene sets the text, logo, booster check and bar from these values.
                        showScene(anc.getSence(), anc.getSmartIndex(), anc.getVoiceEnhance());
                        break;

                    case 1:
                        // Mode 1 uses only the common index; setNoiseMode has already set the
                        // bar's maximum to 8.
                        seekBar.setProgress(anc.getCommon_index());
                        ancInfo.setCommon_index(anc.getCommon_index());
                        ancInfo.setMode(1);
                        break;

                    default:
                        break;
                }
                break;

            case 28686:
                int res3 = ((ANCInformation) event.getData()).getResult();
                if (res3 == 0) {
                    Logger.info(logTag, "Set Noise Cancel Index OK");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Marks exactly one of the four buttons for codes 0 to 3 and stores the mode in ancInfo. The
     * level bar is shown only for modes 1 and 3, and the booster only for mode 3. The bar's range
     * differs: 0 to 8 in mode 1 and 0 to 10 in mode 3. Any other value only updates ancInfo and
     * leaves the screen as it was.
     */
    public void setNoiseMode(int noiseMode) {
        ancInfo.setMode(noiseMode);

        switch (noiseMode) {
            case 0:
                smartNoiseButton.setButtonPressed(false);
                onlyNoiseButton.setButtonPressed(false);
                passThroughButton.setButtonPressed(false);
                noneButton.setButtonPressed(true);
                // Modes 0 and 2 hide both the level and booster rows, so their handlers cannot be
                // reached in those modes.
                noiseDegreeView.setVisibility(View.GONE);
                voiceEnhancementView.setVisibility(View.GONE);
                sceneText.setText(getResources().getString(R.string.mermaid_none));
                noiseIndexText.setText(getResources().getString(R.string.mermaid_none_detail));
                logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close));
                break;

            case 1:
                smartNoiseButton.setButtonPressed(false);
                onlyNoiseButton.setButtonPressed(true);
                passThroughButton.setButtonPressed(false);
                noneButton.setButtonPressed(false);
                noiseDegreeView.setVisibility(View.VISIBLE);
                voiceEnhancementView.setVisibility(View.GONE);
                seekBar.setMax(8);
                sceneText.setText(getResources().getString(R.string.mermaid_noise_canceling));
                noiseIndexText.setText(getResources().getString(
                        R.string.mermaid_noise_canceling_detail));
                logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_only_noise_cancel));
                break;

            case 2:
                smartNoiseButton.setButtonPressed(false);
                onlyNoiseButton.setButtonPressed(false);
                passThroughButton.setButtonPressed(true);
                noneButton.setButtonPressed(false);
                noiseDegreeView.setVisibility(View.GONE);
                voiceEnhancementView.setVisibility(View.GONE);
                sceneText.setText(getResources().getString(R.string.mermaid_pass_through));
                noiseIndexText.setText(getResources().getString(
                        R.string.mermaid_pass_through_detail));
                logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_pass_through));
                break;

            case 3:
                smartNoiseButton.setButtonPressed(true);
                onlyNoiseButton.setButtonPressed(false);
                passThroughButton.setButtonPressed(false);
                noneButton.setButtonPressed(false);
                noiseDegreeView.setVisibility(View.VISIBLE);
                voiceEnhancementView.setVisibility(View.VISIBLE);
                // Mode 3 sets no text or logo here and keeps the previous mode's until showScene
                // replaces them when scene data arrives.
                seekBar.setMax(10);
                break;

            default:
                break;
        }
    }

    /**
     * Maps scene numbers 0 to 8 to a title, detail text and logo, and any other number falls back
     * to the normal scene. Text and logo are always set. The booster check and the bar are updated
     * only when neither value is a filler.
     */
    public void showScene(int scene, int noiseLevel, int voiceBooster) {
        int sceneStringId;
        int detailStringId;
        int logoImageId;

        switch (scene) {

            case 0:
                sceneStringId = R.string.mermaid_walking;
                detailStringId = R.string.mermaid_walking_detail;
                logoImageId = R.mipmap.ic_walking;
                break;
            case 1:
                sceneStringId = R.string.mermaid_comfortable;
                detailStringId = R.string.mermaid_comfortable_detail;
                logoImageId = R.mipmap.ic_comfortable;
                break;
            case 2:
                sceneStringId = R.string.mermaid_immersion;
                detailStringId = R.string.mermaid_immersion_detail;
                logoImageId = R.mipmap.ic_immersion;
                break;
            case 3:
                sceneStringId = R.string.mermaid_outdoor_running;
                detailStringId = R.string.mermaid_outdoor_running_detail;
                logoImageId = R.mipmap.ic_outdoor_running;
                break;
            case 4:
                sceneStringId = R.string.mermaid_indoor_running;
                detailStringId = R.string.mermaid_indoor_running_detail;
                logoImageId = R.mipmap.ic_indoor_running;
                break;
            case 5:
                sceneStringId = R.string.mermaid_metro;
                detailStringId = R.string.mermaid_metro_detail;
                logoImageId = R.mipmap.ic_metro;
                break;
            case 6:
                sceneStringId = R.string.mermaid_highspeed_rail;
                detailStringId = R.string.mermaid_highspeed_rail_detail;
                logoImageId = R.mipmap.ic_highspeed_rail;
                break;
            case 7:
                sceneStringId = R.string.mermaid_aircraft;
                detailStringId = R.string.mermaid_aircraft_detail;
                logoImageId = R.mipmap.ic_aircraft;
                break;
            case 8:
                sceneStringId = R.string.mermaid_car;
                detailStringId = R.string.mermaid_car_detail;
                logoImageId = R.mipmap.ic_aircraft;
                break;

            default:
                sceneStringId = R.string.mermaid_normal;
                detailStringId = R.string.mermaid_normal_detail;
                logoImageId = R.mipmap.ic_normal;
                break;
        }

        sceneText.setText(getResources().getString(sceneStringId));
        noiseIndexText.setText(getResources().getString(detailStringId));
        logoImage.setImageDrawable(getResources().getDrawable(logoImageId));

        // Level 15 and booster 3 are the filler values the booster and seek bar handlers send in
        // the slot they do not set, so these must not move the bar or the check. Example:
        // showScene(2, 15, 1) shows the immersion scene but leaves the bar and check untouched.
        if (voiceBooster == 3 || noiseLevel == 15) {
            return;
        }

        // Only 1 checks the booster; any other value that reaches here unchecks it. SeekBar clamps
        // the progress to the maximum that setNoiseMode set.
        voiceBoosterCheck.setChecked(voiceBooster == 1 ? true : false);
        seekBar.setProgress(noiseLevel);
    }
}
