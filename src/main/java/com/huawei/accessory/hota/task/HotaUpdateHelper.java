package com.huawei.accessory.hota.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DownloadFailedInfo;
import com.huawei.accessory.download.base.DownloadCallback;
import com.huawei.accessory.hota.HotaCallback;
import com.huawei.accessory.hota.download.HotaFileBean;
import com.huawei.accessory.ota.path.FileUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.bean.NotifyFileBean;
import com.huawei.accessory.utils.network.ChangeLogFile;
import com.huawei.accessory.utils.network.HOTAChangeLogHandler;
import com.huawei.accessory.utils.network.HOTAFile;
import com.huawei.accessory.utils.network.HOTAFileListHandler;
import com.huawei.accessory.utils.network.HOTANotifyHandler;
import com.huawei.accessory.utils.network.HashFile;
import com.huawei.accessory.utils.network.HotaCheckRequest;
import com.huawei.accessory.utils.network.OkhttpUtils;
import com.huawei.accessory.utils.network.ReqProgressCallBack;
import com.huawei.accessory.utils.thread.ThreadUtils;

import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the HOTA update server. The server address is the app's OTA URL setting
 * (DeviceInfoManager.getHonorOtaUrl, urlConfig.xml). A check posts the device's version to
 * "check.action"; a version found there lists its files in "filelist.xml" under the URL the check
 * returns, next to its change log ("changelog.xml") and its notify file. The change log and the
 * notify file are kept in the version's folder, where the update screen reads them again, and the
 * firmware is downloaded there too and checked against the SHA-256 of the file list. Results are
 * delivered on the main thread.
 */
public class HotaUpdateHelper {
    /**
     * Name of a version's change log on the server and in the version's folder.
     */
    public static final String CHANGE_LOG_NAME = "changelog.xml";

    /**
     * Name of a version's file list on the server.
     */
    public static final String FILE_LIST_NAME = "filelist.xml";

    /**
     * A download that failed before any byte of the file arrived (no connection, error answer).
     */
    public static final int ERROR_CONNECT = 3;

    /**
     * A download that broke off after part of the file arrived.
     */
    public static final int ERROR_INTERRUPTED = 4;

    /**
     * A downloaded file whose SHA-256 is not the one of the file list.
     */
    public static final int ERROR_HASH = 5;

    private static final String TAG = "HotaUpdateHelper";

    private static final String CHECK_ACTION = "check.action";

    private static final String NOTIFY_FILE_NAME = "custom_notify.xml";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(10L, TimeUnit.SECONDS)
        .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the version check of the connected device (its serial, firmware version and product)
     * to the server; the callback gets the server's answer as is.
     */
    public void checkNewVersion(Callback callback) {
        DeviceInfoManager info = DeviceInfoManager.getInstance();
        String serverUrl = info.getHonorOtaUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtils.logError(TAG, "no update server for this region");
            callback.onFailure(null, new IOException("no update server configured"));
            return;
        }
        HotaCheckRequest.create()
            .reqUrl(serverUrl + CHECK_ACTION)
            .deviceSn(info.getDeviceSn())
            .deviceVersion(info.getFirmwareVersion(info.getDeviceSn()))
            .otaPackageName(info.getProductId())
            .req(callback)
            .checkVersion();
    }

    /**
     * Reads the file list of a version: the firmware (the file that is not the zip), its hash and
     * the total size of the version's files.
     *
     * @param url the folder URL the check returned for the version
     * @param versionId the version's id
     * @param callback gets the file list's content
     */
    public void queryFirmwareInfo(final String url, String versionId, final DownloadCallback<HotaFileBean> callback) {
        get(url + FILE_LIST_NAME, new BodyCallback<HotaFileBean>(callback) {
            @Override
            HotaFileBean parse(byte[] body) throws Exception {
                HOTAFileListHandler handler = new HOTAFileListHandler();
                parseXml(body, handler);
                HotaFileBean bean = new HotaFileBean();
                long totalSize = 0;
                for (HOTAFile file : handler.getFiles()) {
                    totalSize += Long.parseLong(file.getSize().trim());
                    String path = file.getSpath().trim();
                    if (path.endsWith(".zip")) {
                        bean.setZipName(path.substring(path.lastIndexOf('/') + 1));
                    } else {
                        bean.setFilePath(path);
                        bean.setFileHash(file.getSha256().trim());
                    }
                }
                bean.setTotalSize(String.valueOf(totalSize));
                bean.setFileListUrl(url);
                bean.setNotifyUrl(url);
                bean.setNotifyFileName(NOTIFY_FILE_NAME);
                return bean;
            }
        });
    }

    /**
     * Downloads the version's change log, keeps it in the version's folder and hands over the
     * entries of the phone's language.
     */
    public void queryChangeLog(String fileListUrl, final String versionId, final DownloadCallback<List<String>> callback) {
        get(fileListUrl + CHANGE_LOG_NAME, new BodyCallback<List<String>>(callback) {
            @Override
            List<String> parse(byte[] body) throws Exception {
                List<String> changeLog = parseChangeLog(body);
                save(versionId, CHANGE_LOG_NAME, body);
                return changeLog;
            }
        });
    }

    /**
     * Downloads the version's notify file, keeps it in the version's folder and hands over the
     * texts of the phone's language.
     */
    public void queryNotifyFile(String notifyUrl, final String versionId, final String notifyFileName,
        final DownloadCallback<NotifyFileBean> callback) {
        get(notifyUrl + notifyFileName, new BodyCallback<NotifyFileBean>(callback) {
            @Override
            NotifyFileBean parse(byte[] body) throws Exception {
                NotifyFileBean bean = parseNotifyFile(body);
                save(versionId, notifyFileName, body);
                return bean;
            }
        });
    }

    /**
     * Reads the change log kept in a version's folder.
     *
     * @param versionDir the version's folder
     * @return false when there is no change log there (the callback then gets onError)
     */
    public boolean loadFile(final File versionDir, final ChangeLogCallback callback) {
        final File file = new File(versionDir, CHANGE_LOG_NAME);
        if (!file.isFile()) {
            LogUtils.logDebug(TAG, "no change log kept for this version");
            mainHandler.post(callback::onError);
            return false;
        }
        ThreadUtils.execute(() -> {
            try {
                List<String> changeLog = parseChangeLog(Files.readAllBytes(file.toPath()));
                mainHandler.post(() -> callback.onChangeLogLoaded(changeLog));
            } catch (Exception e) {
                LogUtils.logError(TAG, "change log unreadable: " + e.getMessage());
                mainHandler.post(callback::onError);
            }
        });
        return true;
    }

    /**
     * Reads the notify file kept in a version's folder; its name is the one of the OTA info.
     *
     * @return false when there is no notify file there
     */
    public boolean loadNotifyFile(File versionDir, final DownloadCallback<NotifyFileBean> callback) {
        final File file = new File(versionDir, DeviceInfoManager.getInstance().getOtaInfo().getNotifyFileName());
        if (!file.isFile()) {
            return false;
        }
        ThreadUtils.execute(() -> {
            try {
                NotifyFileBean bean = parseNotifyFile(Files.readAllBytes(file.toPath()));
                mainHandler.post(() -> callback.onSuccess(bean));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailure(-1, "notify file unreadable"));
            }
        });
        return true;
    }

    /**
     * Downloads the firmware of the current OTA info into its version's folder and checks it
     * against the file list's SHA-256.
     *
     * @param url the firmware's URL
     * @param callback progress in percent, the file name on success, or the failure with a
     *     DownloadFailedInfo holding the URL
     */
    public void downloadHotaFirmware(final String url, final HotaCallback callback) {
        DeviceInfoManager.OtaInfo otaInfo = DeviceInfoManager.getInstance().getOtaInfo();
        final String dir = FileUtils.getDownloadDir(otaInfo.getVersionId());
        final String fileName = otaInfo.getFileName();
        final String expectedHash = otaInfo.getFileHash();
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            callback.onStateWithData(ERROR_CONNECT, failedInfo(url, "nowhere to save the firmware"));
            return;
        }
        OkhttpUtils.getInstance().downloadFirmwareFile(url, dir, fileName, new ReqProgressCallBack<File>() {
            private boolean received;

            @Override
            public void onProgress(long total, long current) {
                if (current > 0) {
                    received = true;
                }
                if (total > 0) {
                    callback.onState((int) (current * 100 / total));
                }
            }

            @Override
            public void onReqSuccess(File file) {
                String hash = "";
                try {
                    hash = HashFile.getHash(file);
                } catch (FileNotFoundException e) {
                    LogUtils.logError(TAG, "downloaded firmware missing");
                }
                if (!TextUtils.isEmpty(expectedHash) && !expectedHash.equalsIgnoreCase(hash)) {
                    LogUtils.logError(TAG, "firmware hash mismatch");
                    file.delete();
                    callback.onStateWithData(ERROR_HASH, failedInfo(url, "hash mismatch"));
                    return;
                }
                callback.onMessage(fileName);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                if (OkhttpUtils.FAILMSG_DOWNLOAD_CANCELED.equals(errorMsg)) {
                    callback.onStateWithMessage(0, errorMsg);
                    return;
                }
                callback.onStateWithData(received ? ERROR_INTERRUPTED : ERROR_CONNECT, failedInfo(url, errorMsg));
            }
        });
    }

    private static DownloadFailedInfo failedInfo(String url, String errMsg) {
        DownloadFailedInfo info = new DownloadFailedInfo();
        info.setDownloadUrl(url);
        info.setErrMsg(errMsg);
        return info;
    }

    private void get(String url, final Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException("bad url " + url));
            return;
        }
        CLIENT.newCall(request).enqueue(callback);
    }

    private static void parseXml(byte[] body, DefaultHandler handler) throws Exception {
        try (InputStream in = new ByteArrayInputStream(body)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        }
    }

    /**
     * The change log of the phone's language, else the first one in the file.
     */
    private static List<String> parseChangeLog(byte[] body) throws Exception {
        HOTAChangeLogHandler handler = new HOTAChangeLogHandler();
        parseXml(body, handler);
        List<ChangeLogFile> files = handler.getChangeLogFileList();
        if (files == null || files.isEmpty()) {
            return new ArrayList<>();
        }
        String language = Locale.getDefault().getLanguage();
        for (ChangeLogFile file : files) {
            if (file.getLanguage() != null && file.getLanguage().toLowerCase(Locale.ROOT).startsWith(language)) {
                return file.getChangeLogs();
            }
        }
        return files.get(0).getChangeLogs();
    }

    private static NotifyFileBean parseNotifyFile(byte[] body) throws Exception {
        HOTANotifyHandler handler = new HOTANotifyHandler();
        parseXml(body, handler);
        List<NotifyFileBean> beans = handler.getNotifyFileBeanList();
        if (beans.isEmpty()) {
            return new NotifyFileBean();
        }
        String language = Locale.getDefault().getLanguage();
        for (NotifyFileBean bean : beans) {
            if (bean.getLanguage() != null && bean.getLanguage().toLowerCase(Locale.ROOT).startsWith(language)) {
                return bean;
            }
        }
        return beans.get(0);
    }

    private static void save(String versionId, String name, byte[] body) throws IOException {
        String dir = FileUtils.getDownloadDir(versionId);
        if (TextUtils.isEmpty(dir)) {
            throw new IOException("no folder for version " + versionId);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(body);
        }
    }

    /**
     * Reads a whole answer off the main thread, parses it there and hands the result (or the
     * failure) to the callback on the main thread.
     */
    private abstract class BodyCallback<T> implements Callback {
        private final DownloadCallback<T> callback;

        BodyCallback(DownloadCallback<T> callback) {
            this.callback = callback;
        }

        abstract T parse(byte[] body) throws Exception;

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.logError(TAG, "request failed: " + e.getMessage());
            mainHandler.post(() -> callback.onFailure(-1, e.getMessage()));
        }

        @Override
        public void onResponse(Call call, Response response) {
            try (Response answer = response) {
                if (!answer.isSuccessful() || answer.body() == null) {
                    final int code = answer.code();
                    mainHandler.post(() -> callback.onFailure(code, "server answered " + code));
                    return;
                }
                final T result = parse(answer.body().bytes());
                mainHandler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                LogUtils.logError(TAG, "answer unreadable: " + e.getMessage());
                mainHandler.post(() -> callback.onFailure(-1, "answer unreadable"));
            }
        }
    }

    /**
     * The change log of a version, read from the phone.
     */
    public interface ChangeLogCallback {
        void onChangeLogLoaded(List<String> changeLog);

        void onError();
    }
}
