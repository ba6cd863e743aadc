/*
 * Holds a log file list reply: one file name each for left, right and box, plus an error code.
 */
package com.huawei.accessory.protocol.mbb;

public class DeviceLogFileList {

    private String leftFileName;
    /**
     * The field name starts with a capital R, and its setter assigns it without this, relying on
     * the parameter's lower-case name to avoid shadowing.
     */
    private String RigthFileName;
    private String boxFileName;
    private int errorCode;

    public String getLeftFileName() {
        return leftFileName;
    }

    public void setLeftFileName(String leftFileName) {
        this.leftFileName = leftFileName;
    }

    public String getRigthFileName() {
        return RigthFileName;
    }

    public void setRigthFileName(String rigthFileName) {
        RigthFileName = rigthFileName;
    }

    public String getBoxFileName() {
        return boxFileName;
    }

    public void setBoxFileName(String boxFileName) {
        this.boxFileName = boxFileName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Wraps each name in single quotes, so a name never set prints as 'null'.
        final StringBuilder sb = new StringBuilder("DeviceLogFileList{");
        sb.append("leftFileName='").append(leftFileName).append('\'');
        sb.append(", RigthFileName='").append(RigthFileName).append('\'');
        sb.append(", boxFileName='").append(boxFileName).append('\'');
        sb.append(", errorCode=").append(errorCode);
        sb.append('}');
        return sb.toString();
    }
}
