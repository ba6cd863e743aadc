/*
 * Plain holder for a file offset, length, bitmap and error code, all set and read through
 * accessors.
 */
package com.huawei.accessory.protocol.mbb;

public class ApplyFileRsq {

    private int file_offset;
    private int file_length;
    private byte[] file_apply_bitmap;
    private int errorCode;

    public ApplyFileRsq() {
    }

    public int getFile_offset() {
        return file_offset;
    }

    public void setFile_offset(int file_offset) {
        this.file_offset = file_offset;
    }

    public int getFile_length() {
        return file_length;
    }

    public void setFile_length(int file_length) {
        this.file_length = file_length;
    }

    public byte[] getFile_apply_bitmap() {
        return file_apply_bitmap;
    }

    /**
     * Keeps the caller's array itself, and the getter returns that same array, so changes made
     * through either reference are shared.
     */
    public void setFile_apply_bitmap(byte[] file_apply_bitmap) {
        this.file_apply_bitmap = file_apply_bitmap;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
