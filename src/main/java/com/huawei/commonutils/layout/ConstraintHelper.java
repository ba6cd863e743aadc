package com.huawei.commonutils.layout;

/**
 * ConstraintSetUtils under the name some pages call it by (its static methods are inherited).
 */
public final class ConstraintHelper extends ConstraintSetUtils {
    private ConstraintHelper() {
    }
}
