/*
 * Carries the device's log transfer parameters as public fields with defaults: protocol version
 * "0.0.1", bitmap transfer off, and zero for per-frame data size, maximum request length and
 * timeout. toString lays them out as a boxed multi-line block with Chinese labels, meant for
 * logging.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.log;

/**
 * 设备请求日志参数
 *
 */
public class LogParams {
    /**
     * 默认版本号
     */
    private static final String DEFAULT_VERSION = "0.0.1";

    public String fileProtocolVersion = DEFAULT_VERSION;

    public boolean transferBitmapEnable = false;

    public int transferUnitSize = 0;

    public long maxApplyDataSize = 0;

    public int timeout = 0;

    /**
     * 获得日志参数的可读描述
     *
     * @return 参数描述
     */
    @Override
    public String toString() {
        return "\n/******************日志参数******************\n"
                + " *[协议版本]      :"
                + this.fileProtocolVersion
                + "\n *[是否支持bitmap]:"
                + this.transferBitmapEnable
                + "\n *[每帧纯数据量]  :"
                + this.transferUnitSize
                + "\n *[请求最大长度]  :"
                + this.maxApplyDataSize
                + "\n *[设备超时时间]  :"
                + this.timeout
                + "\n *******************************************/";
    }

}
