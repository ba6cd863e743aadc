/*
 * Holds six device and firmware identifiers for an OTA report and mirrors each one into
 * SharedPreferenceUtils under a key equal to the field name. A setter writes both the field and
 * the store, so a later instance can recover the value. A getter returns the field, but first
 * reloads it from the store when it is null or empty and keeps what it reads.
 */
package com.huawei.accessory.base.bean;

import android.text.TextUtils;

import com.huawei.accessory.utils.SharedPreferenceUtils;

/**
 * OTA event, each field falls back to its stored value when empty
 */
public class BaseOtaEvent {

    private String devnet;

    private String networktype;

    private String devtypeid;

    private String devid;

    private String currdevfwv;

    private String targetdevfwv;

    /**
     * The fallback runs again on each call while the field stays empty, so an empty stored value
     * costs a lookup every time; the five getters below follow the same pattern.
     */
    public String getDevnet() {
        if (TextUtils.isEmpty(devnet)) {
            devnet = SharedPreferenceUtils.get("devnet", "");
        }
        return devnet;
    }

    /**
     * Because the in-memory value is replaced too, passing null or empty here makes the next
     * getDevnet call fall back to whatever the store then holds.
     */
    public void setDevnet(String devnet) {
        this.devnet = devnet;
        SharedPreferenceUtils.put("devnet", devnet);
    }

    public String getNetworktype() {
        if (TextUtils.isEmpty(networktype)) {
            networktype = SharedPreferenceUtils.get("networktype", "");
        }
        return networktype;
    }

    public void setNetworktype(String networktype) {
        this.networktype = networktype;
        SharedPreferenceUtils.put("networktype", networktype);
    }

    public String getDevtypeid() {
        if (TextUtils.isEmpty(devtypeid)) {
            devtypeid = SharedPreferenceUtils.get("devtypeid", "");
        }
        return devtypeid;
    }

    public void setDevtypeid(String devtypeid) {
        this.devtypeid = devtypeid;
        SharedPreferenceUtils.put("devtypeid", devtypeid);
    }

    public String getDevid() {
        if (TextUtils.isEmpty(devid)) {
            devid = SharedPreferenceUtils.get("devid", "");
        }
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
        SharedPreferenceUtils.put("devid", devid);
    }

    public String getCurrdevfwv() {
        if (TextUtils.isEmpty(currdevfwv)) {
            currdevfwv = SharedPreferenceUtils.get("currdevfwv", "");
        }
        return currdevfwv;
    }

    public void setCurrdevfwv(String currdevfwv) {
        this.currdevfwv = currdevfwv;
        SharedPreferenceUtils.put("currdevfwv", currdevfwv);
    }

    public String getTargetdevfwv() {
        if (TextUtils.isEmpty(targetdevfwv)) {
            targetdevfwv = SharedPreferenceUtils.get("targetdevfwv", "");
        }
        return targetdevfwv;
    }

    public void setTargetdevfwv(String targetdevfwv) {
        this.targetdevfwv = targetdevfwv;
        SharedPreferenceUtils.put("targetdevfwv", targetdevfwv);
    }

    /**
     * Reads the fields directly rather than through the getters, so a value never loaded from the
     * store prints as null.
     */
    @Override
    public String toString() {
        return "BaseOtaEvent{" +
            "devnet='" + devnet + '\'' +
            ", networktype='" + networktype + '\'' +
            ", devtypeid='" + devtypeid + '\'' +
            ", devid='" + devid + '\'' +
            ", currdevfwv='" + currdevfwv + '\'' +
            ", targetdevfwv='" + targetdevfwv + '\'' +
            '}';
    }
}
