/*
 * Runs one NPS flow off the main thread: the constructor stores a context and device info,
 * setOnDataFinishedListener stores the cache listener, and doInBackground passes all three to
 * NpsProcessImpl.startNps.
 */
package com.huawei.accessory.ui.nps.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.ui.nps.callback.NpsErrorCallback;
import com.huawei.accessory.ui.nps.callback.NpsCacheListener;
import com.huawei.accessory.ui.nps.process.NpsProcessImpl;
import com.huawei.accessory.utils.LogUtils;

public class  NpsTask extends AsyncTask {

    @SuppressLint("StaticFieldLeak")
    private Context context;

    private DeviceInfo deviceInfo;

    private NpsCacheListener listener;


    public NpsTask(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The listener is read when the task runs, so it must be set before execute. The error
        // callback only logs, and the task result is always null.
        new NpsProcessImpl().startNps(deviceInfo, context, listener, new NpsErrorCallback() {
            @Override
            public void onError(String errCode) {
                LogUtils.logInfo("NpsTask", "NpsTask finished Task");
            }
        });
        return null;
    }


    public void setOnDataFinishedListener(NpsCacheListener npsCacheListener) {
        listener = npsCacheListener;
    }

}
