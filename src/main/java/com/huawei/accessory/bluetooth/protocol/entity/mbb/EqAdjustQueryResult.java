/*
 * Holds the outcome of an EQ adjustment query: whether the query succeeded, whether the feature is
 * supported, and the reported mode as an int. Every field defaults to false or 0 until it is set.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class EqAdjustQueryResult {

    private boolean isQuerySuccess;

    private boolean isSupport;

    private int eqMode;

    public boolean isQuerySuccess() {
        return isQuerySuccess;
    }

    public void setQuerySuccess(boolean querySuccess) {
        isQuerySuccess = querySuccess;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }

    public int getEqMode() {
        return eqMode;
    }

    public void setEqMode(int eqMode) {
        this.eqMode = eqMode;
    }
}
