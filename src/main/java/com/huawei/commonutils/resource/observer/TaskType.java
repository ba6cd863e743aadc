package com.huawei.commonutils.resource.observer;

/**
 * 资源任务类型：检测任务查询服务器上的版本，下载任务取回检测出的新文件
 */
public enum TaskType {
    /**
     * 检测json配置
     */
    JSON_CONFIG_CHECK,

    /**
     * 检测资源包（zip）
     */
    APP_RESOURCE_CHECK,

    /**
     * 下载json配置
     */
    DOWNLOAD_JSON,

    /**
     * 下载资源包（zip）
     */
    DOWNLOAD_ZIP
}
