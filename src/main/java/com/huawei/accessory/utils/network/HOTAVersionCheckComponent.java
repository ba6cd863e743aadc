/*
 * Holds the descriptive fields of one component for an OTA version check and turns them into a
 * JSON object through toJson, which writes each field only when it is non-null.
 */
package com.huawei.accessory.utils.network;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HOTAVersionCheckComponent {

    private static final String TAG=HOTAVersionCheckComponent.class.getSimpleName();
	private String componentID;
	private String appName;
	private String packageName;
	private String packageVersionCode;
	private String sign;
	private String firmWare;

	public String getFirmWare() {
		return firmWare;
	}
	public void setFirmWare(String firmWare) {
		this.firmWare = firmWare;
	}
	public void setComponentID(String componentID) {
		this.componentID = componentID;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPackageVersionCode(String packageVersionCode) {
		this.packageVersionCode = packageVersionCode;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Key spelling differs from the field names: "AppName", "PackageName", "PackageVersionCode"
	 * and "FirmWare" start with a capital, while "componentID" and "sign" do not. With only
	 * appName and sign set, the result is {"AppName":…,"sign":…}.
	 */
	public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
        	if (componentID!=null) {
        		obj.put("componentID", componentID);
			}
        	if (appName!=null) {
        		obj.put("AppName", appName);
			}
        	if (packageName!=null) {
        		obj.put("PackageName", packageName);
			}
        	if (packageVersionCode!=null) {
        		obj.put("PackageVersionCode", packageVersionCode);
			}
        	if (sign!=null) {
        		obj.put("sign", sign);
			}
        	if (firmWare!=null) {
        		obj.put("FirmWare", firmWare);
			}
        	
        }catch (JSONException e){
            // If put throws, the error is logged and the object is returned with whatever keys
            // were added before the failure.
            Log.e(TAG, "error: ", e);
        }
        return obj;
    }
	
	
}
