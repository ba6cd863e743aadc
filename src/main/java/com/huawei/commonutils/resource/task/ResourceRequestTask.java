package com.huawei.commonutils.resource.task;

import android.content.Context;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.UrlConfigReader;
import com.huawei.commonutils.resource.observer.TaskType;

/**
 * json配置检测任务。检测地址取自urlConfig.xml的resource_check_url，后接paramId/fileId，
 * 服务器返回CheckResultBean数组。
 */
public class ResourceRequestTask extends ResourceTask {
    private static final String URL_KEY = "resource_check_url";

    public ResourceRequestTask(String paramId, String fileId) {
        super(paramId, fileId, getCheckUrl(paramId, fileId), TaskType.JSON_CONFIG_CHECK);
    }

    private static String getCheckUrl(String paramId, String fileId) {
        // Without a context or a configured address the url is left without a host, and
        // ResourceObservable rejects it as not https.
        Context context = DeviceInfoManager.getInstance().getAppContext();
        String checkUrl = context == null ? "" : UrlConfigReader.getConfigValue(context, URL_KEY);
        return checkUrl + paramId + "/" + fileId;
    }
}
