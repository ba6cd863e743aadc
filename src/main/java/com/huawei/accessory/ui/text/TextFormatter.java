package com.huawei.accessory.ui.text;

import android.content.Context;

import com.huawei.accessory.R;
import com.huawei.accessory.ui.device.info.DeviceUiInfo;

/**
 * Product-specific texts and looks of the pages, for one product id.
 */
public class TextFormatter extends DeviceUiInfo {
    private TextFormatter(String productId, Context context) {
        super(productId, context);
    }

    public static TextFormatter create(String productId, Context context) {
        return new TextFormatter(productId, context);
    }

    public static TextFormatter getInstance(String productId, Context context) {
        return new TextFormatter(productId, context);
    }

    public static TextFormatter of(String productId, Context context) {
        return new TextFormatter(productId, context);
    }

    public static DeviceUiInfo getDeviceUiInfo(String productId, Context context) {
        return new TextFormatter(productId, context);
    }

    /**
     * The line under the new-version dialog's message: keep the headset connected and charged
     * during the update, followed by the given text if any.
     */
    public String format(String extra) {
        String tip = context.getString(R.string.accessory_newversion_dialog_tip);
        return android.text.TextUtils.isEmpty(extra) ? tip : tip + " " + extra;
    }

    /**
     * The low battery message of an update, with a %s for the battery threshold.
     *
     * @param deviceSn the headset's serial
     * @param threshold the battery level the headset needs, in percent
     */
    public String formatBatteryTip(String deviceSn, int threshold) {
        return context.getString(R.string.accessory_audio_ota_low_battery);
    }
}
