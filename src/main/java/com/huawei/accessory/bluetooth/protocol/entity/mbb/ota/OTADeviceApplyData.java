/*
 * Stores a file offset, a file length and an apply bitmap on top of ABaseMbbEntity, read and
 * written only through plain accessors, with toString printing all three.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.ota;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.ABaseMbbEntity;

import java.util.Arrays;

/**
 * OTA设备申请数据
 *
 */
public class OTADeviceApplyData extends ABaseMbbEntity {

    private int fileOffset;

    private int fileLength;

    private byte[] fileApplyBitmap;

    @Override
    public String toString() {
        return "OTADeviceApplyData{" +
                "fileOffset=" + fileOffset +
                ", fileLength=" + fileLength +
                ", fileApplyBitmap=" + Arrays.toString(fileApplyBitmap) +
                '}';
    }

    public int getFileOffset() {
        return fileOffset;
    }

    public void setFileOffset(int fileOffset) {
        this.fileOffset = fileOffset;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public byte[] getFileApplyBitmap() {
        return fileApplyBitmap;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show through the
     * getter.
     */
    public void setFileApplyBitmap(byte[] fileApplyBitmap) {
        this.fileApplyBitmap = fileApplyBitmap;
    }
}
