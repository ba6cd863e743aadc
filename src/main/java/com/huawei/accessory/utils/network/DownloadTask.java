/*
 * Holds the state of one download: the OkHttp Call it was started with, fixed at construction,
 * plus a pause flag and a target file that callers set and read later.
 */
package com.huawei.accessory.utils.network;

import java.io.File;
import java.io.Serializable;

import okhttp3.Call;

public class DownloadTask implements Serializable {
    private Call mCall;

    private boolean isPaused;

    private File mFile;


    public DownloadTask(Call call) {
        mCall = call;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public Call getCall() {
        return mCall;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public File getFile() {
        return mFile;
    }

}
