/*
 * Holds language settings exchanged with the device: a result, the phone and supported language
 * lists as Strings, a phone unit int and an error code.
 */
package com.huawei.accessory.protocol.mbb;

public class LanguageInformation {

    /**
     * result and errorCode are separate fields, and both start at 0 until set.
     */
    private int result;
    /**
     * Each list is a single String, so any split into entries is left to the caller.
     */
    private String cellphone_language_list;
    private String support_language_list;
    private int cellphone_unit;
    private int errorCode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCellphone_language_list() {
        return cellphone_language_list;
    }

    public void setCellphone_language_list(String cellphone_language_list) {
        this.cellphone_language_list = cellphone_language_list;
    }

    public String getSupport_language_list() {
        return support_language_list;
    }

    public void setSupport_language_list(String support_language_list) {
        this.support_language_list = support_language_list;
    }

    public int getCellphone_unit() {
        return cellphone_unit;
    }

    public void setCellphone_unit(int cellphone_unit) {
        this.cellphone_unit = cellphone_unit;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
