package com.huawei.accessory.base.bean;

/**
 * The survey server's answer to a submitted survey. Filled by Gson. resCode 0 means the answers
 * were taken; reason is the server's text for the outcome.
 */
public class NpsSubmitResponseBean {
    private int resCode;

    private String reason;

    public int getResCode() {
        return resCode;
    }

    public String getReason() {
        return reason;
    }
}
