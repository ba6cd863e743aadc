package com.huawei.commonutils.resource.observer;

/**
 * 资源请求结果监听，通过ResourceObservable.addObserver注册
 */
public interface ResourceListener {
    /**
     * 资源状态更新
     *
     * @param event   结果事件
     * @param paramId 资源所属的参数ID
     * @param fileId  资源文件ID
     * @param info    json配置内容或对应的任务，失败时可能为null
     */
    void onResourceUpdate(ResourceEvent event, String paramId, String fileId, Object info);
}
