/*
 * Keeps the state of the accessory in use as one process-wide instance and stores a JSON record
 * for each device it has seen. setUp (or initialize / initWithMode) must run first: it keeps the
 * application context and sets up preference storage, the profile layer, logging, the salt,
 * background certificate and key loading, the analytics and NPS configuration, a fresh OtaInfo and
 * the Picasso image cache. Per-device values live in SharedPreferenceUtils under the SHA-256 of
 * the device address, as one serialized DeviceAllInfoBean. Each getter decodes that bean, and each
 * setter decodes it, changes one field and writes the whole bean back, so values set by different
 * setters for one device share the same entry. The remaining members are in-memory values for the
 * current device, and OtaInfo describes the update package being handled.
 */
package com.huawei.accessory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.accessory.base.bean.DeviceAllInfoBean;
import com.huawei.accessory.base.bean.honor.HonorNpsBean;
import com.huawei.accessory.bluetooth.profile.ProfileManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.datatype.FourthRootKeyConstant;
import com.huawei.accessory.storage.CacheManager;
import com.huawei.accessory.utils.CountryUtil;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SecretKeyUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.UrlConfigReader;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.utils.network.NetConfig;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoManager {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "a";

    private String deviceAddress;

    private String deviceName;

    private String productId;

    private String hardwareVersion;

    private String deviceModel;

    private String deviceType;

    /**
     * Last value accepted by setNpsFirstTime; getNpsFirstTime reads from storage, not from this
     * field.
     */
    private String npsFirstTime;

    private BatteryPercent batteryPercent;

    private String firmwareVersion;

    /**
     * Last UUID accepted by setDeviceUuid; lookups by address read the stored record instead.
     */
    private String deviceUuid;

    /**
     * Taken from the third argument of setUp; false until setUp runs.
     */
    private boolean cacheEnabled;

    /**
     * Empty until generateSalt fills it; getSalt falls back to the persisted value while this is
     * empty.
     */
    private String salt = "";

    /**
     * Last timestamp stored by setTime, in milliseconds since the epoch when it comes from
     * updateHotaVersion.
     */
    private long time;

    /**
     * Starting OTA type until setOtaType replaces it.
     */
    private String otaType = "OTA_NORMAL";

    private boolean notificationEnabled;

    private boolean debugEnabled;

    private boolean initialized;

    private boolean loggedIn;

    private boolean downloading;

    private String deviceSn;

    private String deviceAlias;

    /**
     * Set only by initWithMode; 0 otherwise.
     */
    private int mode;

    /**
     * Null until setUp runs; every setUp call replaces it with an empty OtaInfo.
     */
    private OtaInfo otaInfo;

    private String serialNumber;

    private String deviceParamId;

    private int retryCount;

    private Boolean npsParticipated;

    private Boolean npsCanceled;

    private int npsTimes;

    private String hotaVersion;

    private String deviceKey;

    private int threadCount;

    private int priority;

    private int errorCode;

    private Context context;

    private HonorNpsBean honorNpsBean;

    private boolean standalone;

    private boolean hotaEnabled;

    private String lastError;

    /**
     * Backs getCustomProperty and putCustomProperty; it is a different map from customProperties
     * below.
     */
    private Map<String, String> properties;

    /**
     * Concurrent map returned live by getCustomProperties and replaceable as a whole by
     * setCustomProperties.
     */
    private Map<String, String> customProperties;

    /**
     * Sets the starting values; errorCode holds -100 until setErrorCode changes it, and lastError
     * starts empty rather than null.
     */
    public DeviceInfoManager() {
        this.debugEnabled = false;
        this.initialized = false;
        this.mode = 0;
        this.retryCount = 4;
        this.threadCount = 4;
        this.priority = 1;
        this.errorCode = -100;
        this.cacheEnabled = false;
        this.notificationEnabled = true;
        this.loggedIn = false;
        this.properties = new HashMap();
        this.customProperties = new ConcurrentHashMap();
        this.standalone = false;
        this.hotaEnabled = false;
        this.lastError = "";
    }

    /**
     * Holder idiom: SingletonHolder is only initialized on the first call, and JVM class
     * initialization makes that one instance shared by every caller.
     */
    public static DeviceInfoManager getInstance() {
        return DeviceInfoManager.SingletonHolder.INSTANCE;
    }

    /**
     * Stores mode and standalone before setUp so they are in place while setUp runs; debug logging
     * and caching are always turned on here.
     */
    public void initWithMode(Context context, int mode, boolean standalone) {
        this.mode = mode;
        this.standalone = standalone;
        setUp(context, true, true);
    }

    public boolean isStandalone() {
        return this.standalone;
    }

    public OtaInfo getOtaInfo() {
        return this.otaInfo;
    }

    /**
     * Same setup as initWithMode but leaves mode and standalone as they were.
     */
    public void initialize(Context context) {
        this.setUp(context, true, true);
    }

    /**
     * Returns early on a null context, leaving otaInfo null and storage unset. The order matters:
     * SharedPreferenceUtils must be initialized before generateSalt, which reads and writes the
     * persisted salt. The two ThreadUtils tasks are not awaited, so certificates, keys and cached
     * device infos may still be loading when setUp returns.
     */
    public void setUp(final Context context,
                      boolean debugEnabled,
                      boolean cacheEnabled) {
        if (context == null) {
            LogUtils.logVerbose("mContext", "mContext is Null");
            return;
        }

        this.cacheEnabled = cacheEnabled;
        // Keeping the application context avoids holding on to an Activity past its lifetime;
        // later getters and initImageCache use this field.
        this.context = context.getApplicationContext();
        // 初始化数据存贮， 各种Cache的配置
        SharedPreferenceUtils.init(context, "cmshark");
        // 数据交换模块初始化
        ProfileManager.getInstance().init(context);
        // 日志开关
        LogUtils.setDebugEnabled(debugEnabled);
        // 生成随机盐值
        this.generateSalt();
        // Certificate loading runs before key initialization inside this one task; it is not
        // ordered with the cache load submitted next.
        ThreadUtils.execute(new Runnable() {
            public void run() {
                // 证书校验配置
                DeviceInfoManager.this.loadCertificates(context);
                // 密钥初始化
                SecretKeyUtils.initKeys(FourthRootKeyConstant.getFourthRootKey(), FourthRootKeyConstant.getFourthNewRootKey(), context);
                // Logged once certificate and key setup have finished on the background thread.
                LogUtils.logVerbose(DeviceInfoManager.TAG, "cache");
            }
        });
        // 加载信息
        ThreadUtils.execute(new Runnable() {
            public void run() {
                // Separate task, so the cached device infos load independently of the certificate
                // and key work.
                CacheManager.getInstance().loadDeviceInfos();
            }
        });
        // 上报相关初始化设置
        AppConfig.init(context);
        // AppConfig gets its context first, then services and configuration are registered by name
        // in this order.
        AppConfig.initService("hiAnalytic");
        AppConfig.initConfig();
        AppConfig.initService("accessoryNps");
        // Replaces any OtaInfo from an earlier setUp, dropping every field set on it.
        this.otaInfo = new OtaInfo();
        // 图片加载初始化
        this.initImageCache();
    }

    /**
     * Builds the image cache directory from external cache storage, falling back to internal cache
     * storage when getExternalCacheDir returns null (external storage not available). Example: an
     * external cache dir of C gives C/image, passed through StringUtils.formatPath.
     */
    private void initImageCache() {
        File cacheDir = this.context.getExternalCacheDir() != null ? this.context.getExternalCacheDir() : this.context.getCacheDir();
        String path = StringUtils.formatPath(cacheDir.getPath() + "/image");

        // OkHttp3Downloader built with a File uses that directory as its HTTP disk cache, so
        // downloaded images persist under the image folder.
        Picasso picasso = (new Picasso.Builder(this.context)).downloader(new OkHttp3Downloader(new File(path))).build();
        // Turns off Picasso's debug indicators that mark where each image came from.
        picasso.setIndicatorsEnabled(false);
        // Picasso.setSingletonInstance throws if a singleton already exists. On a later setUp call
        // the instance installed first is kept and the new one is shut down.
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            picasso.shutdown();
            LogUtils.logDebug(TAG, "Picasso instance already exists");
        }
    }

    /**
     * Prefers the in-memory salt and otherwise reads the persisted "SALT_VALUE"; returns "" when
     * neither exists.
     */
    public String getSalt() {
        return !StringUtils.isEmpty(this.salt) ? this.salt : SharedPreferenceUtils.get("SALT_VALUE", "");
    }

    /**
     * Generates a salt only when none is in memory or storage, so the same salt survives restarts
     * once it is persisted. It writes to preferences before the field, so a later run reads the
     * stored one. On NoSuchAlgorithmException nothing is stored and the salt stays empty, and the
     * next call tries again.
     */
    public void generateSalt() {
        if (StringUtils.isEmpty(this.getSalt())) {
            // Eight random bytes, hex-encoded before storage.
            byte[] saltVal = new byte[8];
            try {
                SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
                secureRandom.nextBytes(saltVal);
                SharedPreferenceUtils.put("SALT_VALUE", DeviceIdEncoder.toHexString(saltVal));
                this.salt = DeviceIdEncoder.toHexString(saltVal);
            } catch (NoSuchAlgorithmException e) {
                LogUtils.logDebug(TAG, e + "");
            }
        }
    }

    /**
     * Write-once per device: the device address is hashed to the storage key, an existing record
     * is decoded, and the call returns if that record already holds a non-empty first time.
     * Example: first call with "T1" stores it; a later call with "T2" keeps "T1". Other fields of
     * the record survive because the whole decoded bean is re-serialized. An empty value only
     * logs.
     */
    public void setNpsFirstTime(String nptFirstTime, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        // An empty hash leaves no key to store under, so the call does nothing.
        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = new DeviceAllInfoBean();
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (!StringUtils.isEmpty(deviceAllInfoBean.getNpsFirstTime())) {
                LogUtils.logDebug(TAG, "Nps firsttime value is already set!");
                return;
            }
        }

        // A missing record starts a new bean here; an empty input leaves storage unchanged.
        if (StringUtils.isEmpty(nptFirstTime)) {
            LogUtils.logDebug(TAG, "Nps firsttime value is empty");
        } else {
            deviceAllInfoBean.setNpsFirstTime(nptFirstTime);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.npsFirstTime = nptFirstTime;
        }
    }

    /**
     * Returns the stored first time, or "" when the hash fails, the device has no record, or the
     * field is empty. When a record exists without the field both log lines are written.
     */
    public String getNpsFirstTime(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return "";
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && !StringUtils.isEmpty(deviceAllInfoBean.getNpsFirstTime())) {
                return deviceAllInfoBean.getNpsFirstTime();
            }
            LogUtils.logDebug(TAG, "NPS firstime does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return "";
    }

    /**
     * Returns the stored UUID for the address, or "" on hash failure, missing record or empty
     * field.
     */
    public String getDeviceUuid(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return "";
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && !StringUtils.isEmpty(deviceAllInfoBean.getDeviceUUID())) {
                return deviceAllInfoBean.getDeviceUUID();
            }
            LogUtils.logDebug(TAG, "Default UUID does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return "";
    }

    /**
     * Write-once: a non-empty stored UUID is never replaced, and an empty uuid is ignored. On
     * success the value is persisted and kept in deviceUuid.
     */
    private void setDeviceUuid(String uuid, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = new DeviceAllInfoBean();
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (!StringUtils.isEmpty(deviceAllInfoBean.getDeviceUUID())) {
                LogUtils.logDebug(TAG, "DeviceUUID value is already set!");
                return;
            }
        }

        if (StringUtils.isEmpty(uuid)) {
            LogUtils.logDebug(TAG, "Uuid value is empty");
        } else {
            deviceAllInfoBean.setDeviceUUID(uuid);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.deviceUuid = uuid;
        }
    }

    /**
     * Each call makes a new random UUID, but setDeviceUuid keeps the first one stored. Example:
     * calling this twice for one address stores U1 and then ignores U2, so the device's UUID stays
     * stable.
     */
    public void generateDeviceUuid(String deviceAddress) {
        UUID uuid = UUID.randomUUID();
        this.setDeviceUuid(uuid.toString(), deviceAddress);
    }

    /**
     * Returns the stored param ID, or "" when it cannot be found.
     */
    public String getDeviceParamId(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return "";
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;

        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && !StringUtils.isEmpty(deviceAllInfoBean.getDeviceParamID())) {
                return deviceAllInfoBean.getDeviceParamID();
            }
            LogUtils.logDebug(TAG, "Device ParamID does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return "";
    }

    /**
     * Write-once like the UUID: an existing non-empty param ID wins and an empty paramId is
     * ignored.
     */
    public void setDeviceParamId(String paramId, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = new DeviceAllInfoBean();
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (!StringUtils.isEmpty(deviceAllInfoBean.getDeviceParamID())) {
                LogUtils.logDebug(TAG, "Device ParamID value is already set!");
                return;
            }
        }

        if (StringUtils.isEmpty(paramId)) {
            LogUtils.logDebug(TAG, "Device ParamID is empty");
        } else {
            deviceAllInfoBean.setDeviceParamID(paramId);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.deviceParamId = paramId;
        }
    }

    /**
     * Returns the stored model for the address, or "" when absent; the no-argument getDeviceModel
     * uses this with the current address.
     */
    public String getDeviceModel(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return "";
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && !StringUtils.isEmpty(deviceAllInfoBean.getDeviceModel())) {
                return deviceAllInfoBean.getDeviceModel();
            }

            LogUtils.logDebug(TAG, "Device Model does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return "";
    }

    /**
     * Write-once: once a model is stored for the device, later calls with a different modelId are
     * ignored.
     */
    public void setDeviceModel(String modelId, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = new DeviceAllInfoBean();
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (!StringUtils.isEmpty(deviceAllInfoBean.getDeviceModel())) {
                LogUtils.logDebug(TAG, "Device Model value is already set!");
                return;
            }
        }

        if (StringUtils.isEmpty(modelId)) {
            LogUtils.logDebug(TAG, "Device Model is empty");
        } else {
            deviceAllInfoBean.setDeviceModel(modelId);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.deviceModel = modelId;
        }
    }

    /**
     * Presence is judged by null, not emptiness, so a stored false counts as set. Example: storing
     * false and later calling with true keeps false. A null argument only logs.
     */
    public void setNpsParticipated(Boolean ifParticipate, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = new DeviceAllInfoBean();
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean.getNpsParticipated() != null) {
                LogUtils.logDebug(TAG, "Nps Participate value is already set!");
                return;
            }
        }

        if (ifParticipate == null) {
            LogUtils.logDebug(TAG, "ifParticipate is empty");
        } else {
            deviceAllInfoBean.setNpsParticipated(ifParticipate);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.npsParticipated = ifParticipate;
        }
    }

    /**
     * Returns false both when the stored value is false and when nothing is stored or the hash
     * fails, so callers cannot tell those cases apart from this result.
     */
    public Boolean getNpsParticipated(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return false;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && deviceAllInfoBean.getNpsParticipated() != null) {
                return deviceAllInfoBean.getNpsParticipated();
            }
            LogUtils.logDebug(TAG, "Nps Participated does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return false;
    }

    /**
     * Write-once by null check, like setNpsParticipated: the first non-null value stays.
     */
    public void setNpsCanceled(Boolean ifCanceled, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = new DeviceAllInfoBean();
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean.getNpsCanceled() != null) {
                LogUtils.logDebug(TAG, "Nps Cancelled value is already set!");
                return;
            }
        }

        if (ifCanceled == null) {
            LogUtils.logDebug(TAG, "Nps Cancelled is empty");
        } else {
            deviceAllInfoBean.setNpsCanceled(ifCanceled);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.npsCanceled = ifCanceled;
        }
    }

    /**
     * Returns the stored flag, or false when hashing fails or no value is stored.
     */
    public Boolean getNpsCanceled(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return false;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && deviceAllInfoBean.getNpsCanceled() != null) {
                return deviceAllInfoBean.getNpsCanceled();
            }
            LogUtils.logDebug(TAG, "Nps Cancelled does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return false;
    }

    /**
     * Unlike the write-once setters, this overwrites: the stored count is replaced every time.
     * Gson decodes an empty stored string to null, which is why a new bean is created then.
     * Example: 3 then 5 leaves 5; 0 or a negative count is rejected and leaves storage unchanged.
     */
    public void setNpsTimes(int times, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {} .getType());

        if (deviceAllInfoBean == null) {
            deviceAllInfoBean = new DeviceAllInfoBean();
        }

        if (times <= 0) {
            LogUtils.logDebug(TAG, "Invalid nps times.");
        } else {
            deviceAllInfoBean.setNpsTimes(times);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.npsTimes = times;
        }
    }

    /**
     * Returns the count from any decodable record, and 0 when the hash fails or there is no
     * record.
     */
    public int getNpsTimes(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return 0;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null) {
                return deviceAllInfoBean.getNpsTimes();
            }
            LogUtils.logDebug(TAG, "Nps Times does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return 0;
    }

    /**
     * Returns the stored HonorNpsBean, or null when hashing fails, no record exists or the record
     * has none.
     */
    public HonorNpsBean getHonorNpsBean(String deviceAddress) {
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return null;
        }

        Gson gson = new Gson();
        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && deviceAllInfoBean.getHonorNpsBean() != null) {
                return deviceAllInfoBean.getHonorNpsBean();
            }
            LogUtils.logDebug(TAG, "Nps HonorNpsBean does not exist!");
        } else {
            LogUtils.logDebug(TAG, "Device Info does not exist!");
        }
        return null;
    }

    /**
     * Overwrites any stored bean; a null honorNpsBean is ignored and leaves storage unchanged. A
     * missing record is created before the bean is attached.
     */
    public void setHonorNpsBean(HonorNpsBean honorNpsBean, String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
        } else {
            String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
            DeviceAllInfoBean deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (honorNpsBean == null) {
                LogUtils.logDebug(TAG, "Honor Nps Bean is empty");
            } else {
                if (deviceAllInfoBean == null) {
                    deviceAllInfoBean = new DeviceAllInfoBean();
                }

                deviceAllInfoBean.setHonorNpsBean(honorNpsBean);
                SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
                this.honorNpsBean = honorNpsBean;
            }
        }
    }

    /**
     * Public entry point that hands straight to storeFirmwareVersion.
     */
    public void setFirmwareVersion(String deviceAddress, String firmwareVersion) {
        this.storeFirmwareVersion(deviceAddress, firmwareVersion);
    }

    /**
     * Overwrites the stored firmware version each time; an empty version is rejected before
     * anything is written.
     */
    private void storeFirmwareVersion(String deviceAddress, String firmwareVersion) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
        }.getType());
        if (StringUtils.isEmpty(firmwareVersion)) {
            LogUtils.logDebug(TAG, "Firmware Version is empty");
        } else {
            if (deviceAllInfoBean == null) {
                deviceAllInfoBean = new DeviceAllInfoBean();
            }

            deviceAllInfoBean.setFirmwareVersion(firmwareVersion);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.firmwareVersion = firmwareVersion;
        }
    }

    /**
     * Returns the stored firmware version, or "" when it cannot be found.
     */
    public String getFirmwareVersion(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return "";
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && !StringUtils.isEmpty(deviceAllInfoBean.getFirmwareVersion())) {
                return deviceAllInfoBean.getFirmwareVersion();
            }
            LogUtils.logDebug(TAG, "Firmware Version does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return "";
    }

    /**
     * Public entry point that hands straight to storeBatteryPercent.
     */
    public void setBatteryPercent(String deviceAddress, BatteryPercent batteryPercent) {
        this.storeBatteryPercent(deviceAddress, batteryPercent);
    }

    /**
     * Overwrites the stored battery reading. The null check comes before storage is read, so a
     * null reading costs no decode.
     */
    private void storeBatteryPercent(String deviceAddress,
                                     BatteryPercent batteryPercent) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));
        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
        } else {

            if (batteryPercent == null) {
                LogUtils.logDebug(TAG, "Power is empty");
            } else {
                String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
                DeviceAllInfoBean deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
                }.getType());
                if (deviceAllInfoBean == null) {
                    deviceAllInfoBean = new DeviceAllInfoBean();
                }

                deviceAllInfoBean.setBaPercent(batteryPercent);
                SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
                this.batteryPercent = batteryPercent;
            }
        }
    }

    /**
     * Returns the stored battery reading, or null when hashing fails or none is stored.
     */
    public BatteryPercent getBatteryPercent(String deviceAddress) {
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return null;
        }

        Gson gson = new Gson();
        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && deviceAllInfoBean.getBaPercent() != null) {
                return deviceAllInfoBean.getBaPercent();
            }
            LogUtils.logDebug(TAG, "Battery Percent does not exist!");
        } else {
            LogUtils.logDebug(TAG, "Device Info does not exist!");
        }
        return null;
    }

    /**
     * Two separate read-modify-write passes on the same record: the timestamp is written first and
     * is stored even when hotaVersion is null and setHotaVersion rejects it. Example: a call with
     * null still updates the time returned by getTime.
     */
    public void updateHotaVersion(String hotaVersion, String deviceAddress) {
        this.setTime(deviceAddress, System.currentTimeMillis());
        this.setHotaVersion(deviceAddress, hotaVersion);
    }

    /**
     * Always overwrites the stored time, creating the record if needed.
     */
    private void setTime(String deviceAddress, long time) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));
        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
        } else {

            String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
            DeviceAllInfoBean deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean == null) {
                deviceAllInfoBean = new DeviceAllInfoBean();
            }

            deviceAllInfoBean.setTime(time);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.time = time;
        }
    }

    /**
     * Only null is rejected, so an empty string is stored, yet getHotaVersion treats an empty
     * stored value as missing and returns "".
     */
    private void setHotaVersion(String deviceAddress, String hotaVersion) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
        } else if (hotaVersion == null) {
            LogUtils.logDebug(TAG, "hotaVersion is null");
        } else {
            String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
            DeviceAllInfoBean deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean == null) {
                deviceAllInfoBean = new DeviceAllInfoBean();
            }

            deviceAllInfoBean.setHotaVersion(hotaVersion);
            SharedPreferenceUtils.put(deviceId, gson.toJson(deviceAllInfoBean));
            this.hotaVersion = hotaVersion;
        }
    }

    /**
     * Returns the stored time, or 0L when hashing fails or there is no record.
     */
    public long getTime(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return 0L;
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null) {
                return deviceAllInfoBean.getTime();
            }
            LogUtils.logDebug(TAG, "Time does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return 0L;
    }

    /**
     * Returns the stored HOTA version, or "" when it is missing or empty.
     */
    public String getHotaVersion(String deviceAddress) {
        Gson gson = new Gson();
        String deviceId = DeviceIdEncoder.sha256(DeviceIdEncoder.toBytes(deviceAddress));

        if (StringUtils.isEmpty(deviceId)) {
            LogUtils.logDebug(TAG, "SHA256 FAILED");
            return "";
        }

        String deviceInfoBeanStr = SharedPreferenceUtils.get(deviceId, "");
        DeviceAllInfoBean deviceAllInfoBean = null;
        if (!StringUtils.isEmpty(deviceInfoBeanStr)) {
            deviceAllInfoBean = gson.fromJson(deviceInfoBeanStr, new TypeToken<DeviceAllInfoBean>() {
            }.getType());
            if (deviceAllInfoBean != null && !StringUtils.isEmpty(deviceAllInfoBean.getHotaVersion())) {
                return deviceAllInfoBean.getHotaVersion();
            }
            LogUtils.logDebug(TAG, "Hota Version does not exist!");
        }
        LogUtils.logDebug(TAG, "Device Info does not exist!");
        return "";
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    /**
     * Never returns null; an unset or empty address comes back as "".
     */
    public String getDeviceAddress() {
        return !TextUtils.isEmpty(this.deviceAddress) ? this.deviceAddress : "";
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Never returns null; an unset or empty name comes back as "".
     */
    public String getDeviceName() {
        return !TextUtils.isEmpty(this.deviceName) ? this.deviceName : "";
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public void setHardwareVersion(String hwVersion) {
        this.hardwareVersion = hwVersion;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Reads from properties, not from the map returned by getCustomProperties.
     */
    public String getCustomProperty(String key) {
        return this.properties.get(key);
    }

    public void putCustomProperty(String key, String value) {
        this.properties.put(key, value);
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public void setThreadCount(int count) {
        this.threadCount = count;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Context getContext() {
        return this.context;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAppId() {
        return AppConfig.getAppId();
    }

    /**
     * Returns "" before setUp has stored a context; otherwise the configured value for
     * "honorNps_url".
     */
    public String getHonorNpsUrl() {
        String url = "";
        if (this.context == null) {
            return url;
        }

        url = UrlConfigReader.getConfigValue(this.context, "honorNps_url");
        return url;
    }

    public String getAppVersion() {
        return AppConfig.getAppVersion();
    }

    /**
     * Only gives a URL when CountryUtil judges AppConfig's country code to be China; any other
     * code, or no context, gives "".
     */
    public String getHonorOtaUrl() {
        String url = "";
        if (this.context == null) {
            return url;
        }
        if (CountryUtil.isChina(AppConfig.getCountryCode())) {
            url = UrlConfigReader.getConfigValue(this.context, "honorOtaChina_url");
        } else {
            LogUtils.logDebug(TAG, "CountryCode is not match");
        }
        return url;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public boolean isNotificationEnabled() {
        return this.notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void checkContextReady() {
        if (this.context == null) {
            return;
        }
    }

    /**
     * Returns the same application context as getContext, null before setUp.
     */
    public Context getAppContext() {
        return this.context;
    }

    public String getOtaType() {
        return this.otaType;
    }

    public void setOtaType(String otaType) {
        this.otaType = otaType;
    }

    public String getDeviceSn() {
        // Never returns null; unset serial becomes "".
        return this.deviceSn != null ? this.deviceSn : "";
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Hands each file under the assets folder "certs" to NetConfig.addCertificate. An IOException
     * on one file stops the loop, so certificates already added stay and later ones are skipped.
     * Runs on the background thread started by setUp.
     */
    private void loadCertificates(Context context) {
        try {
            String[] certFiles = context.getAssets().list("certs");
            if (certFiles != null) {
                int certLength = certFiles.length;
                for (int i = 0; i < certLength; i++) {
                    String certFile = certFiles[i];
                    InputStream inputStream = context.getAssets().open("certs/" + certFile);
                    NetConfig.addCertificate(inputStream);
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package of the host app, whose screens the pages open by class name.
     */
    public String getSmartHomePackageName() {
        // When RePlugin reports no host context, this falls back to this app's own package name.
        Context host = com.qihoo360.replugin.RePlugin.getHostContext();
        return host == null ? getAppPackageName() : host.getPackageName();
    }

    /**
     * Needs setUp to have stored a context. Asks the package manager about this app's own package
     * and returns "" if that lookup throws NameNotFoundException.
     */
    public String getAppPackageName() {
        String packageName = "";

        try {
            packageName = this.getAppContext().getPackageManager().getPackageInfo(this.getAppContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, "Exception: " + e);
        }
        return packageName;
    }

    public String getDeviceAlias() {
        // Never returns null; unset alias becomes "".
        return TextUtils.isEmpty(this.deviceAlias) ? "" : this.deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public boolean isHotaEnabled() {
        return this.hotaEnabled;
    }

    public void setHotaEnabled(boolean hotaEnabled) {
        this.hotaEnabled = hotaEnabled;
    }

    public int getNpsStatus() {
        // Returns 0 regardless of any stored NPS data.
        return 0;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getDeviceKey() {
        return this.deviceKey;
    }

    public Map<String, String> getCustomProperties() {
        // Returns the live map, so changes by the caller are seen here.
        return this.customProperties;
    }

    public void setCustomProperties(Map<String, String> customProperties) {
        // Stores the caller's map as is, replacing the concurrent map from the constructor.
        this.customProperties = customProperties;
    }

    /**
     * What the Nile detail page (ZA04) keeps here for the pages it opens: the product category
     * (2: audio accessory), the host context, the device id the host registered the headset
     * under, the account, the status line and the charge state of each earbud (4: unknown).
     */
    private int productCategory;

    private Context smartHomeContext;

    private String deviceId;

    private String userId;

    private String statusText = "";

    private int leftChargeState = 4;

    private int rightChargeState = 4;

    public int getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(int productCategory) {
        this.productCategory = productCategory;
    }

    /**
     * The host app's context; without one set, the context the host started the plug-in in.
     */
    public Context getSmartHomeContext() {
        return smartHomeContext != null ? smartHomeContext : com.qihoo360.replugin.RePlugin.getHostContext();
    }

    public void setSmartHomeContext(Context context) {
        // Keeps only the application context; passing null clears it, so getSmartHomeContext falls
        // back to the host context.
        this.smartHomeContext = context == null ? null : context.getApplicationContext();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getLeftChargeState() {
        return leftChargeState;
    }

    public void setLeftChargeState(int leftChargeState) {
        this.leftChargeState = leftChargeState;
    }

    public int getRightChargeState() {
        return rightChargeState;
    }

    public void setRightChargeState(int rightChargeState) {
        this.rightChargeState = rightChargeState;
    }

    /**
     * Model of the current device (the one setDeviceAddress named), as stored for it.
     */
    public String getDeviceModel() {
        // Returns "" without hashing when no current address is set.
        return TextUtils.isEmpty(deviceAddress) ? "" : getDeviceModel(deviceAddress);
    }

    /**
     * Key the Wi-Fi auto-update choice of the current device is stored under: its SN.
     */
    public String getWifiInfo() {
        return getDeviceSn();
    }

    /**
     * Loaded only on the first getInstance call, which makes the singleton lazy without locking.
     */
    private static final class SingletonHolder {
        static final DeviceInfoManager INSTANCE = new DeviceInfoManager();

        private SingletonHolder() {
        }
    }

    /**
     * Mutable description of one update package. Every string field starts as "", so getters
     * return "" rather than null until a setter passes null.
     */
    public static class OtaInfo {
        String filePath;
        String fileSize;
        String fileType;
        String fileHash;
        String fileSignature;
        String version;
        String checksum;
        String releaseNote;
        String changelog;
        String description;
        String url;

        public OtaInfo() {
            this.filePath = "";
            this.fileSize = "";
            this.fileType = "";
            this.fileHash = "";
            this.fileSignature = "";
            this.version = "";
            this.checksum = "";
            this.releaseNote = "";
            this.changelog = "";
            this.description = "";
            this.url = "";
        }

        public String getVersion() {
            return this.version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Same field as getVersion, getVersionCode and getOtaVersion; all four return version.
         */
        public String getTargetVersion() {
            return this.version;
        }

        public String getChecksum() {
            return this.checksum;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public String getFilePath() {
            return this.filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileSize() {
            return this.fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFileHash() {
            return this.fileHash;
        }

        public void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }

        public String getFileSignature() {
            return this.fileSignature;
        }

        public void setFileSignature(String fileSignature) {
            this.fileSignature = fileSignature;
        }

        public String getReleaseNote() {
            return this.releaseNote;
        }

        public void setReleaseNote(String releaseNote) {
            this.releaseNote = releaseNote;
        }

        public String getChangelog() {
            return this.changelog;
        }

        public void setChangelog(String changelog) {
            this.changelog = changelog;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        // What a version check and the version's file list tell about the new version.
        String versionId = "";
        String totalSize = "";
        String zipName = "";
        String firmwareName = "";
        String fileListUrl = "";
        String notifyUrl = "";
        String notifyFileName = "";

        public String getVersionId() {
            return this.versionId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        /**
         * The version code of the new version is its version name.
         */
        public String getVersionCode() {
            return this.version;
        }

        public String getOtaVersion() {
            return this.version;
        }

        /**
         * The package size, formatted for display.
         */
        public String getTotalFileSize() {
            return this.totalSize;
        }

        /**
         * Same value as getTotalFileSize.
         */
        public String getSize() {
            return this.totalSize;
        }

        public void setTotalSize(String totalSize) {
            this.totalSize = totalSize;
        }

        public String getZipName() {
            return this.zipName;
        }

        public void setZipName(String zipName) {
            this.zipName = zipName;
        }

        /**
         * The firmware file's name: the one recorded for a package found on the phone, else the
         * last part of the firmware's path in the file list.
         */
        public String getFirmwareName() {
            return TextUtils.isEmpty(this.firmwareName) ? getFileName() : this.firmwareName;
        }

        public void setFirmwareName(String firmwareName) {
            this.firmwareName = firmwareName;
        }

        /**
         * Takes the text after the last '/'. Example: "fw/a/b.bin" gives "b.bin"; a path with no
         * slash is returned whole, since lastIndexOf gives -1 and the substring starts at 0; a
         * null path gives "".
         */
        public String getFileName() {
            String path = this.filePath == null ? "" : this.filePath;
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public String getFileListUrl() {
            return this.fileListUrl;
        }

        public void setFileListUrl(String fileListUrl) {
            this.fileListUrl = fileListUrl;
        }

        /**
         * The firmware's URL: its path in the file list below the file list's folder URL.
         */
        public String getDownloadUrl() {
            // Plain concatenation with no separator added, so fileListUrl must end where filePath
            // begins. Example: "base/" plus "fw/b.bin" gives "base/fw/b.bin".
            return this.fileListUrl + this.filePath;
        }

        public String getChangelogUrl() {
            // Joins the file list folder with the fixed changelog file name from HotaUpdateHelper,
            // the same way getDownloadUrl joins filePath.
            return this.fileListUrl + com.huawei.accessory.hota.task.HotaUpdateHelper.CHANGE_LOG_NAME;
        }

        /**
         * Where the downloaded firmware is kept on the phone: the version's folder.
         */
        public String getFirmwarePath() {
            // Folder comes from FileUtils for this versionId; when it gives null the path is "".
            // Example: folder D and firmware name b.bin give "D/b.bin".
            String dir = com.huawei.accessory.ota.path.FileUtils.getPackageFilePath(this.versionId);
            return dir == null ? "" : dir + "/" + getFirmwareName();
        }

        public String getNotifyUrl() {
            return this.notifyUrl;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }

        public String getNotifyFileName() {
            return this.notifyFileName;
        }

        public void setNotifyFileName(String notifyFileName) {
            this.notifyFileName = notifyFileName;
        }
    }
}
