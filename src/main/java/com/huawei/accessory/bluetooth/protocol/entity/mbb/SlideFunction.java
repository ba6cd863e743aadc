/*
 * Maps slide touch function codes to Chinese labels for the base touch-settings holder: 0 for
 * volume, 1 for previous or next track, 255 for none, and anything else unknown.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class SlideFunction extends TouchSettingsBaseFunction {
    public static final int VOLUME_CONTROL = 0;
    public static final int PREVIOUS_OR_NEXT = 1;
    /**
     * Same value as the inherited NO_FUNCTION.
     */
    public static final int NONE = 255;

    @Override
    public String getFunctionString(int value) {
        String label;
        switch (value) {
            case VOLUME_CONTROL:
                label = "音量调节";
                break;
            case PREVIOUS_OR_NEXT:
                label = "上一首/下一首";
                break;
            case NONE:
                label = "无功能";
                break;
            default:
                label = "未知";
                break;
        }
        return label;
    }

}
