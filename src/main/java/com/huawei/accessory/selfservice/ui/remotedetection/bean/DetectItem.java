package com.huawei.accessory.selfservice.ui.remotedetection.bean;

/**
 * One diagnosis item with what each ear reported for it. The item's name is also its fault id in
 * the result file.
 */
public class DetectItem {
    private String detectName;
    private String detectMainName;
    private EarInfo leftEarInfo;
    private EarInfo rightEarInfo;

    public String getDetectName() {
        return detectName;
    }

    public void setDetectName(String detectName) {
        this.detectName = detectName;
    }

    public String getDetectMainName() {
        return detectMainName;
    }

    public void setDetectMainName(String detectMainName) {
        this.detectMainName = detectMainName;
    }

    public String getFaultid() {
        return detectName;
    }

    public EarInfo getLeftEarInfo() {
        return leftEarInfo;
    }

    public void setLeftEarInfo(EarInfo leftEarInfo) {
        this.leftEarInfo = leftEarInfo;
    }

    public EarInfo getRightEarInfo() {
        return rightEarInfo;
    }

    public void setRightEarInfo(EarInfo rightEarInfo) {
        this.rightEarInfo = rightEarInfo;
    }
}
