package com.huawei.accessory.datatype;

/**
 * Stand-in: the first part of the maker's root key. The key is not part of this source, so the
 * part is empty and SecretKeyUtils.getRootKey derives no key.
 */
public class FirstRootKeyConstant {
    private FirstRootKeyConstant() {
    }

    public static String getFirstNewRootKey() {
        return "";
    }
}
