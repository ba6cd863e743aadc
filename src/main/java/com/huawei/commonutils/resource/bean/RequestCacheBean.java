/*
 * Serializable cache record of a resource check. The check time and interval have getter and
 * setter pairs, while the ETag can only be written through this class.
 */
package com.huawei.commonutils.resource.bean;

import java.io.Serializable;

/**
 * 资源检测的本地缓存记录：上次检测时间（yyyy-MM-dd HH:mm:ss）、缓存时长（秒）和服务器返回的ETag
 */
public class RequestCacheBean implements Serializable {
    /**
     * A fixed serial version keeps stored records readable after the class changes in compatible
     * ways.
     */
    private static final long serialVersionUID = 1L;

    private String lastCheckTime;

    /**
     * Stays 0 until it is set.
     */
    private int secondInterval;

    private String eTag;

    public String getLastCheckTime() {
        return lastCheckTime;
    }

    public void setLastCheckTime(String lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public int getSecondInterval() {
        return secondInterval;
    }

    public void setSecondInterval(int secondInterval) {
        this.secondInterval = secondInterval;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
