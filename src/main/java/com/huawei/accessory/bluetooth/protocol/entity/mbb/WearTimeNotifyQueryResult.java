/*
 * Holds a wear-time reminder query reply: an open flag, valid interval, threshold, notify state
 * and report type, with toString printing all five.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 佩戴时长提醒查询返回结果
 */
public class WearTimeNotifyQueryResult {
    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters. An unset interval, threshold or report type reads -1 rather than 0, while
     * notifyState starts at 0 and isOpen at false.
     */
    boolean isOpen = false;
    int validInterval = -1;
    int threshold = -1;
    int notifyState = 0;
    int reportType = -1;

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getValidInterval() {
        return validInterval;
    }

    public void setValidInterval(int validInterval) {
        this.validInterval = validInterval;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getNotifyState() {
        return notifyState;
    }

    public void setNotifyState(int notifyState) {
        this.notifyState = notifyState;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    @Override
    public String toString() {
        return "WearTimeNotifyQueryResult{" +
            "isOpen=" + isOpen +
            ", validInterval=" + validInterval +
            ", threshold=" + threshold +
            ", notifyState=" + notifyState +
            ", reportType=" + reportType +
            '}';
    }
}
