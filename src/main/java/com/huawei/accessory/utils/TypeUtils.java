/*
 * Classifies accessory product codes by exact, case-sensitive string match and maps some of them
 * to offering codes. Every predicate returns false for a null or empty code before comparing, so
 * callers can pass unchecked input. The grouped checks combine single codes, and isKnownProduct
 * reuses two of them. getOfferingCode stands apart and falls back to one default offering code for
 * empty or unlisted input. hasModelCode000117 works on a separate model code made of
 * dash-separated parts.
 */
package com.huawei.accessory.utils;

import android.text.TextUtils;

public class TypeUtils {
    private static final String OFFERING_CODE_OFFE00324090 = "OFFE00324090";

    private static final String OFFERING_CODE_OFFE00265348 = "OFFE00265348";

    private static final String TAG = "TypeUtils";

    private static final String PRODUCT_CODE_ZAA4 = "ZAA4";

    private static final String OFFERING_CODE_OFFE00171064 = "OFFE00171064";

    private static final String PRODUCT_CODE_ZAA1 = "ZAA1";

    /**
     * Matched literally by equals: the asterisks are part of the code, not wildcards, so only the
     * exact text "ZA0*undefine*" counts.
     */
    private static final String PRODUCT_CODE_ZA0Undefine = "ZA0*undefine*";

    private static final String OFFERING_CODE_OFFE00113769 = "OFFE00113769";

    private static final String OFFERING_CODE_OFFE00128891 = "OFFE00128891";

    private static final String PRODUCT_CODE_ZA02 = "ZA02";

    private static final String OFFERING_CODE_OFFE00149612 = "OFFE00149612";

    private static final String OFFERING_CODE_OFFE00143707 = "OFFE00143707";

    private static final String PRODUCT_CODE_ZB02 = "ZB02";

    private static final String OFFERING_CODE_OFFE00178882 = "OFFE00178882";

    private static final String PRODUCT_CODE_ZB04 = "ZB04";

    private static final String OFFERING_CODE_OFFE00183673 = "OFFE00183673";

    private static final String PRODUCT_CODE_ZA09 = "ZA09";

    private static final String PRODUCT_CODE_ZA04 = "ZA04";

    private static final String OFFERING_CODE_OFFE00119756 = "OFFE00119756";

    private static final String PRODUCT_CODE_ZA06 = "ZA06";

    private static final String PRODUCT_CODE_ZA07 = "ZA07";

    private static final String PRODUCT_CODE_ZA08 = "ZA08";

    private static final String PRODUCT_CODE_ZB05 = "ZB05";

    /**
     * True for exactly four codes: ZB02, ZB04, ZA02 and the literal undefined code. Any other text
     * gives false, including a different case such as "zb02".
     */
    public static boolean isZb02OrZb04OrZa02OrUndefined(String productCode) {
        boolean isMatch = false;
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        if (productCode.equals(PRODUCT_CODE_ZB02) || productCode.equals(PRODUCT_CODE_ZB04) || productCode.equals(PRODUCT_CODE_ZA02) || productCode.equals(PRODUCT_CODE_ZA0Undefine)) {
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Whether the product is one the app has a detail page for (the ids MainActivity routes).
     */
    public static boolean isKnownProduct(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        // Several codes accepted here, such as "004O", "ZA01", "ZAA2", "ZB02" and "ZB04", have no
        // entry in getOfferingCode, so that method returns its default offering code for them.
        return "004O".equals(productCode) || "ZA01".equals(productCode) || "ZA06".equals(productCode)
            || "ZA04".equals(productCode) || "ZA07".equals(productCode) || "ZA09".equals(productCode)
            || "ZAA4".equals(productCode) || "ZAA1".equals(productCode) || "ZAA2".equals(productCode)
            || isZa08OrZb05(productCode) || isZb02OrZb04OrZa02OrUndefined(productCode);
    }

    public static boolean isZa04(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        return productCode.equals(PRODUCT_CODE_ZA04);
    }

    public static boolean isZaa2(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        return productCode.equals("ZAA2");
    }

    public static boolean isZa07(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        return productCode.equals(PRODUCT_CODE_ZA07);
    }

    public static boolean isZa06(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        return productCode.equals(PRODUCT_CODE_ZA06);
    }

    public static boolean isZa09(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        return productCode.equals(PRODUCT_CODE_ZA09);
    }

    public static boolean isZa08OrZb05(String productCode) {
        boolean isMatch = false;
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        if (productCode.equals(PRODUCT_CODE_ZA08) || productCode.equals(PRODUCT_CODE_ZB05)) {
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Narrower than isZb02OrZb04OrZa02OrUndefined: only ZA02 and the literal undefined code match.
     */
    public static boolean isZa02OrUndefined(String productCode) {
        boolean isMatch = false;
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        if (productCode.equals(PRODUCT_CODE_ZA02) || productCode.equals(PRODUCT_CODE_ZA0Undefine)) {
            isMatch = true;
        }
        return isMatch;
    }

    public static boolean isZa02(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        return productCode.equals(PRODUCT_CODE_ZA02);
    }

    /**
     * Maps a product code to its offering code in two steps. The first switch turns the code into
     * a small index in c, and the second switch picks the constant for that index. For "ZB05", the
     * equals check in its case sets c to 5, so the result is OFFE00178882. "ZA01" matches no case
     * and gets OFFE00128891.
     */
    public static String getOfferingCode(String productCode) {
        String offeringCode;

        // A null or empty code returns the same default that unmatched codes get in the second
        // switch, with its own log message.
        if (TextUtils.isEmpty(productCode)) {
            LogUtils.logDebug(TAG, "pid isEmpty, walrus offeringCode = " +
                    OFFERING_CODE_OFFE00128891);
            return OFFERING_CODE_OFFE00128891;
        }
        // 65535 is the largest char value and matches none of the indices 0 to 8 below, so a code
        // that no case confirms ends in the default branch.
        char c = 65535;
        // Cases bucket on the string's hash code, and the equals inside each case confirms the
        // exact code, so a different string with the same hash leaves c at 65535. The break inside
        // each if and the break after it both just leave the switch.
        switch (productCode.hashCode()) {
            case 2745197:
                if (productCode.equals(PRODUCT_CODE_ZA06)) {
                    c = 2;
                    break;
                }
                break;
            case 2745198:
                if (productCode.equals(PRODUCT_CODE_ZA07)) {
                    c = 3;
                    break;
                }
                break;
            case 2745199:
                if (productCode.equals(PRODUCT_CODE_ZA08)) {
                    c = 4;
                    break;
                }
                break;
            case 2745200:
                if (productCode.equals(PRODUCT_CODE_ZA09)) {
                    c = 6;
                    break;
                }
                break;
            case 2745719:
                if (productCode.equals(PRODUCT_CODE_ZAA1)) {
                    c = 8;
                    break;
                }
                break;
            case 2745722:
                if (productCode.equals(PRODUCT_CODE_ZAA4)) {
                    c = 7;
                    break;
                }
                break;
            case 2746157:
                if (productCode.equals(PRODUCT_CODE_ZB05)) {
                    c = 5;
                    break;
                }
                break;
            case 2745193:
                if (productCode.equals(PRODUCT_CODE_ZA02)) {
                    c = 0;
                    break;
                }
                break;
            case -1892107563:
                if (productCode.equals(PRODUCT_CODE_ZA0Undefine)) {
                    c = 1;
                    break;
                }
                break;
            default:
                break;
        }
        // The index order does not follow the order of the constants above; for example, ZA02 is 0
        // and ZAA1 is 8. Adding a code therefore takes a matching pair of entries, one in each
        // switch.
        switch (c) {
            case 0:
                offeringCode = OFFERING_CODE_OFFE00171064;
                break;
            case 1:
                offeringCode = OFFERING_CODE_OFFE00113769;
                break;
            case 2:
                offeringCode = OFFERING_CODE_OFFE00143707;
                break;
            case 3:
                offeringCode = OFFERING_CODE_OFFE00119756;
                break;
            case 4:
                offeringCode = OFFERING_CODE_OFFE00149612;
                break;
            case 5:
                offeringCode = OFFERING_CODE_OFFE00178882;
                break;
            case 6:
                offeringCode = OFFERING_CODE_OFFE00183673;
                break;
            case 7:
                offeringCode = OFFERING_CODE_OFFE00324090;
                break;
            case 8:
                offeringCode = OFFERING_CODE_OFFE00265348;
                break;
            default:
                offeringCode = OFFERING_CODE_OFFE00128891;
                break;
        }
        // Reached for both matched and unmatched codes; only the empty-input return above logs
        // separately.
        LogUtils.logDebug(TAG, "walrus offeringCode = " + offeringCode);
        return offeringCode;
    }

    public static boolean isZb05(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        return productCode.equals(PRODUCT_CODE_ZB05);
    }


    /**
     * Checks only the second dash-separated part, so "X-000117" and "X-000117-Y" give true while
     * "000117-X" gives false. A code without a dash yields one part and returns false. Split also
     * drops trailing empty parts, so "X-" has one part as well.
     */
    public static boolean hasModelCode000117(String modelCode) {
        if (TextUtils.isEmpty(modelCode)) {
            return false;
        }
        String[] code = modelCode.split("-");
        if (code.length < 2) {
            return false;
        }

        return TextUtils.equals(code[1], "000117");
    }
}
