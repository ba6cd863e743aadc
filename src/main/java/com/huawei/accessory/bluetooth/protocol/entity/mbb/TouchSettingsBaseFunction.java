/*
 * Base holder for one touch gesture's left and right function codes and the list of allowed codes.
 * Subclasses supply getFunctionString, which the left and right label getters call.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

import java.util.Arrays;

public abstract class TouchSettingsBaseFunction {
    public static final int NO_FUNCTION = 0xff;

    /**
     * Both start at -1, which no subclass case matches, so their labels read unknown until these
     * public fields are written.
     */
    public int left = -1;
    public int right = -1;
    public byte[] list;

    protected abstract String getFunctionString(int value);

    public String getLeftFunctionString() {
        return getFunctionString(left);
    }

    public String getRightFunctionString() {
        return getFunctionString(right);
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public void setList(byte[] list) {
        this.list = list;
    }

    public byte[] getList() {
        return list != null ? list : new byte[]{};
    }

    /**
     * Returns the index of the first byte whose unsigned value equals left, or 0 when none
     * matches. It reads list directly, so list must be set first.
     */
    public int getLeftPosition() {
        for (int i = 0; i < list.length; i++) {
            if (left == (list[i] & 0xff)) {
                return i;
            }
        }
        return 0;
    }

    public int getRightPosition() {
        for (int i = 0; i < list.length; i++) {
            if (right == (list[i] & 0xff)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return "TouchSettingsBaseFunction{" +
            "left=" + left +
            ", right=" + right +
            ", list=" + Arrays.toString(list) +
            '}';
    }
}
