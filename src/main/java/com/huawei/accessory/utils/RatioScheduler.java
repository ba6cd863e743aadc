package com.huawei.accessory.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.accessory.utils.thread.ThreadUtils;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. counter and scheduledFuture belong to the single ratio task that is
 * currently running.
 */
public class RatioScheduler {
    private static final String logTag = "am";
    private volatile Integer counter = 0 ;
    private ScheduledFuture scheduledFuture;

    private RatioScheduler() {
    }

    public static RatioScheduler getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        static RatioScheduler instance = new RatioScheduler();
    }

    /**
     * Cycle exec a  Thread
     *
     * @param period period in seconds
     * @param delay initial delay in seconds
     * @param runnable a  Runnable
     * @return ScheduledFuture, or null if the task could not be scheduled
     */
    public ScheduledFuture scheduleTask(int period, int delay, Runnable runnable) {
        LogUtils.logInfo(logTag, " ---- exec ----");
        ScheduledFuture sf = null;
        try {
            // delay comes before period in this call, the reverse of the parameter order of
            // scheduleTask.
            sf = ThreadUtils.schedulePeriodic(runnable, delay, period, TimeUnit.SECONDS);
        } catch (RejectedExecutionException | NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        LogUtils.logInfo(logTag, "exec, Finished all threads");
        return sf;
    }

    /**
     * Periodically sends the progress ratio to the handler
     *
     * @param what message code
     * @param oldBundle bundle with ratio, restartTime and totalSize
     * @param ratioT period in seconds
     * @param handler Handler receiving the messages
     */
    public void startRatioTask(int what,Bundle oldBundle,int ratioT,final Handler handler) {
        LogUtils.logInfo(logTag, " ---- ratio exec ----");
        try {
            // The counter restarts at 0 for each new ratio task. The first tick runs at once, with
            // counter 0.
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            counter = 0;
            scheduledFuture = ThreadUtils.schedulePeriodic(new Runnable() {
                @Override
                public void run() {

                    if (handler != null) {

                        Bundle bundleTemp = oldBundle != null ? new Bundle(oldBundle) : null;
                        Message message = handler.obtainMessage();
                        message.what = what;

                        if(oldBundle != null) {
                            int ratio = bundleTemp.getInt("ratio", 100);
                            int ratioEnd = bundleTemp.getInt("restartTime");
                            int totalsize = bundleTemp.getInt("totalSize");
                            LogUtils.logVerbose("retranStar", ""+ratio);
                            int retran = 100;
                            if(ratioEnd != 0){
                                // Integer arithmetic. With ratio 40, ratioEnd 60 and counter 15
                                // the result is 40 + 60*2*15/60 = 70. It reaches 100 when counter
                                // equals ratioEnd/2 and keeps rising after that.
                                retran = ratio + (100 - ratio) * 2 * counter / ratioEnd;
                            }else{
                                LogUtils.logError(logTag, "Division by zero attempted!");
                            }
                            LogUtils.logVerbose("retran", retran+"---"+ counter);
                            // A fresh copy of the caller's bundle is modified and sent on every
                            // tick.
                            bundleTemp.putInt("totalSize", totalsize);
                            bundleTemp.putInt("ratioT", retran);
                            message.setData(bundleTemp);
                        }
                        handler.sendMessage(message);
                    }
                    // counter increases even when handler is null, so the ratio keeps advancing
                    // between messages.
                    counter ++;
                }
            }, 0, ratioT, TimeUnit.SECONDS);
        } catch (RejectedExecutionException | NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        LogUtils.logInfo(logTag, "Finished all threads");
    }

    /**
     * Cancel the cycle
     */
    public void cancelTask() {
        // cancel(true) interrupts a tick that is running. The reference is cleared so a second
        // cancel does nothing.
        counter = 0;
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            LogUtils.logDebug(logTag, "scheduledFuture canceled");
        }
        scheduledFuture = null;
    }
}
