/*
 * Maps triple-click touch function codes 0 to 4 and the inherited 0xff no-function code to Chinese
 * labels. Every other value, including the unset -1 of left and right, returns the unknown label.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class TripleClickFunction extends TouchSettingsBaseFunction {
    public static final int VOICE_ASSISTANT = 0;
    public static final int PLAY_STOP = 1;
    public static final int NEXT = 2;
    public static final int REDUCE_NOISE_OPEN_CLOSE = 3;
    public static final int PLAY_NEXT = 4;

    @Override
    protected String getFunctionString(int value) {
        String label;
        // This set stops at 4, so a code such as 7, which LongPressFunction names PREVIOUS, reads
        // as unknown here.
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
            case NO_FUNCTION:
                label = "无功能";
                break;
            default:
                label = "未知";
                break;
        }
        return label;
    }
}
