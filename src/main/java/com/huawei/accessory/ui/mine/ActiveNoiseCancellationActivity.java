/*
 * Lets the user turn active noise cancellation on and off and choose its strength on an arc seek
 * bar. User actions go to a NoiseControlPresenter, which answers through onEvent with numbered
 * codes. These codes re-enable controls and set the switch, the level area and the bar from the
 * device's state. The bar runs from 0 to 90, and progressToIndex turns a position into a level
 * index. The bar position is saved to SharedPrefs in onDestroy and restored at start, while
 * ancInfo holds the locally known mode and index and is replaced when the device reports its
 * level.
 */
package com.huawei.accessory.ui.mine;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.protocol.mbb.ANCInformation;
import com.huawei.accessory.utils.Analytics;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.utils.SharedPrefs;
import com.huawei.accessory.widget.ArcSeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: Noise cancellation settings
 **/
public class ActiveNoiseCancellationActivity extends BaseOtaActivity {
    private LinearLayout backLayout;
    private CheckedTextView ancStateCheckBox;
    private ArcSeekBar arcSeekBar;
    RelativeLayout circleLayout;
    private LinearLayout ancOpenLayout;
    NoiseControlPresenter ancController;
    ANCInformation ancInfo;
    String tag = "ActiveNoiseCancellationActivity";
    private TextView note1View;
    private TextView note2View;
    private String ancState;
    /**
     * A daemon timer. onStopTrackingTouch cancels it and replaces it with a new daemon Timer on each
     * release.
     */
    Timer timer = new Timer(true);
    /**
     * Delay in milliseconds, used both to throttle level sends while dragging and to send the
     * final level after release.
     */
    private final int seekDebounceMillis = 200;
    /**
     * SharedPrefs key that stores the bar progress as a decimal string; the default "40" maps to
     * level 4.
     */
    private String lastLevelKey = "ANC_LAST_LEVEL";

    @Override
    protected int getLayoutId() {
        return R.layout.accessory_activity_active_noise_cancellation;
    }

    @Override
    protected void initView() {
        backLayout = (LinearLayout) findViewById(R.id.reback_layout);
        ancStateCheckBox = (CheckedTextView) findViewById(R.id.ancNewState);
        arcSeekBar = (ArcSeekBar) findViewById(R.id.arc_seek_bar);
        ancOpenLayout = (LinearLayout) findViewById(R.id.ancOpen);
        circleLayout = (RelativeLayout) findViewById(R.id.select_circle);
        // Stays hidden until a state event reports noise cancellation on.
        ancOpenLayout.setVisibility(View.INVISIBLE);
        note1View = findViewById(R.id.anc_note1);
        note2View = findViewById(R.id.anc_note2);
    }

    @Override
    protected void initData() {
        ancInfo = new ANCInformation();
        ancController = new NoiseControlPresenter(this);

        arcSeekBar.setMaxValue(90);
        arcSeekBar.setMinValue(0);
        // Restores the saved bar position; onDestroy writes getProgress as a decimal string, so
        // the value parses back.
        arcSeekBar.setProgress(Integer.valueOf(SharedPrefs.getString(lastLevelKey, "40")));
        Analytics.onEvent("enter_display", "adjust_noise_canceling", progressToIndex(Integer.valueOf(SharedPrefs.getString(lastLevelKey, "40"))) + "");
        // Asks the device for its current state; the replies arrive in onEvent.
        ancController.queryState();
        Resources res = getResources();
        if (res != null) {
            // Fills the numbered instruction strings with 1 and 2, formatted with the
            // configuration locale.
            note1View.setText(String.format(res.getConfiguration().locale,
                    getString(R.string.accessory_noise_cancellation_instruction_one), 1));
            note2View.setText(String.format(res.getConfiguration().locale,
                    getString(R.string.accessory_noise_cancellation_instruction_two), 2));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queries again each time the screen returns, so the switch shows the device's current
        // state.
        ancController.resume();
        ancController.queryState();
    }

    @Override
    protected void onStop() {
        // ancState stays null until a 28682 or 28685 event has arrived.
        Analytics.onEvent("leave_display", "noise_canceling", ancState);
        Analytics.onEvent("leave_display", "adjust_noise_canceling", progressToIndex(arcSeekBar.getProgress()) + "");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPrefs.putString(lastLevelKey, arcSeekBar.getProgress() + "");
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(view -> onBackClick(view));

        ancStateCheckBox.setOnClickListener(view -> {
            onAncStateClick(view);
        });

        arcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnSeekBarChangeListener() {

            // Time of the last level sent, per listener; it starts when the listener is created,
            // so a drag within the first 200 ms after setup sends nothing until release.
            long lastSetTime = System.currentTimeMillis();

            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes that did not come from the user's touch.
                if (!fromUser) {
                    return;
                }
                int newIndex = progressToIndex(progress);
                // Compares against the stored index for the active mode: common_index in mode 0,
                // plane_index in any other mode.
                int currentIndex = (ancInfo.getMode() == 0)
                        ? ancInfo.getCommon_index() : ancInfo.getPlane_index();
                if (newIndex == currentIndex) {
                    return;
                }

                ancInfo.setIndex(newIndex);
                // Sends at most one level per 200 ms window while dragging; if the last send was
                // at 0 ms, a move at 150 ms only updates ancInfo and one at 250 ms is sent.
                if (System.currentTimeMillis() - lastSetTime > seekDebounceMillis) {
                    lastSetTime = System.currentTimeMillis();
                    ancController.setLevel(newIndex);
                    Logger.debug(tag, String.format("set SeekBar %d , %d", progress, newIndex));
                }
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {
                // Stops a scrolling parent from taking over the drag.
                seekBar.getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekBar) {
                // A cancelled Timer can't schedule again, so a new one replaces it; cancelling
                // also drops a final send still pending from an earlier release.
                timer.cancel();
                timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void run() {
                        // Runs on the timer's own thread 200 ms after release and always sends the
                        // bar's final level, even one the throttle skipped; resetting lastSetTime
                        // throttles moves that follow right after.
                        lastSetTime = System.currentTimeMillis();
                        int finalIndex = progressToIndex(seekBar.getProgress());
                        ancInfo.setIndex(finalIndex);
                        ancController.setLevel(finalIndex);
                        Logger.debug(tag, String.format("set SeekBar %d , %d", seekBar.getProgress(), finalIndex));
                    }
                }, seekDebounceMillis);
            }

            @Override
            public void onRotationChanged(ArcSeekBar picker, float angle) {
                // Keeps the circle turned along with the bar, offset by 90 degrees.
                circleLayout.setRotation(90.0f + angle);
            }
        });
    }

    private void onAncStateClick(View buttonView) {
        CheckedTextView checkok = (CheckedTextView) buttonView;
        // Taps are ignored until the 28681 result enables the switch again.
        buttonView.setEnabled(false);
        // Requests the opposite of what is shown: a checked switch sends 0 and an unchecked one
        // sends 1.
        int newState = checkok.isChecked() ? 0 : 1;
        ancController.setAncState(newState);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onEvent(EventMessage event) {
        boolean state;
        switch (event.getCode()) {
            case 0:
                // Event 0 carrying data 0 closes the screen.
                if ((Integer) event.getData() == 0) {
                    finish();
                }
                break;
            case 28681:
                ancStateCheckBox.setEnabled(true);
                // a zero result toggles the switch, any other result keeps it
                boolean stateChanged = ((((ANCInformation) event.getData()).getResult() == 0) != ancStateCheckBox.isChecked());
                ancStateCheckBox.setChecked(stateChanged);
                // The level area is shown only when the switch ends up checked.
                ancOpenLayout.setVisibility(stateChanged ? View.VISIBLE : View.INVISIBLE);
                Logger.debug(tag, String.format("%s:%d", event.getCode(), ((ANCInformation) event.getData()).getResult()));
                break;
            case 28682:
                try {
                    // Pauses the calling thread for 80 ms before reading the state.
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                state = (((ANCInformation) event.getData()).getResult() != 0);
                ancState = state ? "on" : "off";
                // No break here, so control falls through to 28685, which reads the state again
                // and applies it to the switch and the level area.
                Analytics.onEvent("enter_display", "noise_canceling", ancState);
            case 28685:
                state = (((ANCInformation) event.getData()).getResult() != 0);
                ancStateCheckBox.setChecked(state);
                ancState = state ? "on" : "off";
                Analytics.onEvent("enter_display", "noise_canceling", ancState);
                ancOpenLayout.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
                break;
            case 28683:
                arcSeekBar.setEnabled(true);
                break;
            case 28684:
                // Takes over the device's info; the bar moves only when its index differs, to
                // index * 10, e.g. index 3 sets progress 30.
                ancInfo = (ANCInformation) event.getData();
                int index = ancInfo.getIndex();
                int currentIndex = progressToIndex(arcSeekBar.getProgress());
                if (currentIndex != index) {
                    arcSeekBar.setProgress(index * 10);
                }
                break;
            case 28686:
                Logger.debug(tag, String.format("%s:%d", event.getCode(), ((ANCInformation) event.getData()).getResult()));
                break;
            default:
                break;
        }
    }

    private int progressToIndex(int progress) {
        // Rounds to the nearest tenth, so 46 gives floor(5.1) = 5 and 44 gives 4; anything above
        // 84 maps to 0, so positions 85 to 90 mean level 0.
        return progress > 84 ? 0 : (int) Math.floor(progress * 0.1 + 0.5);
    }
}
