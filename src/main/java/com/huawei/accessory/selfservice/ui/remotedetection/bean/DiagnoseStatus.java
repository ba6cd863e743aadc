package com.huawei.accessory.selfservice.ui.remotedetection.bean;

/**
 * Progress report sent with each diagnosis schedule: the item classes still being tested and
 * those already done. Serialized with fastjson, so the getters name the JSON keys.
 */
public class DiagnoseStatus {
    private String[] detectDiagnose = new String[0];
    private String[] completedDiagnose = new String[0];

    public String[] getDetectDiagnose() {
        return detectDiagnose;
    }

    public void setDetectDiagnose(String[] detectDiagnose) {
        this.detectDiagnose = detectDiagnose;
    }

    public String[] getCompletedDiagnose() {
        return completedDiagnose;
    }

    public void setCompletedDiagnose(String[] completedDiagnose) {
        this.completedDiagnose = completedDiagnose;
    }
}
