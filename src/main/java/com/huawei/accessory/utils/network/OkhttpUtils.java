/*
 * Wraps one shared OkHttp client, built once through the Singleton holder with 10-second timeouts
 * and optional custom certificates, and runs file downloads, version-check requests and plain
 * GET/POST calls on it. OkHttp delivers network callbacks on its worker threads. Results for
 * ReqCallBack users are posted to okHttpHandler, and results for HearingModel users go through
 * mHandler; both run on the main looper. Downloads on the ReqProgressCallBack path are tracked in
 * mDownloadTasks, keyed by URL. A task is added before its call is enqueued and removed when the
 * call ends, which blocks a second download of the same URL meanwhile and lets isPaused and
 * cancelAllDownload reach running calls.
 */
package com.huawei.accessory.utils.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.hearing.network.HearingModel;
import com.huawei.accessory.hearing.network.TlsSocketFactory;
import com.huawei.accessory.utils.HiAnalyticsUtils;
import com.huawei.accessory.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.json.JSONObject;

/**
 * HttpUtils
 */
public class OkhttpUtils {
    /**
     * 下载取消
     */
    public static final String FAILMSG_DOWNLOAD_CANCELED = "Download canceled";

    /**
     * 下载暂停
     */
    public static final String FAILMSG_DOWNLOAD_PAUSED = "Download paused";

    /**
     * 该url已在下载中
     */
    public static final String FAILMSG_TASK_IS_DOWNLOADING = "The task is downloading";

    private static final String TAG = OkhttpUtils.class.getSimpleName();

    private static final String TLS_PROTOCOL = "TLSv1.2";

    /**
     * Monitor for the double-checked initialisation in getX509TrustManager, so that
     * initAegisTrustManager runs at most once while a non-null result is held.
     */
    private static final Object LOCK = new Object();

    /**
     * Volatile so that a thread reading it outside the lock in getX509TrustManager sees a fully
     * built trust manager. It stays null until the first call, and it stays null again if
     * initialisation failed, so a later call retries.
     */
    private static volatile X509TrustManager SX509TRUSTMANAGER = null;

    /**
     * Built once in the constructor and shared by every request method, so all calls use the same
     * timeouts, socket factory and hostname verifier.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Main-looper handler used by successCallBack, failedCallBack and progressCallBack, so
     * ReqCallBack and ReqProgressCallBack methods run on the main thread, not on the OkHttp worker
     * that produced the result.
     */
    private Handler okHttpHandler;

    /**
     * Running ReqProgressCallBack downloads, keyed by the exact URL string. All access goes
     * through synchronized methods on this instance, because OkHttp worker threads and callers
     * touch the map concurrently.
     */
    private HashMap<String, DownloadTask> mDownloadTasks;

    /**
     * Set only by downloadFirmwareFile. cancelAllDownload uses it to report a cancel to the last
     * firmware download's callback.
     */
    private ReqProgressCallBack fileDownloadCallBack;

    /**
     * Holds the in-flight call of whichever of the two check-version methods ran last. Each
     * completion callback sets it back to null.
     */
    private Call mCheckVersionCall;

    /**
     * Receiver for every mHandler message. Each call to the HearingModel overload of downloadFile
     * replaces it, so messages from all such downloads still running go to the listener stored
     * last.
     */
    private HearingModel listener;

    /**
     * Translates the Message codes sent by the HearingModel download path into listener calls on
     * the main thread. Runnables passed to mHandler.post, as in doPost with a RequestBody, run
     * directly and do not pass through this switch.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // Code 1 carries a whole-number percentage in msg.obj, as computed in the download
                // loop.
                case 1:
                    listener.onProgress((Integer) msg.obj);
                    break;
                // Code 0 is an error. Its Bundle holds "errorCode" and "msg", and the error code
                // falls back to "20020" with an empty message when there is no Bundle.
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String errorCode = bundle.getString("errorCode");
                        String errorMsg = bundle.getString("msg");
                        listener.onError(errorCode, errorMsg);
                    } else {
                        listener.onError("20020", "");
                    }
                    break;
                // Code 2 is success. The folder's canonical path and the file name are read from
                // the Bundle keys that the download path wrote.
                case 2:
                    Bundle bundle1 = msg.getData();
                    if (bundle1 != null) {
                        String folderPath = bundle1.getString("bundle_file_path");
                        String fileName = bundle1.getString("bundle_file_name");
                        listener.onSuccess(folderPath, fileName);
                    } else {
                        listener.onSuccess("", "");
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Private, so the only instance is Singleton.SINGLETON. Building the client here means every
     * request shares one connection pool and one TLS setup.
     */
    private OkhttpUtils() {
        // Each certificate byte array from NetConfig is wrapped in its own stream. When there are
        // none, the list stays empty and getSslSocketFactory returns null.
        List<InputStream> streamsData = new ArrayList<>();
        List<byte[]> customCerts = NetConfig.getCertificatesData();
        if (customCerts != null && !customCerts.isEmpty()) {
            for (byte[] certData : customCerts) {
                streamsData.add(new ByteArrayInputStream(certData));
            }
        }
        // 超时时间设置
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS).retryOnConnectionFailure(true);
        // A null factory, whether from no custom certificates or from a caught key exception,
        // leaves OkHttp's default TLS socket factory in place.
        SSLSocketFactory sslSocketFactory = getSslSocketFactory(streamsData);
        if (sslSocketFactory != null) {
            // OkHttp needs the trust manager that matches the socket factory. The platform default
            // one from getX509TrustManager is paired with it here.
            builder.sslSocketFactory(sslSocketFactory, getX509TrustManager());
        }
        // Set whether or not custom certificates exist, so host names are always checked by
        // OkHttp's verifier.
        builder.hostnameVerifier(getHostnameVerifier());
        mOkHttpClient = builder.build();
        okHttpHandler = new Handler(Looper.getMainLooper());
        mDownloadTasks = new HashMap<>();
    }

    /**
     * getHostnameVerifier
     *
     * @return 域名校验器
     */
    public static HostnameVerifier getHostnameVerifier() {
        // OkHttp's own default verifier, which matches the server certificate's names against the
        // requested host.
        return OkHostnameVerifier.INSTANCE;
    }

    /**
     * getSslSocketFactory
     *
     * @param certificateFiles 指定证书路径
     * @return TLS证书校验
     */
    public static SSLSocketFactory getSslSocketFactory(List<InputStream> certificateFiles) {
        // Null or empty input means there are no custom certificates, and the caller keeps the
        // default factory.
        if (certificateFiles == null || certificateFiles.isEmpty()) {
            return null;
        }
        SSLSocketFactory sslSocketFactory = null;
        try {
            // 获取keystore
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An empty key store of the platform default type, the certificate streams and the
            // protocol name "TLSv1.2" are passed to TlsSocketFactory together.
            sslSocketFactory = new TlsSocketFactory(keyStore, certificateFiles, TLS_PROTOCOL);
            LogUtils.logDebug(TAG, "getSslSocketFactory(certificateFiles) is active");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError(TAG, "no such algorithm exception");
        } catch (KeyStoreException e) {
            LogUtils.logError(TAG, "key store fail");
        } catch (KeyManagementException e) {
            LogUtils.logError(TAG, "key management get fail");
        }
        // Null when any of the three caught exceptions occurred, so the constructor falls back to
        // the default factory.
        return sslSocketFactory;
    }

    /**
     * 获取aegis证书
     *
     * @return X509TrustManager
     */
    public static X509TrustManager getX509TrustManager() {
        // First check without the lock, so calls after a successful initialisation do not
        // synchronize.
        if (SX509TRUSTMANAGER == null) {
            synchronized (LOCK) {
                // Second check under the lock. Two threads that both saw null above still run
                // initAegisTrustManager only once.
                if (SX509TRUSTMANAGER == null) {
                    SX509TRUSTMANAGER = initAegisTrustManager();
                }
            }
        }
        return SX509TRUSTMANAGER;
    }

    /**
     * initX509TrustManager
     *
     * @return X509TrustManager
     */
    private static X509TrustManager initAegisTrustManager() {
        X509TrustManager aegisTrustManager = null;
        try {
            // 获取证书校验管理器: the platform's default X509 trust manager (system CAs)
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's installed CA
            // certificates.
            factory.init((KeyStore) null);
            // Takes the first trust manager and casts it. Any of the two caught exceptions leaves
            // the result null.
            aegisTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            LogUtils.logDebug(TAG, "initAegisX509TrustManager is active");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError(TAG, "no such algorithm");
        } catch (KeyStoreException e) {
            LogUtils.logError(TAG, "key store fail");
        }
        return aegisTrustManager;
    }

    /**
     * Loading Singleton on first use creates the instance lazily, and JVM class initialisation
     * makes that creation thread-safe without locks.
     */
    public static OkhttpUtils getInstance() {
        return Singleton.SINGLETON;
    }

    /**
     * 下载固件文件
     *
     * @param url                请求的url
     * @param destFileDir        保存下载文件的文件夹
     * @param destFileName       保存下载文件的文件名字
     * @param fileDownloadCallBack 文件下载进度回调接口
     * @param <T>                文件下载对象
     */
    public <T> void downloadFirmwareFile(final String url, String destFileDir, String destFileName,
        ReqProgressCallBack<T> fileDownloadCallBack) {
        // Stores the callback so that a later cancelAllDownload can tell this caller about the
        // cancel, then delegates to the general download path.
        this.fileDownloadCallBack = fileDownloadCallBack;
        downloadFile(url, destFileDir, destFileName, fileDownloadCallBack);
    }

    /**
     * 下载文件
     *
     * @param url                请求的url
     * @param destFileDir        保存下载文件的文件夹
     * @param destFileName       保存下载文件的文件名字
     * @param fileDownloadCallBack 文件下载进度回调接口
     * @param <T>                文件下载对象
     */
    public <T> void downloadFile(final String url, String destFileDir, String destFileName,
        final ReqProgressCallBack<T> fileDownloadCallBack) {
        final String callUrl = url;
        final String destFileDirFinal = destFileDir;
        final String destFileNameFinal = destFileName;
        final ReqProgressCallBack<T> callBack = fileDownloadCallBack;

        // 下载前判断任务列表里是否有该url的下载任务
        if (isDownloading(callUrl)) {
            // A second request for a URL already in mDownloadTasks is rejected at once through the
            // main-thread callback, and the running download is left alone.
            failedCallBack(FAILMSG_TASK_IS_DOWNLOADING, callBack);
            return;
        }

        // The URL string is used unchanged, both for the request and as the task key, so two
        // spellings of the same address count as different tasks.
        Request request = new Request.Builder().url(callUrl).build();
        final Call call = mOkHttpClient.newCall(request);

        // 新任务，添加到任务设置
        DownloadTask downloadTask = new DownloadTask(call);
        // Registered before enqueue, so a duplicate request arriving while this call is still
        // queued is already rejected.
        addDownloadTask(callUrl, downloadTask);

        // Both callbacks below run on an OkHttp worker thread. All results reach the caller
        // through the okHttpHandler helpers, and every path ends by removing the task.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection-level failure reports the exception text, then frees the URL for
                // another attempt.
                failedCallBack(e.toString(), callBack);
                removeDownloadTask(callUrl);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    // A non-2xx reply is reported as, for example, "HTTP 404". The early return
                    // still passes through the finally block, which closes the response and
                    // removes the task.
                    if (!response.isSuccessful()) {
                        failedCallBack("HTTP " + response.code(), callBack);
                        return;
                    }
                    // Creates the folder if needed and returns its canonical path.
                    String dirPath = isExistDir(destFileDirFinal);
                    // contentLength is -1 when the server sends no length. In that case an
                    // existing file never matches, because a file length is never negative.
                    long total = response.body().contentLength();
                    File file = new File(dirPath, destFileNameFinal);
                    // 保存要下载的文件
                    downloadTask.setFile(file);
                    // A file that already exists is kept only if its size equals the server's
                    // length. Example: local 2048 bytes and Content-Length 2048 reports progress
                    // 2048/2048 and success without reading the body.
                    if (file.exists()) {
                        long localLength = file.length();
                        if (localLength == total) {
                            progressCallBack(total, localLength, callBack);
                            successCallBack((T) file, callBack);
                            return;
                        } else {
                            // A size mismatch, for example a download stopped halfway, deletes the
                            // file and restarts from zero. The progress call (1, 0) tells the
                            // callback that progress went back to the start.
                            file.delete();
                            progressCallBack(1, 0, callBack);
                        }
                    }
                    // sum counts the bytes written in this run. Each progress update reports
                    // (total, sum), for example (8192, 2048) after the first buffer of an 8 KB
                    // file.
                    long sum = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    // The pause check runs before each read, so once the task is paused no further
                    // chunk is read or written.
                    while (!isPaused(callUrl) && ((len = is.read(buf)) != -1)) {
                        sum += len;
                        fos.write(buf, 0, len);
                        // 下载中
                        progressCallBack(total, sum, callBack);
                    }

                    // The pause flag is checked again to tell a paused stop from a complete
                    // stream. A paused file is left partial on disk, and a later download of it is
                    // deleted and restarted by the size check above.
                    if (isPaused(callUrl)) {
                        failedCallBack(FAILMSG_DOWNLOAD_PAUSED, callBack);
                    } else {
                        // Bytes are flushed before success is reported, so the file a callback
                        // receives holds all the data read.
                        fos.flush();
                        // 下载完成
                        successCallBack((T) file, callBack);
                    }
                } catch (IOException e) {
                    // When call.isCanceled() holds, the IOException is reported as a cancel rather than as
                    // the raw exception text.
                    if (call.isCanceled()) {
                        failedCallBack(FAILMSG_DOWNLOAD_CANCELED, callBack);
                    } else {
                        failedCallBack(e.toString(), callBack);
                    }
                    // After any read or write error, progress is reset to (1, 0) in addition to
                    // the failure message.
                    progressCallBack(1, 0, callBack);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        LogUtils.logThrowable(TAG, "error", e);
                    }
                    // Closing the response releases the connection back to the client's pool, on
                    // the success, failure and early-return paths alike.
                    response.close();
                    // Removing the task here frees the URL for a new download whatever the
                    // outcome.
                    removeDownloadTask(callUrl);
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param url             请求的url
     * @param destFileDir     保存下载文件的文件夹
     * @param destFileName    保存下载文件的文件名字
     * @param hearingListener 文件下载进度回调接口
     */
    public void downloadFile(final String url, final String destFileDir,
        final String destFileName, final HearingModel hearingListener) {
        final String path = destFileDir;
        final String name = destFileName;
        // The listener is stored before the checks below, so mHandler can deliver even the
        // immediate validation errors to it.
        this.listener = hearingListener;
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        // An empty folder or file name is reported as error "20025" through mHandler without any
        // request being made.
        if (TextUtils.isEmpty(destFileDir)) {
            bundle.putString("errorCode", "20025");
            bundle.putString("msg", "路径为空");
            message.what = 0;
            message.setData(bundle);
            mHandler.sendMessage(message);
            return;
        }
        if (TextUtils.isEmpty(destFileName)) {
            bundle.putString("errorCode", "20025");
            bundle.putString("msg", "文件名为空");
            message.what = 0;
            message.setData(bundle);
            mHandler.sendMessage(message);
            return;
        }
        // Downloads on this path are not entered in mDownloadTasks, so they cannot be paused,
        // detected as duplicates or cancelled by cancelAllDownload.
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures use error code "20021", which sets them apart from the
                // "20020" used for failures after a response arrived.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("errorCode", "20021");
                bundle.putString("msg", "网络连接失败");
                message.what = 0;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                try {
                    // A failure to create the folder gives an empty path here, and the file is
                    // then opened relative to that empty parent.
                    String folderPath = isExistDir(path);
                    is = response.body().byteStream();
                    // An error answer is not saved over the file; the listener gets error 20020.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A length of 0 is turned into an ArithmeticException so that it takes the
                    // shared "20020" error path, because a percentage cannot be computed against
                    // it.
                    long total = response.body().contentLength();
                    if (total == 0) {
                        throw new ArithmeticException();
                    }
                    File file = new File(folderPath, name);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // The whole body is written with no pause check, and one progress message is
                    // sent per 2048-byte chunk.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 发送更新进度Message
                        Message progressMessage = Message.obtain();
                        progressMessage.what = 1;
                        // Percentage truncated to an int. Example: sum 512 of total 2048 gives
                        // 0.25 × 100 = 25. With an unknown length (-1) the value is negative.
                        progressMessage.obj = (int) (sum * 1.0f / total * 100);
                        // Progress is sent only when the length is known. For total -1 the file is
                        // still written and success is still sent, but no progress messages go
                        // out.
                        if (total > 0) {
                            mHandler.sendMessage(progressMessage);
                        }
                    }
                    fos.flush();
                    Message message = Message.obtain();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_file_path", folderPath);
                    bundle.putString("bundle_file_name", name);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } catch (IOException | NullPointerException | ArithmeticException e) {
                    Message message = Message.obtain();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("errorCode", "20020");
                    bundle.putString("msg", "下载文件失败");
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        LogUtils.logThrowable(TAG, "error", e);
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        LogUtils.logThrowable(TAG, "error", e);
                    }
                }
            }
        });
    }

    /**
     * 判断文件夹是否存在,如果不存在则新建文件夹
     *
     * @param folderPath 要检查的文件夹
     * @return 文件夹的规范路径，出错时返回空字符串
     */
    private String isExistDir(String folderPath) {
        // A path that already exists makes mkdirs return false, and createNewFile then leaves the
        // existing entry unchanged. The canonical path is returned either way, or an empty string
        // on IOException.
        try {
            File file = new File(folderPath);
            if (!file.mkdirs()) {
                file.createNewFile();
            }
            return file.getCanonicalPath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 添加到下载任务列表
     *
     * @param url          请求的url
     * @param downloadTask 下载任务
     */
    private synchronized void addDownloadTask(String url, DownloadTask downloadTask) {
        // A later put for the same URL replaces the earlier entry. downloadFile normally prevents
        // this by checking isDownloading first.
        mDownloadTasks.put(url, downloadTask);
    }

    /**
     * 从下载任务列表中移除已完成或者取消的任务
     *
     * @param url 请求的url
     */
    private synchronized void removeDownloadTask(String url) {
        mDownloadTasks.remove(url);
    }

    /**
     * 判断该url是否在下载任务列表
     *
     * @param url 请求的url
     * @return 是否存在
     */
    private synchronized boolean isDownloading(String url) {
        // Membership means the URL's download is queued or running, because the task is removed in
        // every completion path.
        return mDownloadTasks.containsKey(url);
    }

    /**
     * 判断下载任务是否已暂停
     *
     * @param loadUrl 请求的url
     * @return 是否已暂停
     */
    public synchronized boolean isPaused(String loadUrl) {
        // A URL with no task counts as not paused, so the download loop keeps reading once its
        // task has been removed.
        DownloadTask downloadTask = mDownloadTasks.get(loadUrl);
        if (downloadTask != null) {
            return downloadTask.isPaused();
        }

        return false;
    }

    /**
     * 取消所有下载
     */
    public synchronized void cancelAllDownload() {
        // Each task's call is cancelled. A running read then fails with an IOException, and the
        // download path reports it as FAILMSG_DOWNLOAD_CANCELED because call.isCanceled() is true.
        Iterator iter = mDownloadTasks.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object keyObject = entry.getKey();
            Call requestCall = mDownloadTasks.get(keyObject).getCall();
            if (requestCall != null) {
                requestCall.cancel();
            }
        }
        // Clearing the map makes every URL available again at once, and removeDownloadTask calls
        // from finishing downloads find nothing to remove.
        mDownloadTasks.clear();
        // Only the callback stored by the last downloadFirmwareFile call is told directly here.
        // Callbacks of other downloads learn of the cancel through their own failing call.
        if (fileDownloadCallBack != null) {
            failedCallBack(FAILMSG_DOWNLOAD_CANCELED, fileDownloadCallBack);
        }
    }

    /**
     * 下载成功回调
     *
     * @param data     返回对象
     * @param callBack 请求回调
     * @param <T>      返回对象类型
     */
    private <T> void successCallBack(final T data, final ReqCallBack<T> callBack) {
        // The null check runs on the main thread when the Runnable executes, so a null callback
        // makes each helper do nothing.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(data);
                }
            }
        });
    }

    /**
     * 下载失败回调
     *
     * @param errorMsg 下载失败回调
     * @param callBack 请求回调
     * @param <T>      返回对象类型
     */
    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        // Posting keeps the failure in order with earlier progress and success posts from the same
        // thread, because the handler runs its Runnables in the order they were posted.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    /**
     * 下载异步请求的回调
     *
     * @param total    文件总大小
     * @param current  当前下载进度
     * @param callBack 请求回调
     * @param <T>      返回对象类型
     */
    private <T> void progressCallBack(final long total, final long current,
        final ReqProgressCallBack<T> callBack) {
        final long totaln = total;
        final long currentn = current;
        // total and current are captured as finals for the Runnable, and each reported pair is
        // also logged at verbose level.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    LogUtils.logVerbose(TAG, totaln + "--" + currentn);
                    callBack.onProgress(totaln, currentn);
                }
            }
        });
    }

    /**
     * 从下载连接中解析出文件名
     *
     * @param url                下载连接
     * @param contentDisposition Content-Disposition
     * @return 文件名
     */
    public static String getFileNameFromUrlAndDisposition(String url, String contentDisposition) {
        // Returns an empty string when the URL has no slash at all.
        String filename = "";
        int p = url.lastIndexOf('/');
        if (p != -1) {
            filename = url.substring(p + 1);
            if (TextUtils.isEmpty(filename) || !filename.contains(".")) {
                if (contentDisposition != null) {
                    // Quotes and spaces are removed first, then the fixed prefix. Example:
                    // attachment; filename="a.bin" becomes attachment;filename=a.bin and then
                    // a.bin. A header of any other form is returned with only its quotes and
                    // spaces removed.
                    filename = contentDisposition.replace("\"", "")
                        .replace(" ", "")
                        .replace("attachment;filename=", "");
                }
            }
        }
        return filename;
    }


    /**
     * sendHotaCheckVersionRequest
     *
     * @param json     入参
     * @param url      url
     * @param callback 回调接口
     */
    public void sendHotaCheckVersionRequest(JSONObject json, String url, final Callback callback) {
        try {
            // A null json throws at json.toString(), and like any other exception while building
            // or enqueueing, it lands in the catch block below.
            RequestBody body = RequestBody.create(MediaType.parse("text/json; charset=utf-8"),
                "" + json.toString());
            Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
            // Shares the field with sendCotaCheckVersionRequest, so starting one check replaces
            // the reference to the other's call.
            mCheckVersionCall = mOkHttpClient.newCall(request);
            mCheckVersionCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The field is cleared before the caller's callback runs, so that callback
                    // already sees no check in flight.
                    mCheckVersionCall = null;
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mCheckVersionCall = null;
                    callback.onResponse(call, response);
                }
            });
        } catch (Exception exception) {
            // No callback is called on this path. Setup failure is reported only through the event
            // bus message and the analytics report.
            EventMessage eventMessage = new EventMessage(12296);
            EventBus.getInstance().post(eventMessage);
            HiAnalyticsUtils.reportOtaDot("300111", "2");
        }
    }

    /**
     * sendCotaCheckVersionRequest
     *
     * @param url      url
     * @param deviceId 入参
     * @param callback 回调接口
     */
    public void sendCotaCheckVersionRequest(String url, String deviceId, final Callback callback) {
        try {
            // A GET carrying the device id in the Device-ID header, with no body.
            Request request = new Request.Builder()
                .url(url)
                .header("Device-ID", deviceId)
                .build();
            mCheckVersionCall = mOkHttpClient.newCall(request);
            mCheckVersionCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mCheckVersionCall = null;
                    callback.onFailure(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    mCheckVersionCall = null;
                    callback.onResponse(call, response);
                }
            });
        } catch (NullPointerException | IllegalStateException exception) {
            // Only these two exception types are caught. They are logged, and the callback is not
            // called.
            LogUtils.logThrowable(TAG, "error", exception);
        }
    }

    /**
     * 处理post请求
     *
     * @param url      url
     * @param json     json请求体
     * @param listener httpListener请求回调接口
     */
    public void doPost(String url, final String json, final HttpListener listener) {
        LogUtils.logDebug(TAG, "do Post");
        // The JSON string is sent as an application/json body. Both callbacks run on the OkHttp
        // worker thread, with no handler switch.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        Request request = new Request.Builder().url(url).post(body).build();
        // The Response is passed to the listener unclosed, so the listener has to read or close it
        // to release the connection.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (listener != null) {
                    listener.onResult(response);
                }
            }
        });
    }

    /**
     * 处理post请求
     *
     * @param url      url
     * @param body     请求体
     * @param listener HttpListener请求回调接口
     */
    public void doPost(String url, RequestBody body, final HttpListener listener) {
        LogUtils.logDebug(TAG, "do Post map");
        Request request = new Request.Builder().url(url).post(body).build();
        // Unlike the JSON overload, both outcomes are posted to mHandler, so this listener runs on
        // the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (listener != null) {
                    // Posting a Runnable bypasses handleMessage, so the HearingModel listener is
                    // not involved here.
                    mHandler.post(() -> {
                        listener.onFailure(e);
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (listener != null) {
                    mHandler.post(() -> {
                        listener.onResult(response);
                    });
                }
            }
        });
    }

    /**
     * 异步get请求
     *
     * @param url      url
     * @param listener httpListener请求回调接口
     */
    public void asyncGetRequest(String url, HttpListener listener) {
        if (isUrlIllegal(url)) {
            return;
        }
        Request request = new Request.Builder().url(url).build();
        asyncRequest(request, listener);
    }

    /**
     * 异步请求，只需一个request和callback
     *
     * @param request  其他方法创建request时使用
     * @param listener 回调接口
     */
    public void asyncRequest(Request request, final HttpListener listener) {
        final HttpListener callBack = listener;
        // Both checks throw before any call is made, so a bad argument fails on the caller's
        // thread instead of inside OkHttp.
        if (request == null) {
            throw new IllegalStateException("request is null.");
        }
        if (callBack == null) {
            throw new IllegalStateException("callBack is null.");
        }

        // Callbacks run on an OkHttp worker thread, and the Response reaches the listener
        // unclosed.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError(TAG, "onFailure");
                callBack.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LogUtils.logDebug(TAG, "onResult");
                callBack.onResult(response);
            }
        });
    }

    private boolean isUrlIllegal(String url) {
        return url == null || !url.startsWith("https://");
    }

    /**
     * HttpListener
     */
    public interface HttpListener {
        /**
         * onFailure
         *
         * @param exception exception
         */
        void onFailure(IOException exception);

        /**
         * onResult
         *
         * @param response response
         */
        void onResult(Response response);
    }

    /**
     * Singleton.
     */
    public static class Singleton {
        /**
         * Created when Singleton is first loaded, normally through getInstance. That runs the
         * constructor, which reads NetConfig's certificates once for the whole process.
         */
        public static final OkhttpUtils SINGLETON = new OkhttpUtils();
    }
}
