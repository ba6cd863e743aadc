/*
 * Holds the fields of one update log entry and serialises them with toJson, which writes only
 * non-null fields, so unset fields are absent rather than null. Only setters are exposed; the
 * object is read back solely through its JSON form.
 */
package com.huawei.accessory.utils.network;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HOTAUpdateLog implements Serializable {
    private static final String TAG = HOTAUpdateLog.class.getSimpleName();
    private String versionID;
    private String clientversion;
    private String descinfo;
    private String deviceID;
    private String UDID;
    private String appid;
    private String deviceName;
    private String totalTime;

    public void setVersionID(String versionID) {
        this.versionID = versionID;
    }

    public void setClientversion(String clientversion) {
        this.clientversion = clientversion;
    }

    public void setDescinfo(String descinfo) {
        this.descinfo = descinfo;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setUDID(String UDID) {
        this.UDID = UDID;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Two keys differ from the field names: deviceID is written as deviceId and UDID as udid;
     * empty strings are still written, since only null is skipped.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (versionID != null) {
                json.put("versionID", versionID);
            }
            if (clientversion != null) {
                json.put("clientversion", clientversion);
            }
            if (descinfo != null) {
                json.put("descinfo", descinfo);
            }
            if (deviceID != null) {
                json.put("deviceId", deviceID);
            }
            if (UDID != null) {
                json.put("udid", UDID);
            }
            if (appid != null) {
                json.put("appid", appid);
            }
            if (deviceName != null) {
                json.put("deviceName", deviceName);
            }

            // Example: with only versionID set to 2.0, the result is an object holding just
            // versionID with value 2.0.
            if (totalTime != null) {
                json.put("totalTime", totalTime);
            }
        } catch (JSONException exception) {
            Log.e(TAG, "error: ", exception);
        }

        return json;
    }
}
