/*
 * Fixed lookup tables, filled once in the static block, map product ids to device names and host
 * module ids to product ids. Unknown keys give "" rather than null. The region checks compare a
 * country code with "CN" and a region with "domestic". One process-wide current product id is
 * kept, and within this class it is only set and logged.
 */
package com.huawei.accessory.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Country and region rules of the app, and the product ids it knows.
 */
public class CountryUtil {
    private static final String CHINA = "CN";

    private static final String DOMESTIC = "domestic";

    /**
     * This maps product id to name, and several ids share a name: ZA02, ZB02 and ZB04 all give
     * "Walrus".
     */
    private static final Map<String, String> DEVICE_NAMES = new HashMap<>();

    /**
     * This maps host module id to product id. Only three modules are known, and each maps to an id
     * that also has a name in DEVICE_NAMES.
     */
    private static final Map<String, String> MODULE_PRODUCTS = new HashMap<>();

    /**
     * This is static, so one value is shared by the whole process and is replaced by each call to
     * setCurrentProductId.
     */
    private static String currentProductId = "";

    static {
        DEVICE_NAMES.put("004O", "Accessory");
        DEVICE_NAMES.put("ZA01", "CM530");
        DEVICE_NAMES.put("ZA02", "Walrus");
        DEVICE_NAMES.put("ZB02", "Walrus");
        DEVICE_NAMES.put("ZB04", "Walrus");
        DEVICE_NAMES.put("ZA04", "Nile");
        DEVICE_NAMES.put("ZA06", "Roc");
        DEVICE_NAMES.put("ZA07", "Mermaid");
        DEVICE_NAMES.put("ZA08", "Otter");
        DEVICE_NAMES.put("ZB05", "Otter");
        DEVICE_NAMES.put("ZA09", "Hero");
        DEVICE_NAMES.put("ZAA4", "Hero");
        DEVICE_NAMES.put("ZAA1", "Puffer");
        DEVICE_NAMES.put("ZAA2", "Rhein");
        MODULE_PRODUCTS.put("00003C", "ZA07");
        MODULE_PRODUCTS.put("000129", "ZA09");
        MODULE_PRODUCTS.put("000135", "ZAA4");
    }

    private CountryUtil() {
    }

    public static void setCurrentProductId(String productId) {
        currentProductId = productId;
        LogUtils.logInfo("CountryUtil", "current product " + currentProductId);
    }

    /**
     * The name of a product id; "" for an unknown id.
     */
    public static String getDeviceName(String productId) {
        String name = DEVICE_NAMES.get(productId);
        return name == null ? "" : name;
    }

    /**
     * The product id of a device module id from the host; "" for an unknown module.
     */
    public static String getProductIdByModuleId(String moduleId) {
        String productId = MODULE_PRODUCTS.get(moduleId);
        return productId == null ? "" : productId;
    }

    public static boolean isChina(String countryCode) {
        // The comparison ignores case, so "cn" counts as China, and a null code gives false.
        return CHINA.equalsIgnoreCase(countryCode);
    }

    public static boolean isDomesticCountry(String countryCode) {
        // Domestic means China only, by the same case-insensitive check.
        return isChina(countryCode);
    }

    public static boolean isDomesticRegion(Context context) {
        // A null context gives false before any country code is read.
        return context != null && isChina(CommonUtils.getCountryCode(context));
    }

    public static boolean isSupportedRegion(String region) {
        // The comparison is exact and case-sensitive, so "Domestic" or null gives false.
        return DOMESTIC.equals(region);
    }
}
