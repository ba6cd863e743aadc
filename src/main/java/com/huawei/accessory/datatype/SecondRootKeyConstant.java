package com.huawei.accessory.datatype;

/**
 * Stand-in: the second part of the maker's root key. The key is not part of this source, so the
 * part is empty and SecretKeyUtils.getRootKey derives no key.
 */
public class SecondRootKeyConstant {
    private SecondRootKeyConstant() {
    }

    public static String getSecondNewRootKey() {
        return "";
    }
}
