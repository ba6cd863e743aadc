/*
 * Runs an accessory firmware update in the background and passes its state on to the UI.
 * onHandleIntent either starts an OtaManager update directly (action 10000) or starts a download
 * task through OtaTaskManager (action 10001). When that task succeeds, otaProgressListener hands
 * the downloaded file to OtaManager. Device results arrive through deviceResultCallback, which
 * turns them into numbered messages on handler; handler forwards some to EventBus or restarts the
 * task. The listener callbacks and onHandleIntent share the progress fields, and onHandleIntent
 * resets them before each new task.
 */
package com.huawei.accessory.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.huawei.accessory.AccessoryApp;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.datatype.DeviceResult;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.file.path.PathBuilder;
import com.huawei.accessory.ota.DeviceResultListener;
import com.huawei.accessory.ui.newota.manager.OtaManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAFileSizeNotify;
import com.huawei.accessory.task.OtaProgressListener;
import com.huawei.accessory.task.OtaTaskManager;
import com.huawei.accessory.utils.Logger;

public class OtaService extends IntentService {

    /**
     * Last package size the device reported in a 700 result; it is the divisor for the transfer
     * percent.
     */
    private int packageValidSize = 1;
    private int receivedFileSize = 0;
    /**
     * Overall download percent shown to the user, while lastProgress holds the value reached at
     * the last failure so that a restarted task continues from there.
     */
    private int progressPercent = 0;
    private int lastProgress = 0;
    /**
     * Counts failed download attempts since the last start or success; onFailure restarts the task
     * only while this is below 3.
     */
    private int failureCount = 0;

    private Context context;
    OtaProgressListener otaProgressListener = new OtaProgressListener() {
        @Override
        public void onSuccess(String msg) {
            Logger.info("OtaService", "onSuccess  msg == " + msg);
            if (msg != null) {
                sendMessage(4, 0);
            }
            progressPercent = 0;
            lastProgress = 0;
            failureCount = 0;

            // Blocks the calling thread for two seconds before handing the file to OtaManager, but
            // only when a file name came back.
            if (msg != null) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            String newOtaVersion = AccessoryApp.getInstance().getOtaInfo().getOtaVersion();
            String newVersionId = AccessoryApp.getInstance().getOtaInfo().getVersionId();
            Logger.info("OtaService", "newOtaVersion = " + newOtaVersion + "  newVersionId = " + newVersionId);
            // The downloaded file is looked up under the new version id's directory, as that path
            // plus "/" plus msg.
            String path = PathBuilder.getVersionPath(newVersionId) + "/" + msg;
            OtaManager.getInstance().startUpdate(path, newOtaVersion);
        }

        @Override
        public void onProgress(int percent) {
            // Maps the restarted task's percent into the range left after the last failure, using
            // integer math; with lastProgress 40 and percent 50 this gives 40 + 60 * 50 / 100 =
            // 70, and percent 100 always yields 100.
            progressPercent = lastProgress + (100 - lastProgress) * percent / 100;
            sendMessage(0, progressPercent);
        }

        @Override
        public void onFailure(int code, Object data) {
            AccessoryApp.getInstance().setOtaRunning(false);
            // Keeps the progress reached so that the next attempt's percents fill only the
            // remaining range.
            lastProgress = progressPercent;
            failureCount ++;
            // retry at most twice
            if (failureCount < 3) {
                // Message 5 makes handler call OtaTaskManager.start(null) again on the handler's
                // thread.
                sendMessage(5, 0);
            }
        }

        @Override
        public void onInfo(int code, String msg) {

        }
    };

    DeviceResultListener deviceResultCallback = new DeviceResultListener() {
        @Override
        public void onDeviceResult(DeviceResult deviceResult) {
            // Maps device result codes to message ids: 200 reports completion at 100, 700 carries
            // the transfer size, and 900 sends id 11.
            if (deviceResult != null) {
                switch (deviceResult.getCode()) {
                    case 200:
                        sendMessage(1, 100);
                        break;
                    case 700:
                        Logger.logValues("fileSize", new String[]{"" + deviceResult.getResult()});
                        OTAFileSizeNotify mFileSizeNotifyOTA = new Gson().fromJson(
                            deviceResult.getResult(), OTAFileSizeNotify.class);
                        if (mFileSizeNotifyOTA != null) {
                            packageValidSize = mFileSizeNotifyOTA.getPackageValidSize();
                            receivedFileSize = mFileSizeNotifyOTA.getReceivedFileSize();
                            int percent = 0;
                            if (packageValidSize != 0) {
                                // The multiplication is done in long so large byte counts don't
                                // overflow before the division; e.g. 30,000,000 received of
                                // 60,000,000 gives 3,000,000,000 / 60,000,000 = 50. A zero size
                                // leaves percent at 0.
                                percent = (int) ((long) receivedFileSize * 100 / packageValidSize);
                            }
                            // Reports above the valid size are clamped to 100 and then go out as
                            // completion (id 1) rather than progress (id 3).
                            percent = (percent > 100) ? 100 : percent;
                            if (percent < 100) {
                                sendMessage(3, percent);
                            } else {
                                sendMessage(1, percent);
                            }
                        }
                        break;
                    case 900:
                        sendMessage(11, 0);
                        break;
                    default:
                        break;
                }
            }
            // Every result, including null and unhandled codes, is also forwarded as message 2 so
            // that handler can post it on EventBus.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = deviceResult;
            handler.sendMessage(msg);
        }
    };

    /**
     * Only ids 2, 5 and 10 are acted on. Every other id is consumed without effect.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Posts the raw device result under event code 28672; obj is null when the
                    // device callback received null.
                    DeviceResult deviceResult = (DeviceResult) msg.obj;
                    EventBus.getInstance().post(new EventMessage(28672, deviceResult));
                    return true;
                case 5:
                    OtaTaskManager.getInstance().start(null);
                    return true;
                case 10:
                    EventBus.getInstance().post(new EventMessage(20753));
                    return true;
                default:
                    break;
            }
            return true;
        }
    });

    public OtaService() {
        super("OtaService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Registered under "OTAService" here and removed in onDestroy, so device results reach
        // this service only while it exists.
        OtaManager.getInstance().registerListener("OTAService", deviceResultCallback);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OtaManager.getInstance().unregisterListener(deviceResultCallback);
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing extra reads as 0 and falls to default, which does nothing.
        int action = intent.getIntExtra("SERVICE_UPDATE_OTA", 0);
        switch (action) {
            case 10000: {
                String filePath = intent.getStringExtra("hota_file_path");
                String versionName = intent.getStringExtra("hota_Find_New_Version");
                OtaManager.getInstance().startUpdate(filePath, versionName);
            }
            break;
            case 10001: {
                // Resets the progress state so that a new download starts from 0 instead of
                // continuing a previous task's scaling.
                progressPercent = 0;
                lastProgress = 0;
                failureCount = 0;
                // The listener must be set before start so that success, progress and failure come
                // back to this service.
                OtaTaskManager.getInstance().setListener(otaProgressListener);
                OtaTaskManager.getInstance().start(null);
            }
        default:
            break;
        }
    }


    public void sendMessage(int msgId, int arg1) {
        // Sends at once through handler; arg1 carries a percent or 0.
        sendMessageDelayed(msgId, arg1, 0);
    }

    public void sendMessageDelayed(int msgId, int arg1, int delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.arg1 = arg1;
        handler.sendMessageDelayed(msg, delayMillis);
    }
}
