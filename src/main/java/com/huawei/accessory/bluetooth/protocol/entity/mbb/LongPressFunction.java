/*
 * Maps long-press touch function codes to Chinese labels for the base touch-settings holder, and
 * converts the whole option list into labels. Codes 0 to 9, 11 and 15 are named here, and 0xff
 * from the base class means no function; every other value maps to the unknown label.
 * getStringList reads the inherited list bytes and passes each one through getFunctionString, so
 * the labels come back in list order.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class LongPressFunction extends TouchSettingsBaseFunction {
    public static final int VOICE_ASSISTANT = 0;
    public static final int PLAY_STOP = 1;
    public static final int NEXT = 2;
    public static final int REDUCE_NOISE_OPEN_CLOSE = 3;
    public static final int PLAY_NEXT = 4;
    public static final int REDUCE_NOISE_CLOSE_OPEN_AND_SURROUNDINGS = 5;
    public static final int REDUCE_NOISE_OPEN_AND_SURROUNDINGS = 6;
    public static final int PREVIOUS = 7;
    public static final int PLAY_PREVIOUS = 8;
    public static final int REDUCE_NOISE_CLOSE_AND_SURROUNDINGS = 9;
    public static final int REJECT_CALL = 11;
    public static final int HOLD_PRESS_DORA = 15;

    @Override
    protected String getFunctionString(int value) {
        String label;
        // Codes 10, 12 to 14 and 16 to 254 have no case here and fall to the default unknown
        // label, as does the unset -1 of left and right.
        switch (value) {
            case VOICE_ASSISTANT:
                label = "语音助手";
                break;
            case PLAY_STOP:
                label = "播放/暂停";
                break;
            case NEXT:
                label = "下一首";
                break;
            case REDUCE_NOISE_OPEN_CLOSE:
                label = "主动降噪开、关";
                break;
            case PLAY_NEXT:
                label = "播放/下一首";
                break;
            case REDUCE_NOISE_CLOSE_OPEN_AND_SURROUNDINGS:
                label = "主动降噪开、关、环境音";
                break;
            case REDUCE_NOISE_OPEN_AND_SURROUNDINGS:
                label = "主动降噪开、环境音";
                break;
            case PREVIOUS:
                label = "上一首";
                break;
            case PLAY_PREVIOUS:
                label = "播放/上一首";
                break;
            case REDUCE_NOISE_CLOSE_AND_SURROUNDINGS:
                label = "主动降噪关、环境音";
                break;
            case REJECT_CALL:
                label = "拒接电话";
                break;
            case NO_FUNCTION:
                label = "无功能";
                break;
            case HOLD_PRESS_DORA:
                label = "短音频";
                break;
            default:
                label = "未知";
                break;
        }
        return label;
    }

    public String[] getStringList() {
        // A null or empty list yields a new empty array, so the result is never null.
        if (list == null || list.length == 0) {
            return new String[]{};
        }

        String[] result = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 becomes 255
            // and matches NO_FUNCTION instead of the default.
            result[i] = getFunctionString(list[i] & 0xff);
        }
        return result;
    }
}
