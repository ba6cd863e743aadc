package com.huawei.accessory.ui.device.info;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.utils.CountryUtil;

import java.util.Map;

/**
 * What the firmware update screens show for one product: its picture, whether it has the
 * automatic update setting, and the texts of the update's messages (an error's text comes from the
 * version's notify file when it has one for the code).
 */
public class DeviceUiInfo {
    /**
     * How long a headset that left during an install has to come back before the update counts
     * as failed.
     */
    private static final long RETRY_INTERVAL_MS = 60 * 1000L;

    protected final String productId;

    protected final Context context;

    public DeviceUiInfo(String productId, Context context) {
        this.productId = productId;
        this.context = context;
    }

    public int getImageResId() {
        return R.drawable.ic_ota_device;
    }

    /**
     * The automatic update setting is offered for the products the app knows.
     */
    public boolean supportsSettings() {
        return !TextUtils.isEmpty(CountryUtil.getDeviceName(productId));
    }

    public boolean isAutoUpdateSupported() {
        return supportsSettings();
    }

    public long getRetryIntervalMs() {
        return RETRY_INTERVAL_MS;
    }

    /**
     * The notify file's text for the error code, else the general failure text with the code.
     */
    public String getErrorMessage(String errorCode) {
        Map<String, String> notifyTexts = DeviceInfoManager.getInstance().getCustomProperties();
        if (notifyTexts != null && !TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(notifyTexts.get(errorCode))) {
            return notifyTexts.get(errorCode);
        }
        return context.getString(R.string.accessory_audio_ota_update_failed, errorCode);
    }

    public String getUpdateMessage() {
        return context.getString(R.string.accessory_audio_ota_cannot_cancel);
    }

    public String getCancelMessage() {
        return context.getString(R.string.accessory_audio_ota_cancel_confirm);
    }

    public String getBatteryWarning(String percent) {
        return context.getString(R.string.accessory_audio_ota_battery_warning, percent);
    }

    /**
     * The text after a successful install; with a restart time reported the headset restarts
     * first.
     */
    public String getSuccessMessage(boolean hasRestartTime) {
        return context.getString(hasRestartTime ? R.string.accessory_audio_ota_success_restart
            : R.string.accessory_audio_ota_success_message);
    }
}
