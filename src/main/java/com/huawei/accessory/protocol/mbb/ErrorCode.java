/*
 * Integer result codes shared by the protocol classes, plus one byte constant.
 */
package com.huawei.accessory.protocol.mbb;

public class ErrorCode {
    /**
     * Success is 100000, not 0, so a result field left at its default 0 does not compare equal to
     * SUCCESS.
     */
    public static final int SUCCESS = 100000;
    public static final int ERROR_CODE_PARSE = -1;

    //OTA
    public static final int ERROR_OTA_TIMEOUT_REQUEST_DATA = 1;
    public static final int ERROR_OTA_TIMEOUT_PUT_IN_BOX = 2;
    public static final int ERROR_OTA_FILE_CHECK_ERROR = 3;
    public static final int ERROR_OTA_FILE_CHECK_SUCCESS = 4;
    public static final int ERROR_OTA_UNKNOWN = 5;
    public static final int ERROR_OTA_FILE_NON_EXISTENT = 6;
    public static final int ERROR_REACH_MAX_RESEND = 7;
    public static final int ERROR_OTA_GET_DEVICE_VERSION = 8;
    public static final int ERROR_OTA_BLUETOOTH_BREAK = 9;
    public static final int ERROR_OTA_FILE_REQUEST = 10;
    /**
     * From here the codes are 109000 plus 1 through 13, a range apart from the small values 1 to
     * 10 above.
     */
    public static final int ERROR_OTA_PARAMS = 109001;
    public static final int ERROR_OTA_DEVICE_BATTERY_LOW = 109002;
    public static final int ERROR_OTA_DEVICE_ROM = 109003;
    public static final int ERROR_OTA_FLASH_ERASE = 109004;
    public static final int ERROR_OTA_DEVICE_REFUSE = 109005;
    public static final int ERROR_OTA_FILE_TRANSFER = 109006;
    public static final int ERROR_OTA_BLUETOOTH_DOWNLOAD = 109007;
    public static final int ERROR_OTA_BLUETOOTH_UPDATE = 109008;
    public static final int ERROR_OTA_DEVICE_WRITE = 109009;
    public static final int ERROR_OTA_DATA_VERIFICATION = 109010;
    public static final int ERROR_OTA_DATA_SIZE = 109011;
    public static final int ERROR_OTA_EAR_DEVICE_NOT_INTOBOX = 109012;
    public static final int ERROR_OTA_BOX_IS_OPEN = 109013;

    /**
     * 127 is Byte.MAX_VALUE, the largest value a byte can hold.
     */
    public static final byte TYPE = 127;
}
