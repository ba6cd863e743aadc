/*
 * Wraps an operation type and a HOTAUpdateLog into one JSON object, nesting the log's own toJson
 * output under the updateLog key.
 */
package com.huawei.accessory.utils.network;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HOTAUpdateReport {

    private static final String TAG = HOTAUpdateReport.class.getSimpleName();
    private String operateType;
    private HOTAUpdateLog updateLog;

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public void setUpdateLog(HOTAUpdateLog updateLog) {
        this.updateLog = updateLog;
    }


    /**
     * Null fields are left out, so with neither set the result is an empty object; a JSONException
     * is logged and the partial object returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (operateType != null) {
                json.put("operateType", operateType);
            }

            if (updateLog != null) {
                json.put("updateLog", updateLog.toJson());
            }
        } catch (JSONException exception) {
            Log.e(TAG, "error: ", exception);
        }

        return json;
    }
}
