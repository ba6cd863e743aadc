/*
 * Keeps five device strings in memory and mirrors each one into shared preferences under a key
 * equal to its field name, so the values outlive the object. Each getter falls back to the stored
 * preference whenever its field is null or empty, and each setter writes both the field and the
 * preference. Because toString reads the fields directly, it prints null for any value that no
 * getter or setter has touched yet on this instance.
 */
package com.huawei.accessory.base.bean;

import android.text.TextUtils;

import com.huawei.accessory.utils.SharedPreferenceUtils;

/**
 * use for upload firmware info
 */
public class UploadFirmwareInfo {
    private String devnet;

    private String networktype;

    private String devtypeid;

    private String devid;

    private String currdevfwv;

    public String getDevnet() {
        // An empty value is treated like an unset one, so if the stored preference is also empty
        // the lookup repeats on every call. Example: another instance called setDevnet("x"), so a
        // fresh instance returns "x" here.
        if (TextUtils.isEmpty(devnet)) {
            devnet = SharedPreferenceUtils.get("devnet", "");
        }
        return devnet;
    }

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

    @Override
    public String toString() {
        return "UploadFirmwareInfo{" +
                "devnet='" + devnet + '\'' +
                ", networktype='" + networktype + '\'' +
                ", devtypeid='" + devtypeid + '\'' +
                ", devid='" + devid + '\'' +
                ", currdevfwv='" + currdevfwv + '\'' +
                '}';
    }
}
