/*
 * Serializable holder for an error code and for left and right SIDE values.
 */
package com.huawei.accessory.protocol.mbb;

import java.io.Serializable;

public class SIDEResult implements Serializable{
    private int errorCode;
    /**
     * Both sides start at 4, not 0, so a side that is never set reads back as 4.
     */
    private int isLeftSIDE = 4;
    private int isRightSIDE = 4;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getIsLeftSIDE() {
        return isLeftSIDE;
    }
    public void setIsLeftSIDE(int isLeftSIDE) {
        this.isLeftSIDE = isLeftSIDE;
    }

    public int getIsRightSIDE() {
        return isRightSIDE;
    }

    public void setIsRightSIDE(int isRightSIDE) {
        this.isRightSIDE = isRightSIDE;
    }

}
