/*
 * Maps pinch touch function codes 0, 1, 2 and 255 to Chinese labels for the base touch-settings
 * holder; any other code returns the unknown label.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class PinchFunction extends TouchSettingsBaseFunction {
    public static final int FACE_TO_FACE_TRANSLATION = 0;
    public static final int VOICE_MEMO = 1;
    public static final int PAIR = 2;
    /**
     * Equals the inherited NO_FUNCTION value, so both names select the same no-function label.
     */
    public static final int NONE = 255;

    @Override
    public String getFunctionString(int value) {
        String label;
        switch (value) {
            case FACE_TO_FACE_TRANSLATION:
                label = "面对面翻译";
                break;
            case VOICE_MEMO:
                label = "语音备忘录";
                break;
            case PAIR:
                label = "配对";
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
