package com.huawei.commonutils.phone;

import android.content.Context;
import android.media.AudioManager;

/**
 * Tells whether the phone is in a call: the audio system is in call or communication mode
 * (telephony or VoIP), which needs no phone permission.
 */
public class PhoneStateUtils {
    private static volatile PhoneStateUtils instance;

    private final AudioManager audioManager;

    private PhoneStateUtils(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static PhoneStateUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneStateUtils.class) {
                if (instance == null) {
                    instance = new PhoneStateUtils(context);
                }
            }
        }
        return instance;
    }

    public boolean isInCall() {
        if (audioManager == null) {
            return false;
        }
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
