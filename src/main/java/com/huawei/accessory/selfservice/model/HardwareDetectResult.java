package com.huawei.accessory.selfservice.model;

/**
 * Counts the earbud reports for its hardware self-test ("^TSELF:" reply): items tested, passed
 * and failed. They stay "" when the reply carried no counts.
 */
public class HardwareDetectResult {
    private String total = "";
    private String pass = "";
    private String fail = "";

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getFail() {
        return fail;
    }

    public void setFail(String fail) {
        this.fail = fail;
    }
}
