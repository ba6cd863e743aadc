package com.huawei.productfeature.hearing.base.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.hearing.base.data.HearingDataManager;
import com.pelvifen.hearingaid.audio.AudiometryFitting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The hearing test's audio side: plays the test tones through AudiometryFitting, keeps the last
 * level played per ear and frequency (the level the search ends on is the user's threshold), turns
 * those levels into hearing levels and the effect bytes the earbuds take, and runs the ambient
 * noise check.
 */
public class HearingEngine {
    private static final String TAG = "HearingEngine";

    private static final int[] FREQUENCIES = {500, 1000, 2000, 4000};

    private static volatile HearingEngine instance;

    private AudiometryFitting fitting;

    /**
     * Left ear 500, 1000, 2000, 4000 Hz in slots 0 to 3, right ear in 4 to 7, in dB.
     */
    private final int[] audiometryData = new int[8];

    private byte[] effectData;

    private NoiseDetectionListener noiseDetectionListener;

    private boolean isCheckingEnvironment = false;

    private boolean isNoiseMeterRunning = false;

    /**
     * Turns the fitting's noise messages into levels for the listener: what 1 is a window above
     * the threshold, otherwise the rounded reading in obj is compared with the threshold.
     */
    private final Handler noiseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            NoiseDetectionListener listener = noiseDetectionListener;
            if (listener == null || fitting == null || !isCheckingEnvironment) {
                return;
            }
            int level;
            if (msg.what == 1) {
                level = 2;
            } else if (msg.obj instanceof Number && ((Number) msg.obj).doubleValue() > fitting.threshold) {
                level = 1;
            } else {
                level = 0;
            }
            listener.onNoiseDetected(level);
        }
    };

    private HearingEngine() {
    }

    public static HearingEngine getInstance() {
        if (instance == null) {
            synchronized (HearingEngine.class) {
                if (instance == null) {
                    instance = new HearingEngine();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return DeviceInfoManager.getInstance().getAppContext();
    }

    /**
     * Creates the fitting on first use and hands it the calibration of the earbud model that
     * HearingDataManager has loaded, if any.
     */
    private synchronized AudiometryFitting getFitting() {
        if (fitting == null) {
            fitting = new AudiometryFitting(getContext());
            applyModelData(fitting);
        }
        return fitting;
    }

    private void applyModelData(AudiometryFitting target) {
        JSONObject model = HearingDataManager.getInstance().getModelData();
        if (model == null) {
            LogUtils.logDebug(TAG, "no model data, fitting runs uncalibrated");
            return;
        }
        target.setSpkMpo(toDoubles(model.optJSONArray("spkMpoLeft")), toDoubles(model.optJSONArray("spkMpoRight")));
        target.setMicMPI(toDoubles(model.optJSONArray("micMpiLeft")), toDoubles(model.optJSONArray("micMpiRight")));
        target.setSpkAdjust(toDoubles(model.optJSONArray("spkAdjustLeft")), toDoubles(model.optJSONArray("spkAdjustRight")));
        double[] base = toDoubles(model.optJSONArray("baseThresholds"));
        if (base != null) {
            target.setBaseThresholds(base);
        }
        if (model.has("noiseThreshold")) {
            target.setThreshold((float) model.optDouble("noiseThreshold"));
        }
    }

    private static double[] toDoubles(JSONArray array) {
        if (array == null) {
            return null;
        }
        double[] values = new double[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optDouble(i);
        }
        return values;
    }

    private static int slot(int freq, boolean isRight) {
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (FREQUENCIES[i] == freq) {
                return isRight ? i + 4 : i;
            }
        }
        return -1;
    }

    /**
     * Plays the tone and records its level as the current answer for that ear and frequency.
     */
    public void playTestTone(int dbVal, int freq, boolean isRight) {
        int index = slot(freq, isRight);
        if (index >= 0) {
            audiometryData[index] = dbVal;
        }
        AudiometryFitting current = getFitting();
        if (current.isAudioPlaying()) {
            current.updateFitting(freq, isRight, dbVal);
        } else {
            current.startFitting(freq, isRight, dbVal);
        }
    }

    public void stopTestTone() {
        if (fitting != null && fitting.isAudioPlaying()) {
            fitting.stopFitting();
        }
    }

    private void applyAudiometry(int[] data) {
        getFitting().setAudiometryData(data);
    }

    /**
     * Hearing levels of the recorded answers: left 0 to 3, right 4 to 7.
     */
    public double[] getPelvifenData() {
        applyAudiometry(audiometryData);
        double[] levels = getFitting().getHearingLevels();
        return levels == null ? new double[8] : Arrays.copyOf(levels, levels.length);
    }

    public Boolean getHearingLoss() {
        applyAudiometry(audiometryData);
        return getFitting().hasHearingLoss();
    }

    /**
     * The standard effect: the model's base thresholds on both ears (no hearing loss). The
     * recorded answers are put back afterwards.
     */
    public void prepareDefaultEffect() {
        int[] standard = new int[8];
        JSONObject model = HearingDataManager.getInstance().getModelData();
        double[] base = model == null ? null : toDoubles(model.optJSONArray("baseThresholds"));
        if (base != null && base.length == 4) {
            for (int i = 0; i < 4; i++) {
                standard[i] = (int) Math.round(base[i]);
                standard[i + 4] = standard[i];
            }
        }
        applyAudiometry(standard);
        effectData = getFitting().getWdrcConfigBytes(getChannelCount());
        applyAudiometry(audiometryData);
    }

    /**
     * The custom effect computed from the recorded answers.
     */
    public void prepareCustomEffect() {
        LogUtils.logDebug(TAG, "prepareCustomEffect audiometry=" + Arrays.toString(audiometryData));
        applyAudiometry(audiometryData);
        effectData = getFitting().getWdrcConfigBytes(getChannelCount());
    }

    /**
     * One WDRC channel per microphone MPI entry of the model; 16 without model data.
     */
    private int getChannelCount() {
        JSONObject model = HearingDataManager.getInstance().getModelData();
        JSONArray micMpi = model == null ? null : model.optJSONArray("micMpiLeft");
        return micMpi == null ? 16 : micMpi.length();
    }

    public byte[] getEffectData() {
        return effectData;
    }

    public void setNoiseDetectionListener(NoiseDetectionListener listener) {
        this.noiseDetectionListener = listener;
    }

    /**
     * Starts measuring the ambient noise; verdicts go to the NoiseDetectionListener. Without the
     * microphone permission nothing is measured.
     *
     * @param isCalibrate whether calibrationOffset is applied to the readings
     * @param calibrationOffset dB added to every reading
     */
    public void checkEnvironment(boolean isCalibrate, double calibrationOffset) {
        AudiometryFitting current = getFitting();
        if (isCalibrate) {
            current.setCalibrationOffset(calibrationOffset);
        }
        current.setHandler(noiseHandler);
        isCheckingEnvironment = true;
        startNoise();
    }

    public void stopCheckEnvironment() {
        isCheckingEnvironment = false;
        pauseNoise();
        noiseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Resumes the noise meter while an environment check is on.
     */
    public void startNoise() {
        if (!isCheckingEnvironment || isNoiseMeterRunning) {
            return;
        }
        Context context = getContext();
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtils.logError(TAG, "no RECORD_AUDIO permission, noise not measured");
            return;
        }
        getFitting().startNoiseMeter();
        isNoiseMeterRunning = true;
    }

    public void pauseNoise() {
        if (fitting != null && isNoiseMeterRunning) {
            fitting.stopNoiseMeter();
        }
        isNoiseMeterRunning = false;
    }

    /**
     * Stops tone and noise meter and drops the fitting (its polling threads end); the recorded
     * answers are cleared for the next test.
     */
    public synchronized void release() {
        stopTestTone();
        stopCheckEnvironment();
        if (fitting != null) {
            fitting.release();
            fitting = null;
        }
        noiseDetectionListener = null;
        Arrays.fill(audiometryData, 0);
    }
}
