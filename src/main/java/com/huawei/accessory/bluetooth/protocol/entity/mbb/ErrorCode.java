package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * ota错误码
 */
public class ErrorCode {
    // 错误码类型
    public static final byte TYPE = 0x7f;
    // 未知错误信息
    public static final int ERROR_CODE_PARSE = -1;
    // 请求数据超时
    public static final int ERROR_OTA_TIMEOUT_REQUEST_DATA = 1;
    // 放入卡槽超时
    public static final int ERROR_OTA_TIMEOUT_PUT_IN_BOX = 2;
    // 校验失败
    public static final int ERROR_OTA_FILE_CHECK_ERROR = 3;
    // 校验正常
    public static final int ERROR_OTA_FILE_CHECK_SUCCESS = 4;
    // 未知异常
    public static final int ERROR_OTA_UNKNOWN = 5;
    // 升级文件不存在
    public static final int ERROR_OTA_FILE_NON_EXISTENT = 6;
    // 达到最大重发次数
    public static final int ERROR_REACH_MAX_RESEND = 7;
    // 设备获取版本异常
    public static final int ERROR_OTA_GET_DEVICE_VERSION = 8;
    // 蓝牙断开了连接
    public static final int ERROR_OTA_BLUETOOTH_BREAK = 9;
    // 请求文件数据异常
    public static final int ERROR_OTA_FILE_REQUEST = 10;

    // 成功
    public static final int SUCCESS = 100000;
    // 参数异常
    public static final int ERROR_OTA_PARAMS = 109001;
    // 电量过低
    public static final int ERROR_OTA_DEVICE_BATTERY_LOW = 109002;
    // 设备ROM异常
    public static final int ERROR_OTA_DEVICE_ROM = 109003;
    // Flash擦除异常
    public static final int ERROR_OTA_FLASH_ERASE = 109004;
    // 设备拒绝
    public static final int ERROR_OTA_DEVICE_REFUSE = 109005;
    // 文件传输错误
    public static final int ERROR_OTA_FILE_TRANSFER = 109006;
    // 蓝牙下载失败
    public static final int ERROR_OTA_BLUETOOTH_DOWNLOAD = 109007;
    // 蓝牙升级失败
    public static final int ERROR_OTA_BLUETOOTH_UPDATE = 109008;
    // 设备写入失败
    public static final int ERROR_OTA_DEVICE_WRITE = 109009;
    // 校验数据不通过
    public static final int ERROR_OTA_DATA_VERIFICATION = 109010;
    // 数据大小异常
    public static final int ERROR_OTA_DATA_SIZE = 109011;
    // 耳机不在卡槽内
    public static final int ERROR_OTA_EAR_DEVICE_NOT_INTOBOX = 109012;
    // 充电盒没关闭
    public static final int ERROR_OTA_BOX_IS_OPEN = 109013;
}
