/*
 * Overrides getFunctionString from TouchSettingsBaseFunction to map a double-click function code
 * to a Chinese display label. Named constants 0x00 to 0x09 cover the known functions.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class DoubleClickFunction extends TouchSettingsBaseFunction {

    public static final int VOICE_ASSISTANT = 0x00; //语音助手
    public static final int PLAY_STOP = 0x01;   //播放暂停
    public static final int NEXT = 0x02;    //下一首
    public static final int REDUCE_NOISE_OPEN_CLOSE = 0x03; //降噪开关
    public static final int PLAY_NEXT = 0x04;  //播放/下一首
    public static final int REDUCE_NOISE_CLOSE_OPEN_AND_SURROUNDINGS = 0x05;    //降噪开、关和环境音
    public static final int REDUCE_NOISE_OPEN_AND_SURROUNDINGS = 0x06;   //降噪开和环境音
    public static final int PREVIOUS = 0x07; //上一首
    public static final int PLAY_PREVIOUS = 0x08;   //播放/上一首
    public static final int REDUCE_NOISE_CLOSE_AND_SURROUNDINGS = 0x09; //降噪关和环境音

    @Override
    protected String getFunctionString(int value) {
        // Each code from 0x00 to 0x09 returns its own label and 0xFF returns the no-function
        // label. Any other code, such as 0x0A or a negative value, falls through to the unknown
        // label.
        switch (value) {
            case VOICE_ASSISTANT:
                return "语音助手";
            case PLAY_STOP:
                return "播放/暂停";
            case NEXT:
                return "下一首";
            case REDUCE_NOISE_OPEN_CLOSE:
                return "主动降噪开、关";
            case PLAY_NEXT:
                return "播放/下一首";
            case REDUCE_NOISE_CLOSE_OPEN_AND_SURROUNDINGS:
                return "主动降噪开、关、环境音";
            case REDUCE_NOISE_OPEN_AND_SURROUNDINGS:
                return "主动降噪开、环境音";
            case PREVIOUS:
                return "上一首";
            case PLAY_PREVIOUS:
                return "播放/上一首";
            case REDUCE_NOISE_CLOSE_AND_SURROUNDINGS:
                return "主动降噪关、环境音";
            case 0xFF:
                return "无功能";
            default:
                return "未知";
        }
    }
}
