/*
 * Carries the two values of an NPS interval request, a survey id and a device serial, with plain
 * accessors.
 */
package com.huawei.accessory.base.bean;

/**
 * NPS 拉取区间请求
 */
public class NpsIntervalsBean {
    private String npsId;

    private String sn;

    public String getNpsId() {
        return npsId;
    }

    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
