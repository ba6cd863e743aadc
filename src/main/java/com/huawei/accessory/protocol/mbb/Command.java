/*
 * Holds the byte constants used to build and interpret protocol messages: a marker and version
 * byte, service IDs, command IDs, type values and control values. Nothing here is computed; every
 * value is a compile-time byte literal that other code compares against or writes into messages.
 * Many command IDs repeat across services, so an ID identifies a command only together with its
 * service ID.
 */
package com.huawei.accessory.protocol.mbb;

public class Command {
    /**
     * Each value is cast to byte, so anything above 0x7f, such as 0xff below, becomes negative in
     * Java; readers comparing against unsigned data must mask with & 0xff.
     */
    public static final byte SOF = (byte) 0x5a;
    public static final byte PROTOCOL_VERSION = (byte) 0x02;
    public static final byte SERVICE_ID_DEVICE_MANAGEMENT = (byte) 1;
    public static final byte SERVICE_ID_MANAGEMENT_SERVICE = (byte) 10;
    public static final byte SERVICE_ID_OTA = (byte) 9;
    public static final byte SERVICE_ID_LANGUAGE = (byte) 12;

    /**
     * The type values are 1, 2 and 3, and the same numbers also appear as command IDs below, so
     * the constant name, not the value, tells which one is meant.
     */
    public static final byte TYPE_CELLPHONE_LANGUAGE_LIST = (byte) 1;
    public static final byte TYPE_CELLPHONE_UNIT = (byte) 2;
    public static final byte TYPE_SUPPORT_LANGUAGE_LIST = (byte) 3;
    public static final byte COMMAND_ID_TIME = (byte) 5;
    public static final byte COMMAND_ID_LANGUAGE_SETTER = (byte) 1;
    public static final byte COMMAND_ID_LANGUAGE_GETTER = (byte) 2;
    public static final byte COMMAND_ID_FACTORY_RESET = (byte) 13;
    public static final byte COMMAND_ID_DEVICE_MODEL = (byte) 10;
    public static final byte COMMAND_ID_GET_COMMAND_ABILITY = (byte) 3;
    public static final byte COMMAND_ID_CONNECTION_LEGALITY = (byte) 19;
    /**
     * Value 1 here equals COMMAND_ID_LANGUAGE_SETTER, COMMAND_ID_CHECK_LOG_LIST,
     * COMMAND_ID_CHECK_OTA and others, so telling them apart needs the accompanying service ID.
     */
    public static final byte COMMAND_ID_GET_LINK_PARAMETERS = (byte) 1;
    public static final byte COMMAND_ID_GET_SERVICE_ABILITY = (byte) 2;
    public static final byte COMMAND_ID_CHECK_CONNECTION_NOTIFY = (byte) 29;
    public static final byte COMMAND_ID_LINK_PARAMETERS_NOTIFY = (byte) 17;
    public static final byte COMMAND_ID_VOICE_RECOGNIZATION_SWITCH_SET = (byte) 1;
    public static final byte COMMAND_ID_VOICE_RECOGNIZATION_SWITCH_CHECK = (byte) 2;
    public static final byte COMMAND_ID_VOICE_ANC_SWITCH_SET = (byte) 18;
    /**
     * 19 is also the value of COMMAND_ID_CONNECTION_LEGALITY.
     */
    public static final byte COMMAND_ID_VOICE_ANC_SWITCH_CHECK = (byte) 19;
    public static final byte COMMAND_ID_ANC_SWITCH_SET = (byte) 4;
    public static final byte COMMAND_ID_ANC_SWITCH_CHANGE = (byte) 3;
    public static final byte COMMAND_ID_ANC_SWITCH_CHECK = (byte) 5;
    public static final byte COMMAND_ID_ANC_MODE_SET = (byte) 6;
    public static final byte COMMAND_ID_ANC_MODE_INDEX_CHECK = (byte) 7;
    public static final byte COMMAND_ID_ANC_INDEX_SET = (byte) 8;
    public static final byte COMMAND_ID_DEVICE_BATTERY_NOTIFY = (byte) 39;

    public static final byte COMMAND_ID_CHECK_LOG_LIST = (byte) 1;
    public static final byte COMMAND_ID_NEGOTIATION_PRAM = (byte) 2;
    public static final byte COMMAND_ID_FILE_INFO = (byte) 3;
    public static final byte COMMAND_ID_FILE_DATA = (byte) 4;
    public static final byte COMMAND_ID_FILE_INFO_DATA = (byte) 5;

    public static final byte COMMAND_ID_CHECK_OTA = (byte) 1;
    public static final byte COMMAND_ID_OTA_PARAMS = (byte) 2;
    public static final byte COMMAND_ID_OTA_REQUEST_NOTIFY = (byte) 3;
    public static final byte COMMAND_ID_OTA_FILE_TRANSFER = (byte) 4;
    public static final byte COMMAND_ID_OTA_FILE_SIZE_NOTIFY = (byte) 5;
    public static final byte COMMAND_ID_OTA_FILE_CHECK_RESULT_NOTIFY = (byte) 6;
    public static final byte COMMAND_ID_OTA_UPDATE_STATE_NOTIFY = (byte) 7;
    public static final byte COMMAND_ID_OTA_CANCEL = (byte) 8;
    public static final byte COMMAND_ID_OTA_APP_STATE = (byte) 9;
    public static final byte COMMAND_ID_OTA_DEVICE_OK_NOTIFY = (byte) 10;
    /**
     * 0x2B, decimal 43, is shared by SERVICE_ID_CONFIG, SERVICE_ID_SIDE_HEX,
     * SERVICE_ID_DEVICE_MODEL and SERVICE_ID_INTELLIGENT_SERVICE_BUSINESS, so changing one of them
     * would split services that currently compare equal.
     */
    public static final byte SERVICE_ID_CONFIG = (byte) 0x2B;
    public static final byte COMMAND_ID_SETTOUCH = (byte) 0x2C;
    public static final byte COMMAND_ID_CHECKTOUCH = (byte) 0x2D;
    /**
     * 0x14 to 0x19 are decimal 20 to 25; 22 and 23 equal the long-press IDs and 24 and 25 equal
     * the noise-control IDs further down.
     */
    public static final byte COMMAND_ID_TOUCH_SETTING = (byte) 0x14;
    public static final byte COMMAND_ID_TOUCH_SEARCH = (byte) 0x15;
    public static final byte COMMAND_ID_CUE_VOLUME_SETTING = (byte) 0x16;
    public static final byte COMMAND_ID_CUE_VOLUME_SEARCH = (byte) 0x17;
    public static final byte COMMAND_ID_IS_BESIDE_SETTING = (byte) 0x18;
    public static final byte COMMAND_ID_IS_BESIDE_SEARCH = (byte) 0x19;
    public static final byte SERVICE_ID_SIDE_HEX = (byte) 0x2B;
    /**
     * (byte) 0xff is -1 as a signed byte, while a lookup that masks with & 0xff, as
     * CommandConfigEnum does, sees it as 255.
     */
    public static final byte COMMAND_ID_SIDE = (byte) 0xff;
    public static final byte COMMAND_ID_IS_SUPPORTBIGDATA = (byte) 0x0e;
    public static final byte SERVICE_ID_DEVICE_MODEL = (byte) 0x2B;
    public static final byte SERVICE_ID_INTELLIGENT_SERVICE_BUSINESS = (byte) 0x2B;

    /**
     * The control values run 0 through 3 in the order CONTROL_ALL, CONTROL_START, CONTROL_ING,
     * CONTROL_END.
     */
    public static final byte CONTROL_ALL = (byte) 0x00;
    public static final byte CONTROL_START = (byte) 0x01;
    public static final byte CONTROL_ING = (byte) 0x02;
    public static final byte CONTROL_END = (byte) 0x03;

    /**
     * 8 and 7 also equal COMMAND_ID_OTA_CANCEL and COMMAND_ID_OTA_UPDATE_STATE_NOTIFY.
     */
    public static final byte COMMAND_ID_GET_DEVICE_BATTERY = (byte) 8;
    public static final byte COMMAND_ID_GET_DEVICE_VERSION = (byte) 7;

    public static final byte COMMAND_ID_NOISE_CONTROL_SET = (byte) 24;
    public static final byte COMMAND_ID_NOISE_CONTROL_CHECK = (byte) 25;

    /**
     * Each click or press setting pairs a set ID with the next number as its query or function ID,
     * for example 31 and 32, or 37 and 38.
     */
    public static final byte COMMAND_ID_TRIPLE_CLICK_SET = (byte) 37;
    public static final byte COMMAND_ID_TRIPLE_CLICK_FUNCTION = (byte) 38;
    public static final byte COMMAND_ID_DOUBLE_CLICK_SET = (byte) 31;
    public static final byte COMMAND_ID_DOUBLE_CLICK_FUNCTION = (byte) 32;
    public static final byte COMMAND_ID_LONG_PRESS_SETTING = (byte) 22;
    public static final byte COMMAND_ID_LONG_PRESS_SEARCH = (byte) 23;
}
