/*
 * Maps integer codes to config command IDs, so that a received command ID can be turned back into
 * its enum entry and code.
 */
package com.huawei.accessory.protocol.mbb;

public enum CommandConfigEnum {
    /**
     * 触控灵敏度设置
     */
    TOUCH_SENSITIVITY_SETTING(700002, Command.COMMAND_ID_TOUCH_SETTING),
    /**
     * 触控灵敏度获取
     */
    TOUCH_SENSITIVITY_SEARCH(700003, Command.COMMAND_ID_TOUCH_SEARCH),
    /**
     * 提示音音量设置
     */
    CUE_VOLUME_SETTING(700004, Command.COMMAND_ID_CUE_VOLUME_SETTING),
    /**
     * 提示音量获取
     */
    CUE_VOLUME_SEARCH(700005, Command.COMMAND_ID_CUE_VOLUME_SEARCH),
    /**
     * 人在耳机中设置
     */
    IS_BESIDE_SETTING(700006, Command.COMMAND_ID_IS_BESIDE_SETTING),
    /**
     * 人在耳机中获取
     */
    IS_BESIDE_SEARCH(700007, Command.COMMAND_ID_IS_BESIDE_SEARCH);


    /**
     * This field is public and mutable, like commandId; any change through the setters alters the
     * single shared enum constant everywhere it is used.
     */
    public int code;
    private byte commandId;

    CommandConfigEnum(int code, byte commandId) {
        this.code = code;
        this.commandId = commandId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    /**
     * Masks each signed byte to 0..255 before comparing and returns the first match, or null when
     * none matches; for example, cmdId 22 (0x16) returns CUE_VOLUME_SETTING.
     */
    public static CommandConfigEnum getConfigEnum(int cmdId) {
        for (CommandConfigEnum value : CommandConfigEnum.values()) {
            if((value.getCommandId() & 0xff) == cmdId) {
                return value;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


}
