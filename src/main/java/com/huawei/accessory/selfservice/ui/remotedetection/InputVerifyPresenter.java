/*
 * Builds signed request parameters for fetching a remote-detection task and for reporting a secret
 * status, posts them, and routes the server replies back into the activity. It also limits code
 * entry by storing a sorted set of error timestamps as JSON in SharedPreferences and checking how
 * many fall within the last hour. Construction starts a worker thread that reads three key values
 * from assets, and buildTaskParams blocks on a latch until that read ends. Server error codes map
 * to string resources for toasts, and code 105 also records an error time.
 */
package com.huawei.accessory.selfservice.ui.remotedetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.accessory.R;
import com.huawei.accessory.selfservice.common.AesGcmUtil;
import com.huawei.accessory.selfservice.common.DeviceInfo2;
import com.huawei.accessory.selfservice.common.EmptyChecker;
import com.huawei.accessory.selfservice.common.JsonUtils;
import com.huawei.accessory.selfservice.common.RequestUtils;
import com.huawei.accessory.selfservice.common.SecureUtils;
import com.huawei.accessory.selfservice.ui.remotedetection.bean.VerificationTimeSet;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.UrlConfigReader;
import com.huawei.accessory.utils.thread.ThreadUtils;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.network.OkhttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import okhttp3.RequestBody;
import okhttp3.Response;

class InputVerifyPresenter {

    private Context context;
    private InputVerifyActivity view;
    private String phoneTemperature = "N/A";
    private HashMap<String, Integer> errorMessages;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String secondKey = "";
    private String thirdKey = "";
    private String saltKey = "";
    /**
     * Count of one, released in loadKeysAsync's finally block, so waiters wake even when reading
     * the keys fails.
     */
    private final CountDownLatch keysLoaded = new CountDownLatch(1);

    /**
     * The activity serves as both view and context. initErrorMessages also opens the preferences,
     * so prefs is set once construction returns.
     */
    InputVerifyPresenter(InputVerifyActivity view) {
        this.view = view;
        this.context = view;
        initErrorMessages();
    }

    private void initErrorMessages() {
        // The keys load on a worker thread, and buildTaskParams waits for that to finish before
        // reading the three key fields.
        ThreadUtils.execute(this::loadKeysAsync);
        if (this.errorMessages == null) {
            this.errorMessages = new HashMap<>();
        }
        if (!errorMessages.isEmpty()) {
            errorMessages.clear();
        }
        errorMessages.put("102", R.string.rd_no_task);
        errorMessages.put("105", R.string.rd_verification_code_invalid);
        errorMessages.put("110", R.string.rd_not_latest_version);
        errorMessages.put("112", R.string.rd_cannot_not_feature);
        errorMessages.put("113", R.string.rd_not_configure);
        errorMessages.put("103", R.string.rd_signature_tip);
        errorMessages.put("120", R.string.rd_terminated);
        errorMessages.put("100", R.string.system_time_error);
        errorMessages.put("121", R.string.verification_code_expires);
        initPrefs();
    }

    /**
     * countDown sits in finally so that a runtime exception inside loadKeys cannot leave
     * buildTaskParams blocked forever.
     */
    private void loadKeysAsync() {
        try {
            loadKeys();
        } finally {
            keysLoaded.countDown();
        }
    }

    /**
     * Blocks the calling thread until the keys are read. On interrupt it restores the interrupt
     * flag and returns false, and the caller then returns an empty map.
     */
    private boolean awaitKeys() {
        try {
            keysLoaded.await();
            return true;
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Missing, empty or malformed JSON under "initialErrorTimeSet" falls back to a new record with
     * an empty set.
     */
    private VerificationTimeSet getVerificationRecord() {
        if (prefs != null) {
            String serializedVerificationBean = prefs.getString("initialErrorTimeSet", "");
            if (!TextUtils.isEmpty(serializedVerificationBean)) {
                try {
                    return new Gson().fromJson(serializedVerificationBean, VerificationTimeSet.class);
                } catch (JsonParseException jsonParseException) {
                    LogUtils.logInfo("InputVerifyPresenter", "getVerificationBeanFromSp JsonParseException");
                }
            }
        }
        return new VerificationTimeSet(new TreeSet<>());
    }

    /**
     * Mutates the passed set, then overwrites the stored JSON synchronously with commit. Callers
     * pass an empty set and 0 to reset, which stores a one-element set holding "0"; its age is
     * always over an hour, so the next prune drops it.
     */
    private void recordErrorTime(TreeSet timeSet, long errorTime) {
        if (prefsEditor != null) {
            timeSet.add(String.valueOf(errorTime));
            VerificationTimeSet verificationTimeSet = new VerificationTimeSet(timeSet);
            String serializedVerificationBean = new Gson().toJson(verificationTimeSet);
            prefsEditor.putString("initialErrorTimeSet", serializedVerificationBean);
            LogUtils.logInfo("SharedPreferences commit ", prefsEditor.commit() ? "success" : "fial");
        }
    }

    /**
     * A single editor is created here and reused for every later write.
     */
    private void initPrefs() {
        prefs = context.getSharedPreferences("remote_verification_code", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    // Drops error timestamps older than one hour, then records the current error time.
    private void pruneErrorTimes() {
        if (prefs == null) {
            return;
        }
        TreeSet timeSet = getVerificationRecord().getTimeSet();
        LogUtils.logInfo("InputVerifyPresenter", "timeSet size before: " + timeSet.size());
        long currentTime = now();
        // The TreeSet orders its strings, so timestamps of equal digit count come oldest first,
        // and the loop stops at the first entry younger than an hour. Example: now 10,000,000 with
        // entries 5,000,000 and 9,000,000 removes the first (5,000,000 > 3,600,000) and keeps the
        // second.
        while (timeSet.size() > 0) {
            long timeStamp = Long.parseLong((String) timeSet.first());
            long interval = currentTime - timeStamp;
            if (interval > 60 * 60 * 1000) {
                LogUtils.logInfo("InputVerifyPresenter", "timeSet deleted : " + (String) timeSet.pollFirst());
            } else {
                break;
            }
        }
        LogUtils.logInfo("InputVerifyPresenter", "timeSet size after: " + timeSet.size());
        // Nine recent entries plus the one added below make ten, the count at which canRequestCode
        // refuses. The view therefore switches to state 1 on the tenth error within the hour.
        if (timeSet.size() >= 9) {
            view.updateState(1);
        }
        recordErrorTime(timeSet, currentTime);
    }

    // Allows a request unless ten errors were recorded with the last one less than an hour ago.
    public boolean canRequestCode() {
        if (prefs == null) {
            return true;
        }
        VerificationTimeSet verificationTimeSet = getVerificationRecord();
        TreeSet timeSet = verificationTimeSet.getTimeSet();
        long currentTime = now();
        // Example: ten entries with the newest 30 minutes old returns false, while nine returns
        // true. If the newest is over an hour old, control falls through to the reset below.
        if (!timeSet.isEmpty()) {
            long lastErrorTime = Long.parseLong((String) timeSet.last());
            long interval = currentTime - lastErrorTime;
            if (interval < 60 * 60 * 1000) {
                return timeSet.size() >= 10 ? false : true;
            }
        }
        // Reached when no errors are stored or the newest is older than an hour, so the record is
        // cleared before allowing the request.
        recordErrorTime(new TreeSet(), 0);
        return true;
    }

    private void loadKeys() {
        secondKey = readKeyFromAssets("skey.properties", "SECONDKEYTOCCP");
        thirdKey = readKeyFromAssets("tkey.properties", "THIRDKEYTOCCP");
        saltKey  = readKeyFromAssets("saltkey.properties", "AES_SALT_CCP");
    }

    /**
     * Returns the property value, which is null when the file lacks the key, or "" when opening or
     * reading fails. The stream is closed in finally either way.
     */
    private String readKeyFromAssets(String path, String key) {
        InputStream inputStream = null;
        try {
            Properties properties = new Properties();
            inputStream = context.getAssets().open(path);
            properties.load(inputStream);
            return properties.getProperty(key);
        } catch (IOException exception) {
            LogUtils.logDebug("InputVerifyPresenter", "read properties IOException");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException exception) {
                LogUtils.logDebug("InputVerifyPresenter", "close inputStream IOException");
            }
        }
        return "";
    }

    /**
     * Shows a toast and returns without sending when offline. The URL is the configured base plus
     * path, and RequestUtils sorts and joins params into the body.
     */
    @SuppressLint("CheckResult")
    public void postToServer(final Map params, final String path) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showShortToastRes(context, R.string.rd_network_is_not_available);
            return;
        }
        final String realUrl = UrlConfigReader.getConfigValue(context, "remote_detection_url") + path;
        RequestBody query = RequestUtils.buildRequestBody(RequestUtils.joinSortedParams(params));
        OkhttpUtils.getInstance().doPost(realUrl, query, new OkhttpUtils.HttpListener() {

            @Override
            public void onResult(Response response) {
                try {
                    String responseBody = response.body().string();
                    // Non-200 replies are only logged, and no message reaches the user.
                    if (response.code() != 200) {
                        LogUtils.logInfo("InputVerifyPresenter", "response code ==" + response.code());
                        return;
                    }
                    if (response.body() == null) {
                        LogUtils.logInfo("InputVerifyPresenter", " Submit onResult: response body is empty");
                        return;
                    }
                    // Success is detected by a substring match on the raw body. On getTask
                    // success, the error record is reset before the privacy dialog and the task
                    // data reach the view.
                    if (responseBody.contains("Succ")) {
                        if (path.equals("/faultcheck/getTask")) {
                            CommonUtils.hideKeyboard(view);
                            recordErrorTime(new TreeSet<>(), 0);
                            view.showPrivacyDialog();
                            view.handleParams(JsonUtils.jsonToMap(JsonUtils.getJsonString(responseBody, "data")));
                        } else if (path.equals("/faultcheck/setFaultCheckSecretStatus")
                                && "1".equals(params.get("status"))) {
                            view.startDiagnosisTest();
                        } else {
                            LogUtils.logDebug("InputVerifyPresenter", "mTag = " + path);
                        }
                    } else if (path.equals("/faultcheck/getTask") || path.equals("/faultcheck/setFaultCheckSecretStatus")) {
                        String errorCode = RequestUtils.decodeError(responseBody);
                        handleErrorCode(errorCode);
                    }
                } catch (IOException exception) {
                    LogUtils.logDebug("InputVerifyPresenter", "onResult IOException");
                }
            }

            @Override
            public void onFailure(IOException exception) {
                LogUtils.logDebug("InputVerifyPresenter", "ResponseBean fail");
            }
        });
    }

    /**
     * An empty code gives a generic toast and stops. Code 105 prunes and records an error before
     * the toast, any mapped code shows its string, and 120 also dismisses the dialog.
     */
    private void handleErrorCode(String errorCode) {
        LogUtils.logInfo("InputVerifyPresenter", "errorCode " + errorCode);
        if (EmptyChecker.isEmpty(errorCode)) {
            ToastUtil.showShortToastRes(context, R.string.rd_abnormal);
            return;
        }
        if ("105".equals(errorCode)) {
            pruneErrorTimes();
        }
        if (errorMessages.containsKey(errorCode) && errorMessages.get(errorCode) != null) {
            ToastUtil.showShortToast(context, context.getResources().getString(errorMessages.get(errorCode)));
        }
        if ("120".equals(errorCode)) {
            view.dismissDialog();
        }
    }

    /**
     * Waits for the keys, derives a token from them, and sends the connection code encrypted with
     * that token as "connectionCode". The signature covers the same base params and timestamp,
     * with '=' removed. Interruption or a crypto failure yields an empty map.
     */
    public Map buildTaskParams(String connectionCode) {
        if (!awaitKeys()) {
            return Collections.emptyMap();
        }
        try {
            long timestamp = now();
            byte[] env = SecureUtils.decryptRawResource(R.raw.aa, context);
            String token = AesGcmUtil.decryptWithEncodedKey(secondKey, thirdKey, saltKey);
            String appId = AesGcmUtil.encrypt(connectionCode, token);
            String path = "/faultcheck/getTask";
            String pid = "YOUR_APP_ID";
            String signature = RequestUtils.generateSignature(path, pid, env, RequestUtils.createFormBody(buildBaseParams
                    (appId)), timestamp).replace("=", "");
            // Sized for the three base entries plus signature and timestamp.
            Map<String, String> params = new HashMap<>(4 + 1 + 1);
            params.putAll(buildBaseParams(appId));
            params.put("signature", signature);
            params.put("timestamp", String.valueOf(timestamp));
            LogUtils.logDebug("InputVerifyPresenter", "encodeParamsToUrl: " + params.keySet());
            return params;
        } catch (GeneralSecurityException | UnsupportedEncodingException exception) {
            LogUtils.logDebug("InputVerifyPresenter", "UnsupportedEncodingException");
        }

        return Collections.emptyMap();
    }

    /**
     * An empty encrypted code yields an empty map, so the signature covers an empty form and the
     * request carries only signature and timestamp.
     */
    private Map<String, String> buildBaseParams(String appId) {
        String pid = "YOUR_APP_ID";
        if (TextUtils.isEmpty(appId)) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new HashMap<>(4);
        params.put("appID", pid);
        params.put("connectionCode", appId);
        params.put("isAppNewVer", "true");
        return params;
    }

    /**
     * Serializes the device statistics to JSON, then encodes the UTF-8 bytes as URL-safe Base64
     * without padding or line breaks. On failure it returns "", which makes buildStatusBody return
     * an empty map.
     */
    private String buildDeviceInfo() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("cpu", DeviceInfo2.getCpuUsage());
            jSONObject.put("ram", DeviceInfo2.getAvailableMemoryText(context));
            jSONObject.put("availableSpace", DeviceInfo2.getAvailableStorageText(context));
            jSONObject.put("phoneTemperature", phoneTemperature);
            jSONObject.put("apkVer", DeviceInfo2.getAppVersionName(context));
            byte[] bytes = jSONObject.toString().getBytes("UTF-8");
            String encode = new String(Base64.encode(bytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE),
                    Charset.defaultCharset());
            return encode;
        } catch (JSONException jsonException) {
            Log.e("InputVerifyPresenter", "JSONException");
        } catch (UnsupportedEncodingException uee) {
            Log.e("InputVerifyPresenter", "UnsupportedEncodingException");
        }
        return "";
    }

    /**
     * Signed the same way as buildTaskParams, but the connection code is sent unencrypted as
     * "transactionid", and no key wait is needed.
     */
    public Map buildSecretStatusParams(String connectionCode, String status) {
        if (TextUtils.isEmpty(connectionCode)) {
            return Collections.emptyMap();
        }
        try {

            String content = buildDeviceInfo();
            String path = "/faultcheck/setFaultCheckSecretStatus";
            String pid = "YOUR_APP_ID";
            byte[] env = SecureUtils.decryptRawResource(R.raw.aa, context);
            long timestamp = now();
            String signature = RequestUtils.generateSignature(path, pid, env, RequestUtils.createFormBody(buildStatusBody(connectionCode,
            content, status)), timestamp).replace("=", "");
            Map<Object, Object> params = new HashMap<>(4 + 1 + 1);
            params.putAll(buildStatusBody(connectionCode, content, status));
            params.put("signature", signature);
            params.put("timestamp", String.valueOf(timestamp));
            return params;
        } catch (GeneralSecurityException e) {
            Log.e("InputVerifyPresenter", "GeneralSecurityException");
        } catch (UnsupportedEncodingException e) {
            Log.e("InputVerifyPresenter", "UnsupportedEncodingException");
        }
        return Collections.emptyMap();
    }

    /**
     * The status value is not checked and may be null or empty.
     */
    private Map buildStatusBody(String connectionCode, String content, String status) {
        String pid = "YOUR_APP_ID";
        if (TextUtils.isEmpty(connectionCode) || TextUtils.isEmpty(content)) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new HashMap<>(4 + 1 + 1);
        params.put("appID", pid);
        params.put("content", content);
        params.put("status", status);
        params.put("transactionid", connectionCode);
        return params;
    }

    /**
     * The single clock source shared by signing and error-time bookkeeping.
     */
    private static long now() {
        return System.currentTimeMillis();
    }
}
