/*
 * Classifies a device model string by searching it for a fixed, case-sensitive substring: "AM" for
 * isHonorDevice, "CM" for isHuaweiDevice and "BTFWal" for isWalrusDevice. Each method compiles its
 * pattern on every call. If compiling or matching throws one of the caught exceptions, the method
 * logs at debug level and returns false.
 */
package com.huawei.accessory.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DeviceModelUtils {
    /**
     * isHonorDevice
     *
     * @param model device name
     * @return true means honor device
     */
    public static boolean isHonorDevice(String model) {
        boolean isHonorDevice = false;
        try {
            // find() matches the substring anywhere, so "XAM1" gives true while "xam1" gives
            // false. The pattern holds no regex metacharacters.
            Pattern p = Pattern.compile("AM");
            Matcher m = p.matcher(model);
            isHonorDevice = m.find();
        } catch (PatternSyntaxException e) {
            // PatternSyntaxException must be caught before IllegalArgumentException because it is
            // a subclass; the reverse order would not compile.
            LogUtils.logDebug("ContentValues", "isHonorDevice ERROR = PatternSyntaxException");
            return false;
        } catch (IllegalArgumentException e) {
            LogUtils.logDebug("ContentValues", "isHonorDevice ERROR = IllegalArgumentException");
            return false;
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logDebug("ContentValues", "isHonorDevice ERROR = IndexOutOfBoundsException");
            return false;
        }
        return isHonorDevice;
    }

    /**
     * isHuaweiDevice
     *
     * @param model device name
     * @return true means Huawei device
     */
    public static boolean isHuaweiDevice(String model) {
        boolean isHuaweiDevice = false;
        try {
            // Same search with "CM". A model containing both "AM" and "CM" makes isHonorDevice and
            // isHuaweiDevice both return true.
            Pattern p = Pattern.compile("CM");
            Matcher m = p.matcher(model);
            isHuaweiDevice = m.find();
        } catch (PatternSyntaxException e) {
            LogUtils.logDebug("ContentValues", "isHuaweiDevice ERROR = PatternSyntaxException");
            return false;
        } catch (IllegalArgumentException e) {
            LogUtils.logDebug("ContentValues", "isHuaweiDevice ERROR = IllegalArgumentException");
            return false;
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logDebug("ContentValues", "isHuaweiDevice ERROR = IndexOutOfBoundsException");
            return false;
        }
        return isHuaweiDevice;
    }


    /**
     * isWalrusDevice
     *
     * @param modelName device name
     * @return true means walrus device
     */
    public static boolean isWalrusDevice(String modelName) {
        boolean result;
        try {
            // A match needs the exact sequence "BTFWal" in that case, so "BTFWAL" alone gives
            // false.
            String match = "BTFWal";
            Pattern patten = Pattern.compile(match);
            Matcher matcher = patten.matcher(modelName);
            result = matcher.find();
        } catch (PatternSyntaxException e) {
            LogUtils.logDebug("ContentValues", "isWalrusDevice ERROR = PatternSyntaxException");
            return false;
        } catch (IllegalArgumentException e) {
            LogUtils.logDebug("ContentValues", "isWalrusDevice ERROR = IllegalArgumentException");
            return false;
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logDebug("ContentValues", "isWalrusDevice ERROR = IndexOutOfBoundsException");
            return false;
        }
        return result;
    }
}
