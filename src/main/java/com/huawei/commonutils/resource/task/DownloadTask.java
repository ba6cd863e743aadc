/*
 * Builds a forced download task for a newly found version, deriving its task type from the check
 * type that found it.
 */
package com.huawei.commonutils.resource.task;

import com.huawei.commonutils.resource.observer.TaskType;

/**
 * 检测出新版本后的下载任务：json配置检测对应DOWNLOAD_JSON，资源包检测对应DOWNLOAD_ZIP。
 * 检测已经确认需要下载，所以下载任务总是强制执行。
 */
public class DownloadTask extends ResourceTask {
    public DownloadTask(String paramId, String fileId, String downloadUrl, String version, TaskType checkType) {
        // Any check type other than JSON_CONFIG_CHECK, null included, yields DOWNLOAD_ZIP.
        super(paramId, fileId, downloadUrl,
                checkType == TaskType.JSON_CONFIG_CHECK ? TaskType.DOWNLOAD_JSON : TaskType.DOWNLOAD_ZIP);
        setVersion(version);
        setEnforce(true);
    }
}
