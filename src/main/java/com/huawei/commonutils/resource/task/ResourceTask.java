/*
 * Base of the resource tasks. The constructor fixes paramId, fileId, URL and type. Only subclasses
 * set enforce and version, while any caller may set filePath. Request headers live in a map that
 * is reached only through getParams.
 */
package com.huawei.commonutils.resource.task;

import com.huawei.commonutils.resource.observer.TaskType;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源请求任务，交给ResourceObservable.addRequestTask执行。
 * paramId和fileId确定资源，本地保存为paramId_fileId.json或.zip；params作为请求头发送。
 */
public abstract class ResourceTask {
    private final String paramId;

    private final String fileId;

    private final String baseUrl;

    private final TaskType taskType;

    /**
     * Each task gets its own empty map. There is no setter, so headers are added through the map
     * returned by getParams.
     */
    private final Map<String, String> params = new HashMap<>();

    /**
     * Stays false until a subclass calls setEnforce.
     */
    private boolean enforce;

    private String version;

    /**
     * Stays null until setFilePath is called.
     */
    private String filePath;

    protected ResourceTask(String paramId, String fileId, String baseUrl, TaskType taskType) {
        this.paramId = paramId;
        this.fileId = fileId;
        this.baseUrl = baseUrl;
        this.taskType = taskType;
    }

    public String getParamId() {
        return paramId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    /**
     * 请求头参数
     */
    public Map<String, String> getParams() {
        // Returns the live map, not a copy, so a caller's additions go straight into this task's
        // headers.
        return params;
    }

    /**
     * 强制执行的任务不看上次检测是否过期
     */
    public boolean isEnforce() {
        return enforce;
    }

    protected void setEnforce(boolean enforce) {
        this.enforce = enforce;
    }

    /**
     * 服务器上的资源版本，下载任务完成后记录为本地版本
     */
    public String getVersion() {
        return version;
    }

    protected void setVersion(String version) {
        this.version = version;
    }

    /**
     * 下载完成后的本地文件路径
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
