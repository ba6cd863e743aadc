package com.huawei.commonutils.resource.observer;

/**
 * 资源请求结果事件，由ResourceObservable通知给ResourceListener
 */
public enum ResourceEvent {
    /**
     * json配置可用，info为配置内容
     */
    JSON_CONFIG_READY,

    /**
     * json配置获取失败
     */
    JSON_CONFIG_FAILED,

    /**
     * 资源文件（zip）已下载并解压
     */
    RESOURCE_READY,

    /**
     * 资源文件获取失败
     */
    RESOURCE_FAILED
}
