/*
 * Runs remote checks and downloads for JSON config files and zip resource bundles, each identified
 * by a paramId and a fileId, and reports the results to registered listeners. Every task enters
 * through addRequestTask. That method fails fast when there is no network, when the URL is not
 * https, or when the local check record says no check is due yet. Otherwise it runs the task, or
 * parks it in pendingTaskMap when five are already running. Check responses are compared with the
 * version saved in CacheManager; an outdated or missing file re-enters addRequestTask as a
 * download task. Downloads are written to the menu directory, then zips are unzipped and JSON is
 * cached before the ready event goes out.
 */
package com.huawei.commonutils.resource;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.accessory.utils.cache.CacheManager;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.network.OkhttpUtils;
import com.huawei.commonutils.resource.observer.ResourceEvent;
import com.huawei.commonutils.resource.observer.ResourceListener;
import com.huawei.commonutils.resource.observer.TaskType;
import com.huawei.commonutils.resource.task.DownloadTask;
import com.huawei.commonutils.resource.task.ResourceTask;
import com.huawei.commonutils.resource.bean.CheckResultBean;
import com.huawei.commonutils.resource.bean.RequestCacheBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 资源（文件）网络请求类
 *
 *
 */
public class ResourceObservable {
    private static final String TAG = "ResourceObservable";
    /**
     * Upper bound on entries in runningTaskMap; once it is reached, addRequestTask parks new tasks
     * in pendingTaskMap instead of starting them.
     */
    private static final int MAX_PARALLEL_TASK = 5;//最大并发线程数

    /**
     * The holder class is only initialised on the first getInstance call, and JVM class
     * initialisation guarantees the instance is created exactly once, without explicit locking.
     */
    private static class SingletonHolder {
        private static ResourceObservable INSTANCE = new ResourceObservable();
    }

    /***
     * singleton mode to avoid duplicated objects
     *
     *
     */
    public static ResourceObservable getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A Vector, so individual add and contains calls are synchronized; notifyObservers iterates
     * over a copy rather than over this list directly.
     */
    private Vector<ResourceListener> observers = new Vector<>();

    //pendingTaskMap和runningTaskMap用来缓存是因为考虑到有并发线程的概念，超过了数量，缓存到pending里面，一个请求完了之后顺序执行。
    //when a new json request task is arrived, pending task will be added to the map
    private ConcurrentHashMap<String, ResourceTask> pendingTaskMap = new ConcurrentHashMap<>();

    //when a new json request task is executed, it will be removed from the map when it is done
    private ConcurrentHashMap<String, ResourceTask> runningTaskMap = new ConcurrentHashMap<>();

    private HashMap<Long, Boolean> pendingFlags = new HashMap<>();

    private ResourceObservable() {
        //avoid new this
    }

    /**
     * Add listener
     */
    public void addObserver(ResourceListener observer) {
        // Duplicates are detected with equals, so registering the same listener twice still yields
        // one callback per event.
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    /**
     * notify observers
     */
    public void notifyObservers(ResourceEvent resourceEvent, String paramId, String fileId, Object info) {
        // resourceEvent must not be null, since name() is called on it before any listener runs.
        LogUtils.logDebug(TAG, "notifyUpdate: " + resourceEvent.name());
        // Iterates over a snapshot, so a listener that registers another listener during its
        // callback does not disturb this loop. Callbacks run on the thread that called
        // notifyObservers.
        for (ResourceListener observer : new ArrayList<>(observers)) {
            observer.onResourceUpdate(resourceEvent, paramId, fileId, info);
        }
    }

    /**
     * 校验上次资源检测是否过期
     */
    public boolean isLastCheckOverdue(String paramId, String fileId, String taskType) {
        // Answers true (a network check is due) in these cases: the menu directory is missing or
        // cannot be listed; the .json file is missing for a JSON check; there is no cached check
        // record. Otherwise it compares the seconds since the last check with the stored interval.
        // If the app context is null, diff and intervalTime both stay 0, and 0 >= 0 also returns
        // true.
        int diff = 0;
        int intervalTime = 0;
        String filePath = FileUtils.getMenuFilePath(paramId);
        if (!TextUtils.isEmpty(filePath)) {
            //判断文件是否存在,如果存在 外层条件走下去
            if (!new File(filePath).exists() || new File(filePath).listFiles() == null) {
                return true;
            }
            if (TaskType.JSON_CONFIG_CHECK.name().equals(taskType)) {
                //判断文件是否存在
                String fileName = paramId + "_" + fileId + ".json";
                String menuFilePath = FileUtils.getMenuFilePath(paramId);
                File file = new File(menuFilePath + File.separator + fileName);
                //判断不存在 直接网络请求
                if (!file.exists()) {
                    return true;
                }
            } else {
                LogUtils.logDebug(TAG, "isLastCheckOverdue");
            }
        }
        //判断缓存时间是否过期 走下去网络请求
        if (DeviceInfoManager.getInstance().getAppContext() != null) {
            // The key is paramId and fileId joined with no separator, the same key
            // executeCheckRequest writes after a successful check.
            RequestCacheBean cacheBean =
                        CacheManager.get(paramId + fileId, RequestCacheBean.class, DeviceInfoManager.getInstance().getAppContext());
            //如果不存在直接网络请求
            if (cacheBean == null || cacheBean.getLastCheckTime() == null) {
                return true;
            }

            //如果存在的话判断距上次检测的时长是否达到缓存时长,达到也是网络请求范围，走下去
            diff = secondsSince(cacheBean.getLastCheckTime());
            intervalTime = cacheBean.getSecondInterval();
        }
        LogUtils.logDebug(TAG, "Date diff === " + diff);
        LogUtils.logDebug(TAG, "intervalTime == " + intervalTime);
        return diff >= intervalTime;
    }

    /**
     * Get the saved latest version of the specified file
     */
    public long getSavedVersion(String paramId, String fileId) {
        // A resource with no stored version record, or with an unparseable one, compares as
        // version 0.
        return getSavedVersion(paramId, fileId, 0);
    }

    /**
     * 添加请求
     * 检测任务(加入队列，执行检测请求)
     * 下载任务(加入队列，执行下载请求)
     */
    public void addRequestTask(final ResourceTask task) {
        //网络异常情况，直接回调失败
        if (!isNetworkAvailable()) {
            LogUtils.logDebug(TAG, "isNetworkAvailable false!");
            // Failure events are chosen by task type. JSON checks pass null as info, resource
            // checks pass the task itself, and download types are only logged. The three early
            // exits below use the same mapping.
            if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
            } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
            } else {
                LogUtils.logDebug(TAG, "response onFailure");
            }
            return;
        }
        //非空判断
        if (task == null || task.getParamId() == null || task.getBaseUrl() == null || task.getParams() == null || task.getTaskType() == null) {
            throw new NullPointerException();
        }
        LogUtils.logDebug(TAG, "start addRequestTask with taskType = "
                + task.getTaskType()
                + ", isEnforce = "
                + task.isEnforce()
                + ",baseUrl=" + task.getBaseUrl());
        // Only URLs beginning with "https:" are sent; anything else is reported as failed, the
        // same way as a missing network.
        if (!task.getBaseUrl().startsWith("https:")) {
            LogUtils.logError(TAG, "addRequestTask URL illegal, taskType = " + task.getTaskType());
            // Not retried: the task's url is fixed, so a retry would fail the same way.
            if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
            } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
            } else {
                LogUtils.logDebug(TAG, "response onFailure");
            }
            return;
        }
        //不是强制，并且不是必要的检测   不需要检测的情况，直接回调失败
        if (!task.isEnforce() && !isTaskNecessary(task.getParamId(), task.getFileId(), task.getTaskType().name())) {
            // Enforced tasks skip the necessity test. For a non-enforced task that is not due,
            // listeners get a FAILED event from here. isTaskNecessary may also post a READY event
            // from a background thread for the same paramId and fileId, so listeners can see both.
            if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
            } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
            } else {
                LogUtils.logDebug(TAG, "response onFailure");
            }
            return;
        }
        //判断缓存队列是否存在,队列中已经存在后加入的请求不执行
        if (pendingTaskMap.containsKey(task.getBaseUrl() + task.getFileId())
                || runningTaskMap.containsKey(task.getBaseUrl() + task.getTaskType().name()))  // NOSONAR
        {
            // A task matching a queued or running one is dropped here with no event. The pending
            // key is baseUrl plus fileId, while the running key is baseUrl plus the task type
            // name. For url U, fileId f1 and a JSON check, those keys are Uf1 and
            // UJSON_CONFIG_CHECK.
            return;
        }
        //限制并发请求，最大同时请求5个，后加入的请求缓存起来，一个请求完成后触发请求。
        if (runningTaskMap.size() >= MAX_PARALLEL_TASK) {
            // A parked task is later passed through addRequestTask again by executeNextCachedTask,
            // so the network, https and necessity tests run once more at that time.
            LogUtils.logDebug(TAG, "taskCacheMap cache task of " + task.getTaskType());
            pendingTaskMap.put(task.getBaseUrl() + task.getFileId(), task);
        } else {
            LogUtils.logDebug(TAG, "start  executeTask" + task.getTaskType());
            executeTask(task);
        }
    }

    /**
     * Returns false without posting any event when the device is not standalone. When the last
     * check is still fresh, it also returns false, but first schedules a background read that
     * posts READY if the local file is present.
     */
    private boolean isTaskNecessary(String paramId, String fileId, String taskType) {
        if (!DeviceInfoManager.getInstance().isStandalone()) {
            LogUtils.logDebug(TAG, "isTaskNecessary isNeedDownloadResource false with paramId = "
                    + paramId
                    + ", fileId = "
                    + fileId
                    + ", type = "
                    + taskType);
            return false;
        }

        if (!isLastCheckOverdue(paramId, fileId, taskType)) {
            LogUtils.logDebug(TAG, "isTaskNecessary isLastCheckOverdue false with paramId = "
                    + paramId
                    + ", fileId = "
                    + fileId
                    + ", type = "
                    + taskType);
            if (TaskType.JSON_CONFIG_CHECK.name().equals(taskType)) {
                // The file read runs on ThreadUtils, off the calling thread. If the file turns out
                // to be absent, nothing is posted from here.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String dirPath = FileUtils.getMenuFilePath(paramId);
                        File file = new File(dirPath + File.separator  + paramId + "_"+ fileId + ".json");
                        if (file.exists() && file.isFile()) {
                            String value = readFileToString(file);
                            LogUtils.logDebug(TAG, "json config file is already exist and not overdue");
                            notifyObservers(ResourceEvent.JSON_CONFIG_READY,paramId,fileId,value);
                        }
                    }
                });
            } else if (TaskType.APP_RESOURCE_CHECK.name().equals(taskType)) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        String dirPath = FileUtils.getMenuFilePath(paramId);
                        // Only the presence of the downloaded archive itself is checked, not its
                        // unzipped contents.
                        File file = new File(dirPath + File.separator  + paramId + "_"+ fileId + ".zip");
                        if (file.exists() && file.isFile()) {
                            LogUtils.logDebug(TAG, "json config file is already exist and not overdue");
                            notifyObservers(ResourceEvent.RESOURCE_READY,paramId,fileId,null);
                        }
                    }
                });
            } else {
                LogUtils.logDebug(TAG, "json config file else");
            }
            return false;
        }
        LogUtils.logDebug(TAG, "isTaskNecessary return true with paramId = "
                + paramId
                + ", fileId = "
                + fileId
                + ", type = "
                + taskType);
        return true;
    }

    /**
     * 网络状态检测
     */
    private boolean isNetworkAvailable() {
        //网络判断
        if (!NetworkUtils.isAvailable(DeviceInfoManager.getInstance().getContext())) {
            return false;
        }
        return true;
    }

    /**
     * 开始执行请求
     */
    private void executeTask(final ResourceTask task) {
        LogUtils.logDebug(TAG, "+++executeTask of " + task.getTaskType());
        //将请求加入执行队列中
        runningTaskMap.put(task.getBaseUrl() + task.getTaskType().name(), task);
        // The runningTaskMap entry is put in place before the async request starts. That way it
        // counts toward MAX_PARALLEL_TASK, and the callbacks remove the same baseUrl plus
        // task-type key.
        if (task.getTaskType() == TaskType.DOWNLOAD_JSON || task.getTaskType() == TaskType.DOWNLOAD_ZIP) {
            //下载任务，执行下载请求
            executeDownloadRequest(task);
        } else if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK || task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
            //检测任务，执行检测请求
            executeCheckRequest(task);
        } else
        {
            LogUtils.logDebug(TAG, "+++executeTask");
        }
    }

    /**
     * 资源检测请求
     */
    private void executeCheckRequest(final ResourceTask task) {

        //构造请求对象Builder
        Request.Builder builder = new Request.Builder().url(task.getBaseUrl());

        //添加请求头参数
        Set<?> keys = task.getParams().keySet();
        // Every param entry becomes an HTTP header, and null values are skipped. builder.header
        // replaces any earlier value with the same name.
        for (Object obj : keys) {
            String key = obj.toString();
            String value = task.getParams().get(key);
            if (value != null) {
                builder.header(key, value);
            }
        }
        Request request = builder.build();
        OkhttpUtils.getInstance().asyncRequest(request, new OkhttpUtils.HttpListener() {
            @Override
            public void onFailure(IOException e) {
                // The running slot is freed before executeNextCachedTask so that the dequeued task
                // sees one slot open.
                runningTaskMap.remove(task.getBaseUrl() + task.getTaskType().name());
                //请求失败
                LogUtils.logError(TAG, "download onFailure e:***" + e.getMessage());

                //真正的执行顺序的执行地方，有个并发线程的概念，超过几个之后才会触发顺序执行。
                executeNextCachedTask();
                if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                    notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
                } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                    notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
                } else {
                    LogUtils.logDebug(TAG, "response onFailure");
                }
            }

            @Override
            public void onResult(Response response) {
                runningTaskMap.remove(task.getBaseUrl() + task.getTaskType().name());
                if (response.isSuccessful()) {
                    LogUtils.logDebug(TAG, "response is success");
                    if (response.body() == null) {
                        return;
                    }
                    String jsonStr = null;
                    try {
                        // body().string() reads the whole body into memory. An OkHttp body can be
                        // consumed only once.
                        jsonStr = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                            notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
                        } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                            notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
                        } else {
                            LogUtils.logDebug(TAG, "response read failed");
                        }
                        executeNextCachedTask();
                        return;
                    }

                    //每个检测请求成功之后，获取返回的结果
                    List<CheckResultBean> beans = parseCheckResults(jsonStr);

                    //对每个资源的结果进行相关的操作，下载、回调等
                    handleCheckResults(task, beans);
                    // handleCheckResults has already posted its event or queued a download by this
                    // point; the check record below is written afterwards.
                    LogUtils.logDebug(TAG, "response is success  json=" + jsonStr);
                    //每个检测完成之后，保存本地缓存，字符串时间戳以及缓存时间
                    RequestCacheBean cacheBean = new RequestCacheBean();
                    // The timestamp is written as yyyy-MM-dd HH:mm:ss in local time, the format
                    // secondsSince parses back when isLastCheckOverdue runs.
                    cacheBean.setLastCheckTime(getCurrentTime());
                    // For example, header duration "2" and deviation "30" store 30 + 2*3600 = 7230
                    // seconds before the next check is due.
                    cacheBean.setSecondInterval(getCacheDurationSeconds(response));
                    cacheBean.setETag(response.header("ETag"));//加下此句，以便缓存Tag
                    if (DeviceInfoManager.getInstance().getAppContext() != null) {
                        CacheManager.put(task.getParamId() + task.getFileId(), cacheBean, DeviceInfoManager.getInstance().getAppContext());
                    }
                } else {
                    LogUtils.logDebug(TAG, "response not success");
                    if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                        notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
                    } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                        notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
                    } else {
                        LogUtils.logDebug(TAG, "response not success");
                    }
                }
                // This single dequeue covers both the successful and the non-2xx responses, and it
                // runs after their events.
                executeNextCachedTask();
            }

        });
    }

    /**
     * 启动下载请求
     */
    private void executeDownloadRequest(final ResourceTask task) {
        // A plain GET to the task's baseUrl. Headers from task params are only sent for check
        // requests.
        OkhttpUtils.getInstance().asyncGetRequest(task.getBaseUrl(), new OkhttpUtils.HttpListener() {
            @Override
            public void onFailure(IOException e) {
                runningTaskMap.remove(task.getBaseUrl() + task.getTaskType().name());
                //请求失败
                LogUtils.logError(TAG, "download onFailure e:***" + e.getMessage());

                //真正的执行顺序的执行地方，有个并发线程的概念，超过几个之后才会触发顺序执行。
                executeNextCachedTask();

                //下载失败，回调失败
                if (task.getTaskType() == TaskType.DOWNLOAD_JSON) {
                    notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
                }
                if (task.getTaskType() == TaskType.DOWNLOAD_ZIP) {
                    notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
                }
            }

            @Override
            public void onResult(Response response) {
                runningTaskMap.remove(task.getBaseUrl() + task.getTaskType().name());
                // Saving, unzipping or caching all happen on this callback thread before
                // executeNextCachedTask, so the next pending task starts only after that work
                // finishes.
                if (response.isSuccessful()) {
                    LogUtils.logDebug(TAG, "download response success" + response.toString());
                    //下载成功之后，该资源的保存、回调操作等
                    saveDownloadedFile(task, response);
                } else {
                    LogUtils.logDebug(TAG, "download response not success");
                    //下载失败，回调失败
                    if (task.getTaskType() == TaskType.DOWNLOAD_JSON) {
                        notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
                    }
                    if (task.getTaskType() == TaskType.DOWNLOAD_ZIP) {
                        notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
                    }
                }
                executeNextCachedTask();
            }
        });
    }


    /**
     * Finds the entry whose fileId equals the task's fileId; if several match, the last one wins.
     * It then either reports the local file as current or queues a download.
     */
    private void handleCheckResults(ResourceTask task, List<CheckResultBean> beans) {
        if (beans == null || task == null) {
            return;
        }
        CheckResultBean checkResultBeanByGivenTaskId = null;
        //判断当前请求ID的返回内容，没有的话，则回调失败
        for (CheckResultBean bean : beans) {
            if (!TextUtils.isEmpty(task.getFileId()) && bean != null && task.getFileId().equals(bean.getFileId())) {
                LogUtils.logDebug(TAG, "FileId=" + task.getFileId() + "beanid=" + bean.getFileId());
                checkResultBeanByGivenTaskId = bean;
            }
        }
        // When the response holds no entry for this fileId, a failure is reported. Here
        // RESOURCE_FAILED passes null as info, where the other resource failure paths pass the
        // task.
        if (checkResultBeanByGivenTaskId == null) {
            //判断请求类型 回调回去
            if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
            } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),null);
            } else {
                LogUtils.logDebug(TAG, "");
            }
            return;
        }
        //保存的文件路径
        String filePath = FileUtils.getMenuFilePath(task.getParamId());
        // The bean's fileId equals the task's fileId after the match above, so this name matches
        // the one saveDownloadedFile writes for a zip.
        String fileName = task.getParamId() + "_" + checkResultBeanByGivenTaskId.getFileId() + ".zip";
        if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
            fileName = task.getParamId() + "_" + task.getFileId() + ".json";
        }

        //操作各条对应的检测结果（开启下载或完成回调）
        long currentVersion = getSavedVersion(task.getParamId(), checkResultBeanByGivenTaskId.getFileId());
        LogUtils.logDebug(TAG, "getVersionOfRecord paramId " + task.getParamId() + " fileId " + checkResultBeanByGivenTaskId.getFileId()
                + " currentVersion: " + currentVersion + " serverVersion: " + checkResultBeanByGivenTaskId.getVer());
        boolean isFileExist = FileUtils.fileExists(filePath, fileName);
        // The local copy counts as current only when the saved version is at least the server's
        // and the file exists. Saved 3 against server "3" with the file present reports ready;
        // saved 2, or a missing file, leads on to the download step.
        if (currentVersion >= Long.parseLong(checkResultBeanByGivenTaskId.getVer()) && isFileExist) {
            LogUtils.logDebug(TAG, task.getParamId() + " - " + checkResultBeanByGivenTaskId.getFileId() + " already the latest");
            //判断类型
            if (task.getTaskType() == TaskType.JSON_CONFIG_CHECK) {
                // For JSON the event info is the file content, with its line breaks removed by
                // readFileToString.
                notifyObservers(ResourceEvent.JSON_CONFIG_READY,task.getParamId(),task.getFileId(),readFileToString(new File(filePath,fileName)));
            } else if (task.getTaskType() == TaskType.APP_RESOURCE_CHECK) {
                notifyObservers(ResourceEvent.RESOURCE_READY,task.getParamId(),task.getFileId(),task);
            } else
            {
                LogUtils.logDebug(TAG,"already the latest");
            }
            return;
        }
        if (!TextUtils.isEmpty(checkResultBeanByGivenTaskId.getDownloadUrl())) {
            // The download goes back through addRequestTask, so it is subject to the same network,
            // https, duplicate and concurrency rules as the check that produced it.
            LogUtils.logDebug(TAG, "prepare fileDownload with paramId = " + task.getParamId()
                    + ", fileId = " + checkResultBeanByGivenTaskId.getFileId() + ", taskType = " + task.getTaskType());
            //判断完成之后，缓存需要下载的资源，下载完成之后通知真正的事件完成了。
            addRequestTask(new DownloadTask(task.getParamId(),checkResultBeanByGivenTaskId.getFileId(),checkResultBeanByGivenTaskId.getDownloadUrl(),checkResultBeanByGivenTaskId.getVer(),task.getTaskType()));
        }
    }

    /***
     *  保存下载好的文件，并通知资源文件可用
     */
    private void saveDownloadedFile(final ResourceTask task, Response response) {
        // Without a body, nothing is written and no event is posted.
        if (response.body() == null) {
            return;
        }

        //资源文件相关路径、名称
        String filePath = FileUtils.getMenuFilePath(task.getParamId());
        // JSON downloads get a .json name and everything else gets .zip. These names match what
        // isTaskNecessary and handleCheckResults look for.
        String fieldName = task.getParamId() + "_" + task.getFileId() + ".zip";
        if (task.getTaskType() == TaskType.DOWNLOAD_JSON) {
            fieldName = task.getParamId() + "_" + task.getFileId() + ".json";
        }
        InputStream in = null;
        FileOutputStream output = null;
        try {
            File tempFile = null;
                //拼接路径
                String path = StringUtils.normalizePath(ensureDirectory(filePath));
                // The directory is created and canonicalised first. An existing file of the same
                // name is deleted so the new content does not mix with the old.
                tempFile = new File(path, fieldName);
                if (tempFile.exists()) {
                    boolean isDelete = tempFile.delete();
                    LogUtils.logDebug(TAG, "last " + fieldName + " delete:" + isDelete);
                }
            // The body is copied in 2048-byte chunks.
            byte[] buf = new byte[2048];
            int len = -1;
            in = response.body().byteStream();
            output = openOutputStream(tempFile, false);
            // baseUrl is re-checked before every chunk; an emptied baseUrl stops the copy.
            while (!isStringEmpty(task.getBaseUrl())
                        && (len = in.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            // An emptied baseUrl is treated as cancelled: no version record is written, no
            // completion handling runs, and no event is posted.
            if (isStringEmpty(task.getBaseUrl())) {
                LogUtils.logDebug(TAG, "downloadFile onFailed because canceled");
            } else {
                output.flush();
                String fileFullPath = filePath + File.separator + fieldName;
                // The path stored on the task is the uncanonicalised directory plus the file name;
                // handleDownloadComplete reads it back from the task.
                task.setFilePath(fileFullPath);

                //记录该资源的版本号，便于之后资源更新使用
                recordVersionOfDownload(task.getParamId(), task.getFileId(), task.getVersion());
                // The version is recorded before unzipping. If the unzip then throws, the catch
                // below deletes the archive. The next check then finds no file and downloads
                // again, even though the saved version already matches.
                LogUtils.logDebug(TAG, "downloadFile successful: " + fieldName);
                //下载成功，之后通知对应的应用，对应的资源文件路径已经下载好
                handleDownloadComplete(task);
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "downloadFile onFailed because e: " + "***");
            e.printStackTrace();
            // Write errors and IOExceptions from handleDownloadComplete both end here: the file is
            // removed, and a failure event goes out for the download type.
            boolean isPartialDelete = new File(filePath, fieldName).delete();
            LogUtils.logDebug(TAG, "incomplete " + fieldName + " delete:" + isPartialDelete);
            if (task.getTaskType() == TaskType.DOWNLOAD_JSON) {
                notifyObservers(ResourceEvent.JSON_CONFIG_FAILED,task.getParamId(),task.getFileId(),null);
            }
            if (task.getTaskType() == TaskType.DOWNLOAD_ZIP) {
                notifyObservers(ResourceEvent.RESOURCE_FAILED,task.getParamId(),task.getFileId(),task);
            }
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Zips are unzipped into the paramId's menu directory and reported with the task as info.
     * Every other type is read as text, cached, and reported with the JSON string. If there is no
     * app context, nothing is posted.
     */
    private void handleDownloadComplete(ResourceTask task) throws IOException {
        if (task.getTaskType() == TaskType.DOWNLOAD_ZIP) {
            String filePath1 = task.getFilePath();
            filePath1 = StringUtils.normalizePath(filePath1);
            File unzipFile = new File(filePath1);
            //解压文件
            ZipUtils.unzip(unzipFile,FileUtils.getMenuFilePath(task.getParamId()));
            //回调路径通知使用方
            LogUtils.logDebug(TAG, "%%%%% " + task.getParamId() + "_" + task.getFileId() +
                        ".zip file is downloaded and unzipped！");
            notifyObservers(ResourceEvent.RESOURCE_READY,task.getParamId(),task.getFileId(),task);
        } else {
            CacheManager cacheManager = null;
            if (DeviceInfoManager.getInstance().getAppContext() != null) {
                cacheManager = CacheManager.from(DeviceInfoManager.getInstance().getAppContext());
            }
            if (cacheManager == null) {
                return;
            }
            // readFileToString joins lines without separators, so multi-line JSON is flattened
            // into a single line.
            String json = readFileToString(new File(task.getFilePath()));
            // The cache key here is the fileId alone, unlike the paramId plus fileId key used for
            // check records.
            cacheManager.put(task.getFileId(), json);
            LogUtils.logDebug(TAG, "%%%%% CacheManager put value of RESOURCE_KEY from downloaded json file");
            notifyObservers(ResourceEvent.JSON_CONFIG_READY,task.getParamId(),task.getFileId(),json);
        }
    }


    /**
     * 记录资源的版本号
     */
    private void recordVersionOfDownload(String paramId, String fileId, String version) {
        // The version is stored as bytes under versionRecord_<paramId>_<fileId>, with the same
        // default charset that getSavedVersion uses to decode it. A null version writes nothing.
        if (version != null) {
            byte[] bytes = version.getBytes(Charset.defaultCharset());
            if (bytes != null && DeviceInfoManager.getInstance().getAppContext() != null) {
                CacheManager cacheManager = CacheManager.from(DeviceInfoManager.getInstance().getAppContext());
                if (cacheManager != null) {
                    LogUtils.logDebug(TAG, "recordVersionOfDownload paramId " + paramId + " fileId " + fileId + " saveVersion: " + version);
                    cacheManager.put("versionRecord_" + paramId + "_" + fileId, bytes);
                }
            }
        }
    }

    /**
     * 获取资源的本地保存版本号
     */
    private long getSavedVersion(String paramId, String fileId, long defaultValue) {
        // Example: stored bytes "12" give 12. Stored "abc" throws NumberFormatException, which is
        // caught, so defaultValue is returned. A missing record or a null context also returns
        // defaultValue.
        Long currentVersion = null;
        if (DeviceInfoManager.getInstance().getAppContext() != null) {
            CacheManager cacheManager = CacheManager.from(DeviceInfoManager.getInstance().getAppContext());
            if (cacheManager != null) {
                byte[] versionBytes = cacheManager.getBytes("versionRecord_" + paramId + "_" + fileId);
                if (versionBytes != null) {
                    try {
                        String versionString = new String(versionBytes, Charset.defaultCharset());
                        if (!TextUtils.isEmpty(versionString)) {
                            currentVersion = Long.valueOf(versionString);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return currentVersion != null ? currentVersion.longValue() : defaultValue;
    }

    /**
     * 字符串是否空
     */
    private boolean isStringEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    /**
     * 通过Json解析检测结果字符串获得检测结果Result对象集合
     */
    private List<CheckResultBean> parseCheckResults(String jsonStr) {
        // The body must be a JSON array of result objects for fastjson's parseArray. Empty input,
        // or a null or empty parse result, yields an empty list.
        List<CheckResultBean> resultBeans = new ArrayList<>();
        if (TextUtils.isEmpty(jsonStr)) {
            return resultBeans;
        }
        resultBeans = JSON.parseArray(jsonStr, CheckResultBean.class);
        if (resultBeans == null || resultBeans.isEmpty()) {
            return new ArrayList<>();
        }
        return resultBeans;
    }

    /**
     * 保存文件前先确保要保存的父路径存在，且实体化
     */
    private String ensureDirectory(String directoryPath) {
        // Creates the directory when absent and returns its canonical path. It returns "" for
        // empty input or when getCanonicalPath throws.
        if (TextUtils.isEmpty(directoryPath)) {
            return "";
        }
        File f = new File(directoryPath);
        try {
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    LogUtils.logDebug(TAG, "createNewFile " + f.createNewFile());
                }
            }
            return f.getCanonicalPath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 从任务缓存队列中顺序获取下一个任务并启动网络请求
     */
    private void executeNextCachedTask() {
        // Only one pending task is taken per completed request, so at most one slot is refilled
        // each time.
        if (pendingTaskMap.size() > 0) {
            // 获取集合中的一组键的视图
            Set<String> keys = pendingTaskMap.keySet();
            // 创建字符串类型的迭代器
            Iterator<String> it = keys.iterator();

            // 判断迭代器中是否还有元素
            if (it.hasNext()) {
                // Iterator对象调用next方法，获取元素key
                ResourceTask cacheTask = pendingTaskMap.remove(it.next());
                LogUtils.logDebug(TAG, "+++addOtherCacheRequest");
                addRequestTask(cacheTask);
            }
        } else {
            LogUtils.logDebug(TAG, "");
        }
    }

    /**
     * 读取文件内容为字符串
     */
    private synchronized String readFileToString(File file) {
        // Lines are appended without separators. A missing file yields an empty string. The method
        // is synchronized on the singleton, so concurrent reads run one at a time.
        StringBuilder builder = new StringBuilder();
        try (Scanner scanner = new Scanner(file)) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                builder.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }


    /**
     * Fails with IOException when the target is a directory or not writable, or when its parent
     * directory cannot be created. With append false, an existing file is truncated.
     */
    private static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }

            if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            // mkdirs returns false when the directory already exists, so isDirectory separates
            // that case from a real failure.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Directory '" + parent + "' could not be created");
            }
        }
        return new FileOutputStream(file, append);
    }

    public static String getCurrentTime() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // result has second precision in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    public static int getCacheDurationSeconds(Response response) {
        String duration = response.header("duration");
        LogUtils.logDebug(TAG, "duration == " + duration);
        String deviation = response.header("deviation");
        LogUtils.logDebug(TAG, "deviation == " + deviation);
        // If either header is missing or empty, the default is 604800 seconds, which is 7 * 24 *
        // 3600.
        if (TextUtils.isEmpty(duration) || TextUtils.isEmpty(deviation)) {
            return 604800;
        }
        // deviation is taken in seconds and duration in hours; the sum is computed as a long and
        // then cast to int.
        int intervalTime =
                (int) (Long.parseLong(deviation.trim()) + Long.parseLong(duration.trim()) * 60 * 60);
        LogUtils.logDebug(TAG, "intervalTime == " + intervalTime);
        return intervalTime;
    }

    /**
     * Returns the whole seconds elapsed since a timestamp in getCurrentTime's format. Example: a
     * stamp written 90 seconds ago gives a 90000 ms difference, which becomes 90.
     */
    public static int secondsSince(String recentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date(System.currentTimeMillis());//获取当前时间
        Date resultTime = new Date();
        try {
            // If parsing fails, resultTime keeps the Date created just after currentTime, so the
            // difference truncates to about 0 seconds.
            resultTime = formatter.parse(recentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = currentTime.getTime() - resultTime.getTime();// 这样得到的差值是毫秒级别
        return (int)(diff / 1000);
    }
}
