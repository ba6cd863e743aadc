/*
 * Mutable record of device details: version strings, type, identifiers, model and name, plus
 * support flags, an error code and an ota package name. Every field goes in and out through a
 * plain getter and setter with no conversion. toString prints all sixteen fields on one line,
 * which makes it the single place that must be updated by hand when a field is added.
 */
package com.huawei.accessory.protocol.mbb;

public class BtInformation {
    private String BT_version;
    /**
     * device_type, device_support_healthapp, device_id_to_server_type and errorCode are ints that
     * read 0 until set; all the other fields are Strings that read null.
     */
    private int device_type;
    private String device_version;
    private String device_phone_number;
    private String device_bt_mac;
    private String device_imei;
    private String device_soft_version;
    private String device_opensource_version;
    private String device_sn;
    private String device_model;
    private String device_emmc_id;
    private String device_name;
    /**
     * 是否支持healthApp
     */
    private int device_support_healthapp;
    private int device_id_to_server_type;
    /**
     * errorCode sits beside the data fields, and nothing here clears or ignores the data when it
     * is nonzero.
     */
    private int errorCode;
    /**
     * ota net package name
     */
    private String device_ota_packagename;


    public String getDevice_ota_packagename() {
        return device_ota_packagename;
    }

    public void setDevice_ota_packagename(String device_ota_packagename) {
        this.device_ota_packagename = device_ota_packagename;
    }

    public String getBT_version() {
        return BT_version;
    }

    public void setBT_version(String BT_version) {
        this.BT_version = BT_version;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public String getDevice_version() {
        return device_version;
    }

    /**
     * Like every setter here, this stores the value verbatim with no format or null check, so
     * version strings and identifiers keep whatever form the caller supplied.
     */
    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public String getDevice_phone_number() {
        return device_phone_number;
    }

    public void setDevice_phone_number(String device_phone_number) {
        this.device_phone_number = device_phone_number;
    }

    public String getDevice_bt_mac() {
        return device_bt_mac;
    }

    public void setDevice_bt_mac(String device_bt_mac) {
        this.device_bt_mac = device_bt_mac;
    }

    public String getDevice_imei() {
        return device_imei;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public String getDevice_soft_version() {
        return device_soft_version;
    }

    public void setDevice_soft_version(String device_soft_version) {
        this.device_soft_version = device_soft_version;
    }

    public String getDevice_opensource_version() {
        return device_opensource_version;
    }

    public void setDevice_opensource_version(String device_opensource_version) {
        this.device_opensource_version = device_opensource_version;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_emmc_id() {
        return device_emmc_id;
    }

    public void setDevice_emmc_id(String device_emmc_id) {
        this.device_emmc_id = device_emmc_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }


    /**
     * Returns the stored int as is. The field's doc comment describes a yes-or-no question, but
     * any integer can be stored, and no mapping to yes or no is enforced.
     */
    public int getDevice_support_healthapp() {
        return device_support_healthapp;
    }

    public void setDevice_support_healthapp(int device_support_healthapp) {
        this.device_support_healthapp = device_support_healthapp;
    }

    /**
     * An int code returned as stored; this class attaches no meaning to its values.
     */
    public int getDevice_id_to_server_type() {
        return device_id_to_server_type;
    }

    public void setDevice_id_to_server_type(int device_id_to_server_type) {
        this.device_id_to_server_type = device_id_to_server_type;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Builds the text by string concatenation, so a null String field prints as null. Most String
     * values are wrapped in single quotes, but device_ota_packagename is printed bare, as are the
     * int fields. A new field appears here only if it is appended by hand.
     */
    @Override
    public String toString() {
        return "BtInformation{" +
                "BT_version='" + BT_version + '\'' +
                ", device_type=" + device_type +
                ", device_version='" + device_version + '\'' +
                ", device_phone_number='" + device_phone_number + '\'' +
                ", device_bt_mac='" + device_bt_mac + '\'' +
                ", device_imei='" + device_imei + '\'' +
                ", device_soft_version='" + device_soft_version + '\'' +
                ", device_opensource_version='" + device_opensource_version + '\'' +
                ", device_sn='" + device_sn + '\'' +
                ", device_model='" + device_model + '\'' +
                ", device_emmc_id='" + device_emmc_id + '\'' +
                ", device_name='" + device_name + '\'' +
                ", device_support_healthapp=" + device_support_healthapp +
                ", device_id_to_server_type=" + device_id_to_server_type +
                ", errorCode=" + errorCode +
                ", device_ota_packagename=" + device_ota_packagename +
                '}';
    }
}
