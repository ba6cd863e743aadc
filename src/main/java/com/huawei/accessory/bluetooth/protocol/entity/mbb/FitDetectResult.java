/*
 * Carries one integer fit-detection state and prints it through toString; the value stays 0 until
 * setFittingDetectStateResult is called.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class FitDetectResult {

    private int fittingDetectStateResult;

    public int getFittingDetectStateResult() {
        return fittingDetectStateResult;
    }

    public void setFittingDetectStateResult(int fittingDetectStateResult) {
        this.fittingDetectStateResult = fittingDetectStateResult;
    }

    @Override
    public String toString() {
        return "FitDetectResult{" +
            "fittingDetectStateResult=" + fittingDetectStateResult +
            '}';
    }
}
