package com.huawei.accessory.ui.nps.bean;

import com.huawei.accessory.base.bean.NpsIntervalsResponseBean;

/**
 * What the NPS process keeps per device (cached by SN as JSON): the device's activation time, the
 * survey server's address and the day it was asked for, the intervals and when they were fetched,
 * the batch (query times) the device is in, and the survey of the current batch with the batch it
 * belongs to. The reject/accept/popped periods are the batches in which the user answered the card.
 */
public class NpsDataBean {
    private String sn;

    private long activateTime;

    private String requestCountryDate;

    private String serverAddress;

    private NpsIntervalsResponseBean npsIntervalsResponseBean;

    private long queryIntervalTime;

    private int queryTimes;

    private int currentInterval;

    private NpsBean npsBean;

    private int userRejectPeriod;

    private int userAcceptPeriod;

    private int windowPoppedPeriod;

    public NpsDataBean(String sn, long activateTime) {
        this.sn = sn;
        this.activateTime = activateTime;
    }

    public String getSn() {
        return sn;
    }

    public long getActivateTime() {
        return activateTime;
    }

    public String getRequestCountryDate() {
        return requestCountryDate;
    }

    public void setRequestCountryDate(String requestCountryDate) {
        this.requestCountryDate = requestCountryDate;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public NpsIntervalsResponseBean getNpsIntervalsResponseBean() {
        return npsIntervalsResponseBean;
    }

    public void setNpsIntervalsResponseBean(NpsIntervalsResponseBean npsIntervalsResponseBean) {
        this.npsIntervalsResponseBean = npsIntervalsResponseBean;
    }

    public long getQueryIntervalTime() {
        return queryIntervalTime;
    }

    public void setQueryIntervalTime(long queryIntervalTime) {
        this.queryIntervalTime = queryIntervalTime;
    }

    public int getQueryTimes() {
        return queryTimes;
    }

    public void setQueryTimes(int queryTimes) {
        this.queryTimes = queryTimes;
    }

    public int getCurrentInterval() {
        return currentInterval;
    }

    public void setCurrentInterval(int currentInterval) {
        this.currentInterval = currentInterval;
    }

    public NpsBean getNpsBean() {
        return npsBean;
    }

    public void setNpsBean(NpsBean npsBean) {
        this.npsBean = npsBean;
    }

    public int getUserRejectPeriod() {
        return userRejectPeriod;
    }

    public int getUserAcceptPeriod() {
        return userAcceptPeriod;
    }

    public int getWindowPoppedPeriod() {
        return windowPoppedPeriod;
    }

    public void setWindowPoppedPeriod(int windowPoppedPeriod) {
        this.windowPoppedPeriod = windowPoppedPeriod;
    }
}
