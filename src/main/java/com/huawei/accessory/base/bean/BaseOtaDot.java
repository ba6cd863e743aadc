/*
 * Extends the OTA event with the outcome of one update: a result string, an elapsed time and a
 * failure reason. These three fields are plain values that are not saved to the store, unlike the
 * inherited ones.
 */
package com.huawei.accessory.base.bean;

/**
 * dot bean
 */
public class BaseOtaDot extends BaseOtaEvent {
    private String updateresult;

    private long timecost;

    private String failedreason;

    public String getUpdateresult() {
        return updateresult;
    }

    public void setUpdateresult(String updateresult) {
        this.updateresult = updateresult;
    }

    public long getTimecost() {
        return timecost;
    }

    public void setTimecost(long timecost) {
        this.timecost = timecost;
    }

    public String getFailedreason() {
        return failedreason;
    }

    public void setFailedreason(String failedreason) {
        this.failedreason = failedreason;
    }

    /**
     * Prints only the three fields declared here; the inherited device and firmware fields are not
     * included.
     */
    @Override
    public String toString() {
        return "BaseOtaDot{" +
            "updateresult='" + updateresult + '\'' +
            ", timecost=" + timecost +
            ", failedreason='" + failedreason + '\'' +
            '}';
    }
}
