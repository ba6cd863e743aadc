/*
 * Plays calibrated hearing-test tones through a HearingAidEngine and runs a background noise
 * meter. startFitting and updateFitting store the requested frequency, ear and level. They correct
 * the level for the chosen ear's speaker and the stream volume, raise the music volume if needed,
 * send the level to the engine and take transient exclusive audio focus. onVolumeChanged replays
 * the stored request while the engine plays, and stopFitting stops the engine, restores
 * savedVolume and drops focus. setAudiometryData clamps eight ear thresholds for the engine and,
 * given four base thresholds, fills hearingLevels. startNoiseMeter records to a file while a
 * thread polls its amplitude every 200 ms and posts levels to the Handler.
 */
package com.pelvifen.hearingaid.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelvifen.hearingaid.audio.noise.AudioFiles;
import com.pelvifen.hearingaid.audio.noise.NoiseMeter;
import com.pelvifen.hearingaid.audio.noise.NoiseRecorder;
import com.pelvifen.hearingaid.audio.audiometry.VolumeChangeObserver;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AudiometryFitting implements VolumeChangeObserver.VolumeChangeListener {
    private static final String TAG = "Quillsound";
    public AudioManager audioManager = null;
    public Context context = null;
    public HearingAidEngine engine = null;
    // Recording state
    public boolean recordingEnabled = true;
    /**
     * Cleared only by release and never set back, so after release no polling thread stays alive.
     */
    public boolean threadRunning = true;
    public float amplitude = 10000.0f;
    /**
     * Last reading in dB: 20·log10(amplitude) plus calibrationOffset, e.g. amplitude 1000 gives 60
     * before the offset.
     */
    public double noiseDb = 0.0;
    /**
     * Whole dB, because setCalibrationOffset rounds its argument.
     */
    public float calibrationOffset = 0.0F;
    /**
     * Compared with the midpoint of the meter's min and max level at the end of each sampling
     * window; the default is 45.
     */
    public float threshold = 45.0F;
    /**
     * The polling thread turns this into a count of 200 ms polls as value*1000/200, so the default
     * 3 gives 15.
     */
    public int sampleDurationMs = 3;
    /**
     * Counts accepted readings since the last window closed; only the polling thread changes it.
     */
    public int sampleIdx = 0;

    /**
     * Receives one Message per accepted reading; while null, readings are dropped.
     */
    public Handler handler = null;
    /**
     * Volatile so the polling thread sees at once when stopNoiseMeter, release or a newer start
     * replaces it; the thread exits when this no longer refers to it.
     */
    public volatile Thread recordingThread;
    public NoiseRecorder recorder;

    /**
     * Unclamped copy of the last eight accepted values, first four for the left ear and last four
     * for the right, as computeHearingLevels reads them.
     */
    public int audiometryData[] = null;
    /**
     * Four values subtracted from both ears' data at the same index; kept by reference.
     */
    public double baseThresholds[] = null;
    /**
     * Eight entries, zeroed by initAudio, left ear first and right ear second.
     */
    public double hearingLevels[] = null;
    public double spkAdjustLeft[] = null;     /* Speaker correction value of left channel,  500 1k 2k 4k */
    public double spkAdjustRight[] = null;     /* Speaker correction value of right channel,  500 1k 2k 4k */
    /**
     * Indexed by stream volume index 0 to 15; adjustDbSpl adds volumeTable[maxVolume] minus
     * volumeTable[index]. With max 15 and index 10 that adds -15.5 - (-33) = 17.5.
     */
    public double[] volumeTable = {-999,   //0
            -76.5, //1
            -71, //2
            -66, //3
            -61, //4
            -56, //5
            -51, //6
            -46, //7
            -41.5, //8
            -37, //9
            -33, //10
            -29.5, //11
            -26, //12
            -22.5, //13
            -19, //14
            -15.5 //15
    };

    /* Current system volume index */
    public int currVolumeIdx = 1;
    /* The maximum volume */
    public int maxVolume = 15;
    /* Save system volume before start fitting */
    public int savedVolume = 1;
    /* Max SPL limit when use Audiometry to fitting */
    public int maxSplLimit = 90;


    /* Fitting parameter by setFittingTestData */
    public int dbSpl = 0;
    /**
     * Together with dbSpl and rightEar, the last fitting request, replayed by onVolumeChanged.
     */
    public int channel = 0;
    public boolean rightEar = false;

    public VolumeChangeObserver volumeObserver;
    public AudioFocusRequest focusRequest;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Stops requestAudioFocus from asking twice; set by startFitting and updateFitting, cleared
     * only by stopFitting.
     */
    public boolean focusHeld = false;

    /**
     * initAudio sets the engine, audioManager and volumeObserver that every other method uses, so
     * with a null context only the error is logged and nothing is set up.
     */
    public AudiometryFitting(Context context) {
        if (null != context) {
            this.context = context;
            initAudio();
        } else {
            Log.e(TAG, "QuillsoundTestFitting : [QuillsoundTestFitting] parameter error");
        }
    }

    /* <<<<<<<< Private Methods >>>>>>>> */

    /*
     ************************************************************************************************
     * @note : Get parameter from user and compute new dbSPL value depending on system variables.
     ************************************************************************************************
     * @param channel : The channel index
     * @param dbSPL :   Signal dbSPL value
     * @param isRight : True: Right ear, False: Left ear
     * @return : The new dbSPL value depending on system variables
     */
    private double adjustDbSpl(int channel, double dbSPL, boolean isRight) {
        // Starts from the caller's level; correction applies only when both speaker arrays were
        // set with four entries each.
        double sysDBVal = dbSPL;
        int sysVol;
        int sysVolIndex;

        Log.d(TAG, "QuillsoundTestFitting : [adjustSpkDBSPL] : dbSPL = " + dbSPL);
        if ((spkAdjustLeft != null) && (spkAdjustRight != null)
                && (spkAdjustLeft.length == 4) && (spkAdjustRight.length == 4)) {

            // Array slots 0 to 3 match 500, 1000, 2000 and 4000 Hz; any other channel keeps the
            // level. Example: left ear, 1000 Hz, 60 dB with spkAdjustLeft[1] = 5 gives 55.
            if (!isRight) {
                /* Subtract the compensation value when using the Left ear */
                switch (channel) {
                    case 500:
                        sysDBVal = dbSPL - spkAdjustLeft[0];
                        break;
                    case 1000:
                        sysDBVal = dbSPL - spkAdjustLeft[1];
                        break;
                    case 2000:
                        sysDBVal = dbSPL - spkAdjustLeft[2];
                        break;
                    case 4000:
                        sysDBVal = dbSPL - spkAdjustLeft[3];
                        break;
                    default:
                        sysDBVal = dbSPL;
                        break;
                }
            } else {
                /* Subtract the compensation value when using the Right ear */
                switch (channel) {
                    case 500:
                        sysDBVal = dbSPL - spkAdjustRight[0];
                        break;
                    case 1000:
                        sysDBVal = dbSPL - spkAdjustRight[1];
                        break;
                    case 2000:
                        sysDBVal = dbSPL - spkAdjustRight[2];
                        break;
                    case 4000:
                        sysDBVal = dbSPL - spkAdjustRight[3];
                        break;
                    default:
                        sysDBVal = dbSPL;
                        break;
                }
            }
        }

        // The range test reads the corrected sysDBVal: a corrected level above 90 gives exactly
        // 90 and one below 0 gives exactly 0.
        if (sysDBVal > 90.0) {
            sysDBVal = 90.0;
        } else if (sysDBVal < 0.0) {
            sysDBVal = 0.0;
        }

        Log.d(TAG, "QuillsoundTestFitting : [adjustSpkDBSPL] : adjDbSpl = " + sysDBVal);

        /* Get current system volume index. */
        sysVolIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Smallest stream index able to carry the corrected level, e.g. 55 needs index 9.
        sysVol = dbToVolumeIndex(sysDBVal);

        // The stream is only ever raised here, never lowered, so a louder user setting is kept.
        if (sysVolIndex < sysVol) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sysVol, 4);
            sysVolIndex = sysVol;
        }

        // Compensation is skipped when the index is 0 or above maxVolume. Both values are capped
        // at 15 so they stay inside the 16-entry volumeTable. Example: max 15, index 10, level 55
        // returns 55 + 17.5 = 72.5, so the result can exceed the earlier 90 cap.
        if ((sysVolIndex <= maxVolume) && (sysVolIndex > 0)) {

            if (maxVolume > 15) {   /* Some devices set max system volume more than 15. */
                maxVolume = 15;
            }

            if (sysVolIndex > 15) {   /* Some devices set max system volume more than 15. */
                sysVolIndex = 15;
            }

            /* Compensation system volume table.  */
            sysDBVal = sysDBVal + (volumeTable[maxVolume] - volumeTable[sysVolIndex]);
            Log.d(TAG, "QuillsoundTestFitting : [adjustSpkDBSPL] : sysDBVal = " + sysDBVal + "  SysVolIndex = " + sysVolIndex);
        }

        return sysDBVal;
    }

    /*
     ************************************************************************************************
     * @brief : Ensure Meter
     ************************************************************************************************
     */
    private void ensureRecorder() {
        // Created once and reused by every later startNoiseMeter.
        if (recorder == null) {
            recorder = new NoiseRecorder();
        }
    }

    /*
     ************************************************************************************************
     * @brief : Start Recording
     ************************************************************************************************
     * @param recordedFile : Input recorded file
     */
    private void startRecording(File recordedFile) {
        // A start failure, including a missing record permission, is logged and swallowed; the
        // polling thread starts only if the recorder reports it is recording.
        try {
            recorder.start(recordedFile);
            if (recorder.isRecording()) {
                startRecordingThread();
            } else {
                Log.e(TAG, "QuillsoundTestFitting : [startRecording] Unable to start recording");
            }
        } catch (Exception e) {
            Log.e(TAG, "QuillsoundTestFitting : [startRecording] Recorder is busy or permission to record is prohibited");
            e.printStackTrace();
        }
    }

    /*
     ************************************************************************************************
     * @brief : Start Recording thread
     ************************************************************************************************
     */
    private void startRecordingThread() {
        // Polls once per 200 ms until threadRunning turns false or recordingThread no longer
        // refers to this thread; only release() clears threadRunning and nothing sets it back,
        // so a thread started here after release exits at once.
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A second startRecordingThread replaces recordingThread, so the older thread
                // fails this test and ends after its sleep.
                while (threadRunning && recordingThread == Thread.currentThread()) {
                    try {
                        if (recordingEnabled) {
                            amplitude = recorder.readAmplitude();
                            // Only amplitudes strictly between 0 and 1000000 count; the later
                            // noiseDb > 0 test also drops amplitudes of 1 or less.
                            if (amplitude > 0 && amplitude < 1000000) {
                                noiseDb = 20 * Math.log10(amplitude);
                                if (noiseDb > 0) {
                                    noiseDb += calibrationOffset;   // with LEVEL CALIBRATION SETTING

                                    NoiseMeter.updateLevel(noiseDb);

                                    // Message.obtain gives what 0, so only the message that closes
                                    // a window can carry 1.
                                    Message message = Message.obtain();
                                    message.obj = Math.round(NoiseMeter.level);

                                    // With sampleDurationMs 3 the first 15 accepted readings only
                                    // count up, and the 16th closes the window. Rejected readings
                                    // are not counted, so a window can last longer than its
                                    // nominal time. A duration of 0 closes a window on every
                                    // reading.
                                    if (sampleIdx < (sampleDurationMs * 1000 / 200)) {
                                        sampleIdx++;
                                    } else {
                                        // Example: min 40 and max 60 give 50, above the default
                                        // threshold 45, so what is 1.
                                        double avgLevel = (NoiseMeter.minLevel + NoiseMeter.maxLevel) / 2.0;
                                        if (avgLevel > threshold) {
                                            message.what = 1;
                                        } else {
                                            message.what = 0;
                                        }
                                        // Min and max restart at 0 and 100 for the next window.
                                        NoiseMeter.maxLevel = 0;
                                        NoiseMeter.minLevel = 100;
                                        sampleIdx = 0;
                                    }
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                        }
                        // The thread sleeps even while recordingEnabled is false, so it idles
                        // instead of exiting.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // After an interrupt the loop keeps idling with readings off until
                        // stopNoiseMeter or release ends it.
                        recordingEnabled = false;
                    }
                }
            }
        });
        recordingThread.start();
    }

    /*
     ************************************************************************************************
     * @brief : Compute hearing level
     ************************************************************************************************
     */
    private void computeHearingLevels() {
        /* Compute left hearing levels */
        for (int idx = 0; idx < 4; idx++) {
            // Left ear: measured value minus the base threshold at the same frequency, floored at
            // 0; 50 against 20 gives 30.
            hearingLevels[idx] = audiometryData[idx] - baseThresholds[idx];
            if (hearingLevels[idx] < 0) {
                hearingLevels[idx] = 0.0;
            }
        }

        /* Compute right hearing levels */
        for (int idx = 0; idx < 4; idx++) {
            // Right ear uses the same four base thresholds as the left ear.
            hearingLevels[idx + 4] = audiometryData[idx + 4] - baseThresholds[idx];
            if (hearingLevels[idx + 4] < 0) {
                hearingLevels[idx + 4] = 0.0;
            }
        }
    }

    /*
     ************************************************************************************************
     * @brief : Convert dB SPL to system volume index.
     ************************************************************************************************
     */
    private int dbToVolumeIndex(double dbSPL){
        int currentVolumeIndex;

        // Steps of 5 dB from 55 to 85 map to indices 9 to 15; 40 to 54 give 8 and anything lower
        // gives 7, so the result is never below 7. Example: 62 gives 10.
        if (dbSPL >= 85) {
            currentVolumeIndex = 15;
        } else if (dbSPL >= 80) {
            currentVolumeIndex = 14;
        } else if (dbSPL >= 75) {
            currentVolumeIndex = 13;
        } else if (dbSPL >= 70) {
            currentVolumeIndex = 12;
        } else if (dbSPL >= 65) {
            currentVolumeIndex = 11;
        } else if (dbSPL >= 60) {
            currentVolumeIndex = 10;
        } else if (dbSPL >= 55) {
            currentVolumeIndex = 9;
        } else if (dbSPL >= 40) {
            currentVolumeIndex = 8;
        } else if (dbSPL >= 30) {
            currentVolumeIndex = 7;
        } else {
            currentVolumeIndex = 7;
        }

        return currentVolumeIndex;
    }

    /*
     ************************************************************************************************
     * @brief : Get string of double array.
     ************************************************************************************************
     */
    private String formatDoubles(double[] volumes) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (double element : volumes) {
            // String.format uses the default locale, so the decimal separator follows the device.
            sb.append(String.format("%.2f",element));
            sb.append(", ");
        }
        // Removes the trailing ", "; callers pass only arrays already checked to hold 12 or 16
        // values.
        sb.delete(sb.length() - 2, sb.length());
        sb.append("]");
        return sb.toString();
    }

    /*
     ************************************************************************************************
     * @brief : Get string of int array.
     ************************************************************************************************
     */
    private String formatInts(int[] volumes) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int element : volumes) {
            sb.append(element);
            sb.append(", ");
        }
        sb.delete(sb.length() - 2, sb.length());
        sb.append("]");
        return sb.toString();
    }

    /*
     ************************************************************************************************
     * @brief : Copy int array.
     ************************************************************************************************
     */
    private int[] copyInts(int[] values) {
        // A separate array, so later changes to the caller's array do not reach stored data.
        int[] copiedValues = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            copiedValues[i] = values[i];
        }
        return copiedValues;
    }

    /* <<<<<<<< Public Methods >>>>>>>> */

    public void setCalibrationOffset(double value) {
        // Rounds half up to a whole dB: 2.5 becomes 3 and -2.5 becomes -2.
        calibrationOffset = (float) Math.round(value);
    }

    public void setThreshold(float value) {
        threshold = value;
    }

    /**
     * Writes src[0..characterLen) into dst starting at index*characterLen, so index 0 fills the
     * first block and 1 the second. Out-of-range writes are logged, and bytes copied before the
     * failure stay.
     */
    public void copyBytes(int index, int characterLen, byte[] src, byte[] dst) {
        try {
            for (int i = 0; i < characterLen; i++) {
                dst[index * characterLen + i] = src[i];
            }
        } catch (Exception e) {
            Log.e(TAG, "QuillsoundTestFitting : [copyCharArray] parameter error");
            e.printStackTrace();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setBaseThresholds(double[] baseThresholds) {
        // Must be set, with four values, before setAudiometryData for hearing levels to be
        // computed.
        this.baseThresholds = baseThresholds;
    }

    /*
     ************************************************************************************************
     * @note : Get WDRC configuration bytes.
     ************************************************************************************************
     * @param channelCount : The number of channels.
     * @return : The byte array of WDRC configuration.
     */
    public byte[] getWdrcConfigBytes(int channelCount) {
        // Each ear's block is 1084 bytes; the result is 2168 bytes, left block first.
        int config_bytes_arrLen = 1084;
        byte[] wdrcConfigBytes = new byte[config_bytes_arrLen * 2];
        byte[] lwdrcConfigBytes = new byte[config_bytes_arrLen];

        lwdrcConfigBytes = engine.getWdrcConfig(lwdrcConfigBytes, channelCount, false);

        // The left bytes are copied out before the same buffer is handed back to the engine for
        // the right ear, so that call cannot change the left half.
        copyBytes(0, config_bytes_arrLen, lwdrcConfigBytes, wdrcConfigBytes);

        /* The left buffer is reused for the right channel */
        byte[] rwdrcConfigBytes = engine.getWdrcConfig(lwdrcConfigBytes, channelCount, true);

        copyBytes(1, config_bytes_arrLen, rwdrcConfigBytes, wdrcConfigBytes);

        return wdrcConfigBytes;
    }

    /*
     ************************************************************************************************
     * @note : Set speaker MPO value.
     ************************************************************************************************
     * @param spkMPOL : Left channel MPO value
     * @param spkMPOR : Right channel MPO value
     */
    public void setSpkMpo(double[] spkMPOL, double[] spkMPOR) {
        // Both arrays need exactly 12 values, or nothing reaches the engine.
        if ((spkMPOL != null) && (spkMPOR != null)
                && (spkMPOL.length == 12) && (spkMPOR.length == 12)) {
            Log.d(TAG, "QuillsoundTestFitting : [setSpkMPO] \r\n \t\t spkMPOL = " + formatDoubles(spkMPOL) + " \r\n \t\t spkMPOR = " + formatDoubles(spkMPOR));

            engine.setSpkMpo(spkMPOL, spkMPOR);
        } else {
            Log.e(TAG, "QuillsoundTestFitting : [setSpkMPO] parameter error");
        }
    }

    /*
     ************************************************************************************************
     * @note : Set microphone MPI value.
     ************************************************************************************************
     * @param micMPIL : Left channel MPI value of microphones
     * @param micMPIR : Right channel MPI value of microphones
     */
    public void setMicMPI(double[] micMPIL, double[] micMPIR) {
        // Both need 16 values; the engine gets them in two calls, left then right.
        if ((micMPIL != null) && (micMPIR != null)
                && (micMPIL.length == 16) && (micMPIR.length == 16)) {
            Log.d(TAG, "QuillsoundTestFitting : [setMicMPI] \r\n \t\t micMPIL = " + formatDoubles(micMPIL) + " \r\n \t\t micMPIR = " + formatDoubles(micMPIR));

            engine.setMicMPI(micMPIL, false);
            engine.setMicMPI(micMPIR, true);
        } else {
            Log.e(TAG, "QuillsoundTestFitting : [setMicMPI] parameter error");
        }
    }

    /*
     ************************************************************************************************
     * @note : Set speaker adjust value.
     ************************************************************************************************
     * @param spkAdjustL : Left channel correction values of speakers
     * @param spkAdjustR : Right channel correction values of speakers
     */
    public void setSpkAdjust(double[] spkAdjustL, double[] spkAdjustR) {
        // Invalid input keeps the previous arrays; valid arrays are stored by reference.
        if ((spkAdjustL != null) && (spkAdjustR != null)
                && (spkAdjustL.length == 4) && (spkAdjustR.length == 4)) {
            spkAdjustLeft = spkAdjustL;
            spkAdjustRight = spkAdjustR;
        } else {
            Log.e(TAG, "QuillsoundTestFitting : [setSpkAdjust] parameter error");
        }
    }

    /*
     ************************************************************************************************
     * @note : Set audiometry data.
     ************************************************************************************************
     * @param audiometryData : Audiometry data of left and right ear
     */
    public void setAudiometryData(int [] audiometryData) {
        String errorInfo = null;
        // A null array throws NullPointerException here; any length other than 8 only logs.
        if (audiometryData.length == 8) {
            // The unclamped copy feeds computeHearingLevels, while a clamped copy goes to the
            // engine.
            this.audiometryData = copyInts(audiometryData);
            int[] adjAudiometryData = copyInts(audiometryData);

            Log.d(TAG, "QuillsoundTestFitting : [setAudiometryData] audiometryData = " + formatInts(adjAudiometryData));

            /* To avoid the problem that the adjusted audiometry data is higher than 'maxSPL' or lower than 0,
             * it should be adjusted once.
             */
            for (int idx = 0; idx < 8; idx++) {
                // With maxSplLimit 90, 95 becomes 90 and -5 becomes 0.
                if (adjAudiometryData[idx] > maxSplLimit) {
                    adjAudiometryData[idx] = maxSplLimit;
                } else if (adjAudiometryData[idx] < 0) {
                    adjAudiometryData[idx] = 0;
                }
            }

            engine.setAudiometryData(adjAudiometryData);

            Log.d(TAG, "QuillsoundTestFitting : [setAudiometryData] adjAudiometryData = " + formatInts(adjAudiometryData));
            // Without four base thresholds the previous hearingLevels stay as they were.
            if ((baseThresholds != null) && (baseThresholds.length == 4)){
                computeHearingLevels();
            } else {
                errorInfo = "QuillsoundTestFitting : [spl2hl] parameter error";
            }
        } else {
            errorInfo = "QuillsoundTestFitting : [setAudiometryData] parameter error";
        }

        if (errorInfo != null) {
            Log.e(TAG, errorInfo);
        }
    }

    /*
     ************************************************************************************************
     * @note : Set sample duration.
     ************************************************************************************************
     * @param duration : New sample duration
     */

    public void setSampleDurationMs(int duration) {
        // The polling thread reads this on every poll, so a change applies at the next window
        // check.
        sampleDurationMs = duration;
    }

    /*
     ************************************************************************************************
     * @note : Check whether audio is playing.
     ************************************************************************************************
     */

    public boolean isAudioPlaying() {
        return engine.isPlaying();
    }

    /*
     ************************************************************************************************
     * @note : Start testing building audio link.
     ************************************************************************************************
     * @param channel : The channel index
     * @param dbSPL  :  Signal dbSPL value
     * @param isRight : True: Right ear, False: Left ear
     * @return : JSON object with "code" 0 and "message" "success".
     */
    public JSONObject startFitting(int channel, boolean isRight, int dbSPL) {
        JSONObject json = new JSONObject();

        // Taken before adjustDbSpl may raise the stream, so stopFitting can restore the pre-test
        // volume. A second startFitting without stopFitting saves the raised volume instead.
        savedVolume = volumeObserver.getCurrentVolume();
        this.dbSpl = dbSPL;
        this.channel = channel;
        rightEar = isRight;

        /* Compensation speaker system table value */
        double adjDbSpl = adjustDbSpl(channel, dbSPL, isRight);

        // Ear is passed as 1 for right and 0 for left, with a zero offset.
        engine.setSplLevelWithOffset(channel, isRight ? 1 : 0, adjDbSpl, 0.0F);

        // requestAudioFocus returns at once when focusHeld is set, so repeated calls do not stack
        // requests.
        requestAudioFocus();
        focusHeld = true;
        volumeObserver.register(this);

        // The reply always carries code 0 once the level has been sent.
        try {
            json.put("code", 0);
            json.put("message", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /*
     ************************************************************************************************
     * @note : Update fitting to apply to device volume change.
     ************************************************************************************************
     * @param channel : current frequency, includes: 500,1000,2000,4000
     * @param isRight : true: right ear, false: left ear
     * @param dbSPL : Signal dbSPL value
     * @return : Always true.
     */
    public boolean updateFitting(int channel, boolean isRight, int dbSPL) {
        // After stopFitting cleared focusHeld, the volume listener is registered again.
        if (!focusHeld) {
            volumeObserver.register(this);
        }

        /* Compensation speaker system table value */
        double adjDbSpl = adjustDbSpl(channel, dbSPL, isRight);

        // Unlike startFitting, this call neither saves the stream volume nor passes an offset.
        engine.setSplLevel(channel, isRight ? 1 : 0, adjDbSpl);

        requestAudioFocus();
        focusHeld = true;

        this.dbSpl = dbSPL;
        this.channel = channel;
        rightEar = isRight;

        return true;
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Replays the last request only when the index really changed and a tone plays. Because
        // adjustDbSpl raises the stream back to the index the level needs, turning the volume
        // below that index during a tone is undone.
        if (volume != currVolumeIdx) {
            if (isAudioPlaying()) {
                updateFitting(channel, rightEar, dbSpl);
            }
        }
        // Updated even when no tone plays, so the next comparison uses the latest index.
        currVolumeIdx = volume;
    }

    /*
     ************************************************************************************************
     * @note : Stop building audio link.
     ************************************************************************************************
     * @return : Always true.
     */
    public boolean stopFitting() {
        // Steps run in order: stop the tone, restore savedVolume without sound or vibration, give
        // up focus, and clear focusHeld so the next update re-registers and re-requests.
        engine.stop();

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        abandonAudioFocus();
        focusHeld = false;

        try {
            // Blocks the calling thread for 200 ms before returning.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    /*
     ************************************************************************************************
     * @note : Get hearing levels.
     ************************************************************************************************
     * @return : Hearing levels
     */
    public double[] getHearingLevels(){
        return hearingLevels;
    }


    /*
     ************************************************************************************************
     * @note : Check whether user has hearing loss by audiometry data.
     ************************************************************************************************
     * @return : True: Exist hearing loss, False: No hearing loss
     */
    public boolean hasHearingLoss(){
        // Before any audiometry the array holds initAudio's zeros, so the answer is false.
        if (hearingLevels == null){
            return false;
        } else {
            for(double value:hearingLevels){
                // Strictly above 20: a level of 25 counts, exactly 20 does not.
                if (value > 20.0){
                    return true;
                }
            }
            return false;
        }
    }

    /*
     ************************************************************************************************
     * @note : Start noise meter recording.
     ************************************************************************************************
     */
    public void startNoiseMeter() {
        ensureRecorder();

        // recordingEnabled is set below even when file creation or start fails, but with no thread
        // nothing is read.
        File recordedFile = AudioFiles.createFile("sm_temp_audio.amr");
        if (recordedFile != null) {
            startRecording(recordedFile);
        } else {
            Log.e(TAG, "QuillsoundTestFitting : [startNoiseMeter] Can not create file {sm_temp_audio.amr}");
        }
        recordingEnabled = true;
    }

    /*
     ************************************************************************************************
     * @note : Stop noise meter.
     ************************************************************************************************
     */
    public void stopNoiseMeter() {
        // Does nothing if the meter was never started.
        if (recorder != null) {
            // Clearing recordingThread ends the polling thread after its current sleep.
            recordingEnabled = false;
            recorder.stopRecording();
            recordingThread = null;
        }
    }

    /*
     ************************************************************************************************
     * @note : Init audio environment.
     ************************************************************************************************
     */
    @TargetApi(23)
    public void initAudio() {
        // The engine comes from Lyraudio.getInstance().
        engine = Lyraudio.getInstance();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        /* Get system maximum volume. */
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        volumeObserver = new VolumeChangeObserver(context);
        // Registered as soon as setup runs, so volume changes are tracked before any fitting.
        volumeObserver.register(this);

        // savedVolume and currVolumeIdx both start at the current stream volume.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currVolumeIdx = savedVolume;

        hearingLevels = new double[8];
    }

    public void requestAudioFocus() {
        if (focusHeld) {
            return;
        }

        // A new listener per request. Full loss and duckable transient loss stop the tone and
        // meter, wait 200 ms and restore savedVolume; other focus changes return with no action.
        // The listener leaves focusHeld unchanged, so no new request is made until stopFitting
        // clears it.
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.d(TAG, "QuillsoundTestFitting : [OnAudioFocusChangeListener] : focusChange = " + focusChange + " currVolumeIdx = " + currVolumeIdx);
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (engine.isPlaying()) {
                            engine.stop();
                        }
                        stopNoiseMeter();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (engine.isPlaying()) {
                            engine.stop();
                        }
                        stopNoiseMeter();
                        break;
                    default:
                        return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        };

        // On API 26 and later focus goes through an AudioFocusRequest; older versions use the
        // listener-based call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            // Exclusive transient focus with no delayed grant; setWillPauseWhenDucked(false) hands
            // ducking to the system.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                    .setAcceptsDelayedFocusGain(false)
                    .setWillPauseWhenDucked(false)
                    .setAudioAttributes(attributes)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        }
    }

    public void abandonAudioFocus() {
        // Gives up whichever handle was last created; both stay stored afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            if (focusListener != null) {
                audioManager.abandonAudioFocus(focusListener);
            }
        }
    }

    public void release() {
        // Does not stop the tone or restore volume, so call stopFitting first when a tone may be
        // playing.
        volumeObserver.unregister();

        // Clearing threadRunning also keeps any later startNoiseMeter thread from running.
        if (recordingThread != null) {
            threadRunning = false;
            recordingThread = null;
        }

        if (recorder != null) {
            recorder.stopRecording();
        }
    }
}
