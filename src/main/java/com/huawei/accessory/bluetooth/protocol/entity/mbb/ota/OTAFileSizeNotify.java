/*
 * Holds a device's report of received bytes against the valid package size and turns the pair into
 * a progress ratio and a whole-number percentage. A separate progress string is stored alongside
 * but plays no part in either calculation.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.ota;

/**
 * OTA文件大小通知
 * 用于OTA设备反馈收到的文件大小和期望的文件大小
 *
 */
public class OTAFileSizeNotify {

    private int packageValidSize;

    private int receivedFileSize;

    private String Progress_ratio;

    /**
     * 获取进度百分比
     *
     * @return 进度百分比
     */
    public double getPercent() {
        // Both sides are cast to double to avoid integer division: 512 received of 2048 gives 0.25
        // rather than 0.
        return ((double) receivedFileSize / (double) packageValidSize);
    }

    /**
     * 获取进度百分百整数
     *
     * @return 进度百分比整数
     */
    public int getPercentInt() {
        // The int cast truncates toward zero, so a ratio of 0.2549 gives 25, not 26.
        return (int)(getPercent() * 100);
    }

    public OTAFileSizeNotify() {
        // Starts at 1 so getPercent divides by a non-zero size before the real size is set.
        packageValidSize = 1;
    }

    @Override
    public String toString() {
        return "OTADfuFileSizeNotify{" +
                "packageValidSize=" + packageValidSize +
                ", receivedFileSize=" + receivedFileSize +
                '}';
    }

    public int getPackageValidSize() {
        return packageValidSize;
    }

    public void setPackageValidSize(int packageValidSize) {
        this.packageValidSize = packageValidSize;
    }

    public int getReceivedFileSize() {
        return receivedFileSize;
    }

    public void setReceivedFileSize(int receivedFileSize) {
        this.receivedFileSize = receivedFileSize;
    }

    public String getProgressRatio() {
        return Progress_ratio;
    }

    public void setProgressRatio(String progress_ratio) {
        this.Progress_ratio = progress_ratio;
    }

}
