/*
 * Plain holder of two strings, npsId and sn, with matching getters and setters and no other
 * behaviour.
 */
package com.huawei.accessory.base.bean.honor;

public class HonorNpsIntervalsBean {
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
