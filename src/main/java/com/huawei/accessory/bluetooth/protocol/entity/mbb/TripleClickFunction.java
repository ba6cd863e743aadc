package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * Triple-click labels cover codes 0 to 4 and 0xff. Long-press codes such as 5 to 9 are not known
 * here and print as unknown.
 */
public class TripleClickFunction extends TouchSettingsBaseFunction {
    public static final int VOICE_ASSISTANT = 0;
    public static final int PLAY_STOP = 1;
    public static final int NEXT = 2;
    public static final int REDUCE_NOISE_OPEN_CLOSE = 3;
    public static final int PLAY_NEXT = 4;

    @Override
    protected String getFunctionString(int value) {
        String str;
        switch (value) {
            case VOICE_ASSISTANT:
                str = "语音助手";
                break;
            case PLAY_STOP:
                str = "播放/暂停";
                break;
            case NEXT:
                str = "下一首";
                break;
            case REDUCE_NOISE_OPEN_CLOSE:
                str = "主动降噪开、关";
                break;
            case PLAY_NEXT:
                str = "播放/下一首";
                break;
            case NO_FUNCTION:
                str = "无功能";
                break;
            default:
                str = "未知";
                break;
        }
        return str;
    }
}
