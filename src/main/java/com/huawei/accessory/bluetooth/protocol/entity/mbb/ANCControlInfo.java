/*
 * Holds a left and a right control value plus a result code, with plain getters and setters and a
 * toString for logging. It also publishes a set of named integer codes that other code can compare
 * those values against.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class ANCControlInfo {
    private int left_ANC_control;
    private int right_ANC_control;
    /**
     * Starts at -1 so a result that was never set can be told apart from any non-negative code.
     */
    private int result = -1;
    public static final int ON_PENETRATE = 9;
    public static final int NOISE_PENETRATE = 6;
    public static final int NOISE_ON = 7;
    public static final int NOISE_ON_PENETRATE = 11;
    public static final int ON_PENETRATE_AI = 4;
    public static final int NOISE_PENETRATE_AI = 3;
    public static final int NOISE_ON_AI = 1;
    public static final int NOISE_ON_PENETRATE_AI = 2;

    public int getLeftAncControl() {
        return left_ANC_control;
    }

    public void setLeftAncControl(int left_ANC_control) {
        this.left_ANC_control = left_ANC_control;
    }

    public int getRightAncControl() {
        return right_ANC_control;
    }

    public void setRightAncControl(int right_ANC_control) {
        this.right_ANC_control = right_ANC_control;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ANCControlInfo{" +
                "left_ANC_control=" + left_ANC_control +
                ", right_ANC_control=" + right_ANC_control +
                ", result=" + result +
                '}';
    }
}
