/*
 * Gathers device and package attributes for a version check and converts them with toJson into a
 * flat JSON object. Each field is written only when non-null, so a caller sets just the attributes
 * it needs; HotaCheckRequest, for example, sets device name, package name, device id, package
 * type, version code, firmware and OS, and the rest are omitted. Several setters fill fields whose
 * JSON key differs from the setter's name, as noted below. A JSONException is logged and the
 * object built so far is returned.
 */
package com.huawei.accessory.utils.network;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HOTAVersionCheckRules implements Serializable {
    private static final String TAG = HOTAVersionCheckRules.class.getSimpleName();
    /**
     * Written under the key PackageVersionCode; it has a setter but no getter.
     */
    private String packageVersionCode;
    private String deviceId;
    private String IMEI;
    private String IMSI;
    private String DeviceName;
    private String FingerPrint;
    /**
     * Written under the key FirmWare, with a capital W, unlike the field name.
     */
    private String Firmware;
    private String Hardware;
    private String Dashboard;
    private String DashboardFlash;
    private String OS;
    private String C_Ver;
    private String C_Version;
    private String verType;
    private String PackageType;
    private String saleInfo;
    private String ControlFlag;
    private String D_Version;

    private String Language;

    /**
     * Written under the key PackageName, capitalised unlike the field.
     */
    private String packageName;

    public void setPackageVersionCode(String packageVersionCode) {
        this.packageVersionCode = packageVersionCode;
    }

    /**
     * deviceId and packageName are the only fields here with getters.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setFirmware(String firmware) {
        Firmware = firmware;
    }

    public void setHardware(String hardware) {
        Hardware = hardware;
    }

    public void setDashboard(String dashboard) {
        Dashboard = dashboard;
    }

    public void setDashboardFlash(String dashboardFlash) {
        DashboardFlash = dashboardFlash;
    }

    public void setFingerPrint(String fingerPrint) {
        FingerPrint = fingerPrint;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    /**
     * Fills C_Ver; setCurVersion below fills the separate C_Version key, so the two must not be
     * confused.
     */
    public void setCurVer(String curVer) {
        C_Ver = curVer;
    }

    public void setCurVersion(String curVersion) {
        C_Version = curVersion;
    }

    /**
     * Fills the key D_Version; the lowercase d in the setter name does not carry into the key.
     */
    public void setdVersion(String dVersion) {
        D_Version = dVersion;
    }

    public void setVerType(String verType) {
        this.verType = verType;
    }

    public void setPackageType(String packageType) {
        PackageType = packageType;
    }

    public void setSaleInfo(String saleInfo) {
        this.saleInfo = saleInfo;
    }

    public void setControlFlag(String controlFlag) {
        ControlFlag = controlFlag;
    }

    /**
     * Each put is guarded by a null check, so an empty string is still written while null is
     * skipped; for example, setOS with an empty string yields an OS key with an empty value.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (IMEI != null) {
                json.put("IMEI", IMEI);
            }

            if (IMSI != null) {
                json.put("IMSI", IMSI);
            }

            if (DeviceName != null) {
                json.put("DeviceName", DeviceName);
            }

            if (Firmware != null) {
                json.put("FirmWare", Firmware);
            }

            if (Hardware != null) {
                json.put("Hardware", Hardware);
            }

            if (Dashboard != null) {
                json.put("Dashboard", Dashboard);
            }

            if (DashboardFlash != null) {
                json.put("DashboardFlash", DashboardFlash);
            }

            if (FingerPrint != null) {
                json.put("FingerPrint", FingerPrint);
            }

            if (Language != null) {
                json.put("Language", Language);
            }

            if (OS != null) {
                json.put("OS", OS);
            }

            if (C_Ver != null) {
                json.put("C_Ver", C_Ver);
            }

            if (C_Version != null) {
                json.put("C_Version", C_Version);
            }

            if (D_Version != null) {
                json.put("D_Version", D_Version);
            }

            if (verType != null) {
                json.put("verType", verType);
            }

            if (PackageType != null) {
                json.put("PackageType", PackageType);
            }

            if (saleInfo != null) {
                json.put("saleInfo", saleInfo);
            }

            if (ControlFlag != null) {
                json.put("ControlFlag", ControlFlag);
            }

            if (packageName != null) {
                json.put("PackageName", packageName);
            }

            // deviceId, verType and saleInfo are the only keys here that start with a lowercase
            // letter.
            if (deviceId != null) {
                json.put("deviceId", deviceId);
            }

            if (packageVersionCode != null) {
                json.put("PackageVersionCode", packageVersionCode);
            }
        } catch (JSONException exception) {
            Log.e(TAG, "error: ", exception);
        }

        return json;
    }
}
