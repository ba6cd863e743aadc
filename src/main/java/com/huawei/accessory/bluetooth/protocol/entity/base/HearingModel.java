package com.huawei.accessory.bluetooth.protocol.entity.base;

import android.os.Handler;
import android.os.Looper;

import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One request on its way to a device: the link frames LinkLayer made of it, the callbacks waiting
 * for its reply, and its overtime. Each send attempt (setSendTime) starts the overtime anew; when it
 * runs out before cancelTimer, the request is marked timed out and every callback gets
 * {@link #ERROR_OVERTIME}.
 */
public class HearingModel {
    /**
     * Code of a request that got no reply within its overtime.
     */
    public static final int ERROR_OVERTIME = 1002;

    private static final Handler TIMER = new Handler(Looper.getMainLooper());

    private final String mac;

    private final List<byte[]> frames = new ArrayList<>();

    private final Set<ResponseCallback> callbacks = new LinkedHashSet<>();

    private byte sof;

    private byte serviceID;

    private byte commandID;

    private String datas;

    private int overtime;

    private volatile long sendTime;

    private int maxResendCount;

    private int resendCount;

    private long resendInterval;

    private volatile boolean timeout;

    private final Runnable overtimeTask = new Runnable() {
        @Override
        public void run() {
            timeout = true;
            for (ResponseCallback callback : getCallbacks()) {
                callback.onFailed(ERROR_OVERTIME);
            }
        }
    };

    public HearingModel(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setSOF(byte sof) {
        this.sof = sof;
    }

    public byte getSOF() {
        return sof;
    }

    public void setServiceID(byte serviceID) {
        this.serviceID = serviceID;
    }

    public byte getServiceID() {
        return serviceID;
    }

    public void setCommandID(byte commandID) {
        this.commandID = commandID;
    }

    public byte getCommandID() {
        return commandID;
    }

    public void addFrame(byte[] frame) {
        frames.add(frame);
    }

    /**
     * The link frames to write, in order.
     */
    public List<byte[]> getSendData() {
        return frames;
    }

    /**
     * Text of a string command; it becomes the tag its AT reply is matched by.
     */
    public void setDatas(String datas) {
        this.datas = datas;
    }

    public String getDatas() {
        return datas;
    }

    /**
     * The service and command id in hex (as ProtocolMessage.getTag gives them for the reply), or
     * the text of a string command.
     */
    public String getTag() {
        if (datas != null) {
            return datas;
        }
        return ByteUtils.toHexString(new byte[]{serviceID, commandID});
    }

    public String getCommandString() {
        StringBuilder builder = new StringBuilder();
        for (byte[] frame : frames) {
            builder.append(ByteUtils.toHexString(frame));
        }
        return builder.toString();
    }

    public HearingModel setOvertime(int overtime) {
        this.overtime = overtime;
        return this;
    }

    public int getOvertime() {
        return overtime;
    }

    /**
     * Stamps a send attempt and (re)starts the overtime of this request.
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
        timeout = false;
        TIMER.removeCallbacks(overtimeTask);
        if (overtime > 0) {
            TIMER.postDelayed(overtimeTask, overtime);
        }
    }

    public long getSendTime() {
        return sendTime;
    }

    public void cancelTimer() {
        TIMER.removeCallbacks(overtimeTask);
    }

    public boolean isTimeout() {
        return timeout;
    }

    public HearingModel addCallback(ResponseCallback callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
        return this;
    }

    public void addCallbacks(Set<ResponseCallback> others) {
        if (others == null) {
            return;
        }
        synchronized (callbacks) {
            callbacks.addAll(others);
        }
    }

    /**
     * A copy, so callers may iterate while callbacks are added.
     */
    public Set<ResponseCallback> getCallbacks() {
        synchronized (callbacks) {
            return new LinkedHashSet<>(callbacks);
        }
    }

    public void setMaxResendCount(int maxResendCount) {
        this.maxResendCount = maxResendCount;
    }

    public int getMaxResendCount() {
        return maxResendCount;
    }

    public int getResendCount() {
        return resendCount;
    }

    public void increaseResendCount() {
        resendCount++;
    }

    public void setResendInterval(long resendInterval) {
        this.resendInterval = resendInterval;
    }

    public long getResendInterval() {
        return resendInterval;
    }

    @Override
    public String toString() {
        return "HearingModel{mac=" + CommonUtils.convertMac(mac) + ", tag=" + getTag() + ", overtime=" + overtime
                + ", callbacks=" + callbacks.size() + "}";
    }
}
