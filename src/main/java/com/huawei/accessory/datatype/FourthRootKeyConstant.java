package com.huawei.accessory.datatype;

/**
 * Stand-in: the fourth part of the maker's root key, old and new. The key is not part of this
 * source, so both are empty and SecretKeyUtils.initKeys leaves its cache empty.
 */
public class FourthRootKeyConstant {
    private FourthRootKeyConstant() {
    }

    public static String getFourthRootKey() {
        return "";
    }

    public static String getFourthNewRootKey() {
        return "";
    }
}
