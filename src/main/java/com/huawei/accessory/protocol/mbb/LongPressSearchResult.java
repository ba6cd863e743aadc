/*
 * Holds a long-press query result: left and right config Strings, an error code, and a byte list
 * of long-press functions.
 */
package com.huawei.accessory.protocol.mbb;

public class LongPressSearchResult {

    private String leftComponentConfig;
    private String rigthComponentConfig;


    private int errorCode;

    public String getLeftComponentConfig() {
        return leftComponentConfig;
    }

    public void setLeftComponentConfig(String leftComponentConfig) {
        this.leftComponentConfig = leftComponentConfig;
    }

    public String getRigthComponentConfig() {
        return rigthComponentConfig;
    }

    public void setRigthComponentConfig(String rigthComponentConfig) {
        this.rigthComponentConfig = rigthComponentConfig;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    /**
     * The setter stores the given array and the getter returns that same array, so changes through
     * either reference are seen by every holder; null is accepted.
     */
    private byte[] longPressFunctionList;

    public byte[] getLongPressFunctionList() {
        return longPressFunctionList;
    }

    public void setLongPressFunctionList(byte[] longPressFunctionList) {
        this.longPressFunctionList = longPressFunctionList;
    }
}
