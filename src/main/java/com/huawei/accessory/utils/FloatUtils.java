/*
 * Divides floats; a zero divisor gives infinity or NaN rather than throwing.
 */
package com.huawei.accessory.utils;

public class FloatUtils<F> {

    public static float divide(float dividend, float divisor) {
        return dividend / divisor;
    }
}
