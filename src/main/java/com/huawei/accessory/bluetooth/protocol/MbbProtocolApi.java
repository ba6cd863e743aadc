/*
 * Sends request frames to Bluetooth headsets, matches their replies back to the waiting callbacks
 * and passes unsolicited messages to per-device listeners. Most request methods build a frame with
 * MbbProtocolCodec or SppCommands and hand it to sendData, sendDataRequest or sendDataNoResponse.
 * The first two encode it through protocolDispatcher and pass it to addToQueue, which writes it
 * and records it in sendDataEvents under its device address and tag. Replies arrive in
 * receiveResponse through the link listener given to the dispatcher. A reply whose tag matches a
 * recorded request is removed from that map and delivered on the main thread; anything else goes
 * to the notify listeners registered for that address.
 */
package com.huawei.accessory.bluetooth.protocol;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.channel.DataChannel;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.bluetooth.protocol.entity.base.HearingModel;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.base.NotifyListenerManager;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResponseCallback;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultResponseCallback;
import com.huawei.accessory.bluetooth.protocol.entity.tlv.TlvCallback;
import com.huawei.accessory.bluetooth.protocol.entity.bigdata.BigDataNotifyListeners;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnhanceEffectResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.HearingSwitchResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.SwitchSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCControlInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCModeAndLevelInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCSwitchInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.AemLevelsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DeviceInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoraSuportResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EarplugFitCheckSettingsResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FitDetectResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.IntegerResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PinchFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.RocTouchBoardGetBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.RocTouchBoardSetBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SleepTimeBean;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SlideFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.StringResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.VoiceRecInformation;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearDetectionStatus;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.WearTimeNotifyQueryResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTACheckResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ota.OTAParams;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.ConvertUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.crypto.StringCodec;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Mbb协议类。
 *
 */
public class MbbProtocolApi {
    private static final String TAG = "[Protocol]MbbProtocolApi";
    /**
     * Guards every read and write of sendDataEvents, through the four helper methods and
     * clearSendQueue. addToQueue and sendDataEvent are synchronized on the instance instead, so
     * two different monitors are involved.
     */
    private static final Object lock = new Object();
    /**
     * Bound to the main looper, so responses, notifications, cancellations from clearSendQueue and
     * delayed resends all run on the UI thread. The onFailed(100009) call in sendDataEvent does
     * not go through it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must stay declared above protocolDispatcher. Instance fields initialize in textual order, so
     * if this field moved below, the dispatcher would be constructed with a null listener. Every
     * decoded link message, whether a reply or a notification, enters the class through
     * onLinkData.
     */
    private LinkLayer.LinkListener responseCallback = new LinkLayer.LinkListener() {
        /**
         * 获得返回的数据， 根据不同的命令分发数据
         *
         * @param message 消息对象
         */
        @Override
        public void onLinkData(final ProtocolMessage message, String mac) {
            // The device address travels with the message so that receiveResponse can pick that
            // device's pending map and listener set.
            receiveResponse(message, mac);
        }

    };
    /**
     * 用于接收正常的 notify
     */
    private volatile Map<String, NotifyListenerManager> notifyListeners = new Hashtable<>();
    /**
     * 待发送及已经发送的数据事件
     */
    private Map<String, Map<String, HearingModel>> sendDataEvents = new HashMap<>();
    /**
     * Encodes raw frames into HearingModel events, writes them to the channel registered for an
     * address and reports incoming messages back through responseCallback.
     */
    private DataHandleHelper protocolDispatcher = new DataHandleHelper(responseCallback);

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private MbbProtocolApi() {

    }

    /**
     * Enum-based singleton: the JVM runs the enum constructor once, when SINGLETON is first used,
     * so getInstance always returns the same object without any extra locking.
     */
    public enum SingletonHolder {
        /**
         * 单例
         */
        SINGLETON;

        private MbbProtocolApi singleton;

        SingletonHolder() {
            singleton = new MbbProtocolApi();
        }

        public MbbProtocolApi getSingleTon() {
            return singleton;
        }
    }

    /**
     * 注册数据通道监听者
     *
     * @param mac         检测mac
     * @param dataChannel 通道
     */
    public void registerChannel(String mac, DataChannel dataChannel) {
        // BluetoothAdapter.checkBluetoothAddress only accepts six colon-separated hex pairs with
        // upper-case letters. A lower-case address is therefore refused here and by every other
        // address check in this class.
        if (dataChannel == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError(TAG, "registerChannel,   dataChannel or mac error");
            return;
        }
        LogUtils.logInfo(TAG,
                "registerChannel   MFS: " + dataChannel.getMfs() + " MTU: " + dataChannel.getMtu()
                        + " isSppConnected: " + dataChannel.isSppConnected());
        // The channel must be registered with the dispatcher for the address before writes to that
        // address can go anywhere.
        protocolDispatcher.registerChannel(mac, dataChannel);
        // Both big-data listeners are registered under fixed tags. unregisterChannel removes them
        // by the same two strings, so the tags in both methods must stay identical or the
        // listeners will outlive the channel.
        registerNotifyListener(mac, "BigDateCapabilityNotifyListener", BigDataNotifyListeners.CAPABILITY_LISTENER);
        registerNotifyListener(mac, "BigDateValueNotifyListener", BigDataNotifyListeners.VALUE_LISTENER);

    }

    /**
     * 解注册数据通道监听者
     */
    public void unregisterChannel(final String mac) {
        LogUtils.logInfo(TAG, "unregisterChannel");
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError(TAG, "unregisterChannel,   mac error");
            return;
        }
        // getInstance returns this same singleton, so this is a plain call on the current object.
        // The listeners are removed before the channel is unregistered.
        getInstance().unregisterNotifyListener(mac,
                "BigDateCapabilityNotifyListener");
        getInstance().unregisterNotifyListener(mac,
                "BigDateValueNotifyListener");
        protocolDispatcher.unregisterChannel(mac);
    }

    /**
     * 连接断开
     *
     * @param mac 检测mac
     */
    public void disconnect(String mac) {
        // Resets the dispatcher for the address, then fails every still-pending request.
        // clearSendQueue posts onFailed(1003) to each callback and empties the device's pending
        // map, so a reply arriving later can no longer match any of them and goes to the notify
        // listeners.
        protocolDispatcher.reset(mac);
        clearSendQueue(mac);
    }

    /**
     * 注册当前listener
     *
     * @param mac      mac检测
     * @param viewTag  viewtag
     * @param listener 监听者
     */
    public void registerNotifyListener(String mac, String viewTag, MessageListener listener) {
        LogUtils.logInfo(TAG,
                "registerNotifyListener,  mac=" + CommonUtils.convertMac(mac) + "  , viewTag =" + viewTag
                        + "  , listener=" + listener);
        // An invalid address, an empty tag or a null listener is refused with only a log line.
        // Registering again with the same viewTag goes through addListener on the existing
        // manager.
        if (!BluetoothAdapter.checkBluetoothAddress(mac) || TextUtils.isEmpty(viewTag) || listener == null) {
            LogUtils.logError(TAG, "registerNotifyListener,  error");
            return;
        }
        // A NotifyListenerManager is created lazily on the first registration for an address and
        // kept in notifyListeners afterwards; unregistering never removes it.
        final NotifyListenerManager listenerManager = notifyListeners.get(mac);
        if (listenerManager != null) {
            listenerManager.addListener(viewTag, listener);
        } else {
            NotifyListenerManager notifyManager = new NotifyListenerManager();
            notifyManager.addListener(viewTag, listener);
            notifyListeners.put(mac, notifyManager);
        }

    }

    /**
     * 取消当前监听者监听
     *
     * @param mac     mac检测
     * @param viewTag viewtag检测
     */
    public void unregisterNotifyListener(String mac, String viewTag) {
        LogUtils.logInfo(TAG,
                "unregisterCurrentNotifyListener,  mac=" + CommonUtils.convertMac(mac) + "  , viewTag =" + viewTag);
        if (!BluetoothAdapter.checkBluetoothAddress(mac) || TextUtils.isEmpty(viewTag)) {
            LogUtils.logError(TAG, "unregisterCurrentNotifyListener,  error");
            return;
        }
        // An address that never had a listener has no manager, so there is nothing to remove.
        final NotifyListenerManager listenerManager = notifyListeners.get(mac);
        if (listenerManager != null) {
            listenerManager.removeListener(viewTag);
        }

    }


    /**
     * Sends the sync frame with a 3000 ms timeout and walks the reply as TLV entries starting at
     * byte offset 2. Entries of type 0x02 carry the model text, which may be followed by zero
     * bytes.
     */
    public void getDeviceModel(final ResultCallback<String, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildSyncFrame(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ByteUtils.parseTlv(appData, 2, new TlvCallback() {
                    @Override
                    public void onTlv(byte type, int length, byte[] value) {
                        if (type == 0x02) {
                            // Counts bytes up to the first zero byte. For example, value {0x41,
                            // 0x42, 0x00, 0x00} gives realLength 2, and only the first two bytes
                            // become the string. A value with no zero byte is used whole.
                            int realLength = 0;
                            for (int i = 0; i < value.length; i++) {
                                if (value[i] == 0) {
                                    break;
                                }
                                realLength++;
                            }
                            byte[] realValue = new byte[realLength];
                            System.arraycopy(value, 0, realValue, 0, realLength);
                            String model = ConvertUtils.bytesToString(realValue);
                            // onSuccess runs once for each type-0x02 entry. A reply with two such
                            // entries calls it twice, and a reply with none never calls it from
                            // here.
                            callback.onSuccess(model);
                            LogUtils.logDebug(TAG, "parseGetDeviceModelResult Model = " + model);
                        }
                    }
                });
            }
        }, mac);

    }

    /**
     * The whole reply is parsed into DeviceInfo and passed on; no result code is checked.
     * getBatteryPercent follows the same pattern.
     */
    public void getDeviceInfo(final ResultCallback<DeviceInfo, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyCommandL(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                DeviceInfo deviceInfo = MbbProtocolCodec.parseDeviceInfo(appData);
                callback.onSuccess(deviceInfo);
            }
        }, mac);
    }

    public void getBatteryPercent(final ResultCallback<BatteryPercent, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyCommandM(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                BatteryPercent batteryPercent = MbbProtocolCodec.parseBatteryPercent(appData);
                callback.onSuccess(batteryPercent);
            }
        }, mac);
    }

    /**
     * Fire-and-forget: the frame is written directly, with no pending entry, timeout, retry or
     * callback.
     */
    public void sendByteCommand(byte value, String mac) {
        sendDataNoResponse(MbbProtocolCodec.buildEmptyByteA(value), mac);
    }

    /**
     * 功能设置
     *
     * @param functionId    功能Id
     * @param functionValue 功能数值
     * @param callback      结果回调
     */
    public void setFunctionSetting(Byte functionId, Byte functionValue,
                                   final ResultCallback<FunctionSetResult, Integer> callback, String mac) {
        // The parsed result decides the branch: isSuccess passes the whole object to onSuccess,
        // and otherwise only its numeric result goes to onFailure. setSlideFunction and
        // setPinchFunction repeat this pattern with their own builders and parsers.
        sendData(MbbProtocolCodec.buildPrefix131Command(functionId, functionValue), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                FunctionSetResult result = MbbProtocolCodec.parseFunctionSetResult(appData);
                if (result.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result.getResult());
                }
            }
        }, mac);
    }

    /**
     * Unlike setFunctionSetting, there is no success check here: whatever parseDoubleClickFunction
     * returns goes to onSuccess.
     */
    public void setDoubleClickFunction(boolean functionValue, final ResultCallback<DoubleClickFunction, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildFlagCommandA(functionValue), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                DoubleClickFunction result = MbbProtocolCodec.parseDoubleClickFunction(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }


    /**
     * 发送需要返回结果为空的功能指令
     *
     * @param functionId    功能Id
     * @param functionValue 功能数值
     */
    public void sendFunctionCommand(Byte functionId, Byte functionValue, String mac) {
        // Builds the same frame as setFunctionSetting but writes it directly. A reply then finds
        // no pending entry, unless a queued request with the same tag is waiting, and goes to the
        // notify listeners.
        sendDataNoResponse(MbbProtocolCodec.buildPrefix131Command(functionId, functionValue), mac);
    }

    /**
     * 发送功能指令
     *
     * @param firstIntParam  第一个int类型的参数
     * @param secondIntParam 第二个int类型的参数
     */
    public void sendIntFunctionCommand(int firstIntParam, int secondIntParam, String mac) {
        // Uses the same builder as setFunction, but nothing waits for the reply.
        sendDataNoResponse(MbbProtocolCodec.buildIntPairCommand22(firstIntParam, secondIntParam), mac);
    }


    /**
     * 功能设置
     *
     * @param functionId    功能Id
     * @param functionValue 功能数值
     * @param callback      结果回调
     */
    public void setSlideFunction(Byte functionId, Byte functionValue,
                                 final ResultCallback<FunctionSetResult, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildPrefix2B1EPair(functionId, functionValue), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                FunctionSetResult result = MbbProtocolCodec.parseFunctionSetResultAlt(appData);
                if (result.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result.getResult());
                }
            }
        }, mac);
    }

    /**
     * 查询滑动功能
     */
    public void getSlideFunction(boolean functionValue, final ResultCallback<SlideFunction, Integer> callback, String mac) {
        // The boolean picks the frame variant built by buildFlagCommandB. The reply is parsed into
        // SlideFunction without any success check.
        sendData(MbbProtocolCodec.buildFlagCommandB(functionValue), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                SlideFunction result = MbbProtocolCodec.parseSlideFunction(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 功能设置
     *
     * @param functionId    功能Id
     * @param functionValue 功能数值
     * @param callback      结果回调
     */
    public void setPinchFunction(Byte functionId, Byte functionValue,
                                 final ResultCallback<FunctionSetResult, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildPrefix2B20Pair(functionId, functionValue), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                FunctionSetResult result = MbbProtocolCodec.parseFunctionSetResultAlt2(appData);
                if (result.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result.getResult());
                }
            }
        }, mac);
    }

    /**
     * 查询捏合功能
     */
    public void getPinchFunction(boolean functionValue, final ResultCallback<PinchFunction, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildFlagCommandC(functionValue), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                PinchFunction result = MbbProtocolCodec.parsePinchFunction(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 检查设备OTA状态：Mbb
     */
    public void checkDeviceOtaState(String otaType, long sn, byte deviceType,
                                    final ResultCallback<OTACheckResult, ? super OTACheckResult> callback, String mac) {
        LogUtils.logDebug(TAG, "checkDeviceOTAState");
        // Keeps only the low 16 bits of sn, high byte first. For example, sn 0x1234 gives {0x12,
        // 0x34}, and sn 70000 (0x11170) gives {0x11, 0x70} because the bits above 16 are dropped.
        byte[] snValue = {(byte) (sn >> 8), (byte) (sn & 0x0FF)};
        // otaType becomes bytes in the platform default charset, which is UTF-8 on Android.
        sendData(MbbProtocolCodec.buildDataTransferCommand(otaType.getBytes(Charset.defaultCharset()), snValue, deviceType), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                OTACheckResult result = MbbProtocolCodec.parseOtaCheckResult(appData);
                // A failed check passes the whole OTACheckResult to onError rather than a code to
                // onFailure. That is why the callback's second type parameter accepts
                // OTACheckResult.
                if (result.isSuccess()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        }, mac);
    }

    /**
     * 升级参数协商
     */
    public void getUpgradeParams(final ResultCallback<OTAParams, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "upgradeParamNegotiation");
        // Sends the OTA start frame and passes the parsed OTAParams on without a success check.
        sendData(MbbProtocolCodec.buildOtaStartCommand(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                OTAParams params = MbbProtocolCodec.parseOtaParams(appData);
                callback.onSuccess(params);
            }
        }, mac);
    }

    /**
     * 发送升级文件数据
     *
     * @param binData 升级文件数据
     * @param offSet  OFFSET
     */
    public void sendFirmwareData(byte[] binData, int offSet, int fileType, boolean fileCrc, String mac) {
        LogUtils.logInfo(TAG, "sendFirmwareDataToDevice");

        // A null packet means nothing is written. The caller learns of it only from the log, since
        // the method returns nothing.
        byte[] moduleContent = MbbProtocolCodec.buildOtaDataPacket(binData, offSet, fileType, fileCrc);
        if (moduleContent == null) {
            LogUtils.logInfo(TAG, "sendFirmwareDataToDevice moduleContent is null");
            return;
        }
        sendDataNoResponse(moduleContent, mac);
    }

    /**
     * OTA文件完整性校验响应
     */
    public void responseOtaFileCheck(String mac) {
        LogUtils.logInfo(TAG, "responseOTAFileCheckResult");
        // The verification answer is written directly, with no pending entry and no callback.
        sendDataNoResponse(MbbProtocolCodec.buildOtaVerifyCommand(), mac);

    }

    /**
     * 取消OTA升级
     */
    public void cancelOtaUpgrade(final ResultCallback<Integer, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "cancelOTAUpgrade");
        // Both branches pass the same error code. Callers tell success from failure by which
        // callback method runs, not by the value.
        sendData(MbbProtocolCodec.buildOtaApplyCommand(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ErrorCodeModel errorCodeModel = MbbProtocolCodec.parseErrorCodeAlt(appData);
                if (errorCodeModel.isSuccess()) {
                    callback.onSuccess(errorCodeModel.getErrorCode());
                } else {
                    callback.onFailure(errorCodeModel.getErrorCode());
                }
            }
        }, mac);
    }

    /**
     * OTA升级状态通知
     */
    public void notifyAppUpgradeStatus(byte appOtaStatus, String mac) {
        LogUtils.logDebug(TAG,
                "appUpgradeStatusNotification appOtaStatus = " + appOtaStatus);
        sendDataNoResponse(MbbProtocolCodec.buildEmptyByteB(appOtaStatus), mac);
    }

    public void setSmartWearDetection(boolean functionValue, final ResultCallback<Integer, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "setSmartWearDetection: " + functionValue);
        // Uses an 800 ms timeout, as getSmartWearDetection does. The reply's error code goes to
        // onSuccess whatever its value, so the caller must inspect it.
        sendData(MbbProtocolCodec.buildEmptyFlagCommand(functionValue), 800, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                final ErrorCodeModel model = MbbProtocolCodec.parseErrorCodeDefault(appData);
                callback.onSuccess(model.getErrorCode());
            }
        }, mac);
    }

    public void getSmartWearDetection(final ResultCallback<Integer, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "getSmartWearDetection");
        sendData(MbbProtocolCodec.buildEmptyCommandQ(), 800, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // The reply is read with the voice-recognition parser, and only its result field
                // is passed on.
                VoiceRecInformation model = MbbProtocolCodec.parseVoiceRecInfo(appData);
                callback.onSuccess(model.getResult());
            }
        }, mac);
    }

    /**
     * 耳机入耳状态查询
     */
    public void queryWearDetectionStatus(final ResultCallback<WearDetectionStatus, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "佩戴检测状态查询");
        sendData(MbbProtocolCodec.buildEmptyCommandR(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                WearDetectionStatus detectionStatus = MbbProtocolCodec.parseWearDetectionStatus(appData);
                callback.onSuccess(detectionStatus);
            }
        }, mac);
    }

    /**
     * 耳塞贴合度检测设置
     */
    public void queryEarplugFitCheckSettings(final ResultCallback<EarplugFitCheckSettingsResult, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "耳塞贴合度检查设置");
        // Both fit-check calls wait up to 5000 ms, longer than the usual 3000 ms.
        sendData(MbbProtocolCodec.buildEmptyCommandS(), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                EarplugFitCheckSettingsResult result = MbbProtocolCodec.parseEarplugFitCheckSettings(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 退出耳塞贴合度检测业务状态
     */
    public void exitFitDetectBusiness(final ResultCallback<FitDetectResult, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "耳塞贴合度检查业务状态退出");
        sendData(MbbProtocolCodec.buildEmptyCommandT(), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                FitDetectResult result = MbbProtocolCodec.parseFitDetectResult(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 查询降噪模式设置
     */
    public void queryNoiseReductionMode(String mac) {
        LogUtils.logInfo(TAG, "Query noise reduction mode");
        // Nothing waits for the answer here. The headset's reply reaches the notify listeners
        // unless a queued request with the same tag is pending.
        sendDataNoResponse(MbbProtocolCodec.buildEmptyCommandU(), mac);
    }

    /**
     * 获取通话增强功能开关
     */
    public void querySoundPickupMode(final ResultCallback<IntegerResult, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "query sound pickup mode");
        // Uses a bare ResponseCallback instead of ResultResponseCallback and forwards onFailed
        // itself. The raw reply is logged in hex before it is parsed.
        sendData(MbbProtocolCodec.buildEmptyCommandK(), 3000, new ResponseCallback() {
            @Override
            public void onResponse(byte[] appData) {
                LogUtils.logInfo(TAG, ByteUtils.bytesToHex(appData));
                IntegerResult integerResult = MbbProtocolCodec.parseIntegerResultOk(appData);
                callback.onSuccess(integerResult);
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onFailure(errorCode);
            }
        }, mac);
    }

    /**
     * 设置通话增强功能开关
     */
    public void setSoundPickupMode(byte soundPickupMode, final ResultCallback<ErrorCodeModel, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "set Sound Pickup Mode: " + soundPickupMode);
        sendData(MbbProtocolCodec.buildEmptyByteE(soundPickupMode), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                LogUtils.logInfo(TAG, ByteUtils.bytesToHex(appData));
                // The parsed ErrorCodeModel goes to onSuccess whatever code it holds, so the
                // caller decides whether the device accepted the mode.
                ErrorCodeModel errorCode = MbbProtocolCodec.parseErrorCodeAlt2(appData);
                callback.onSuccess(errorCode);
            }
        }, mac);
    }

    public void queryHdCalModeNoQueue(final ResultCallback<IntegerResult, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "query HDCal Mode No Queue");
        // Still goes through sendData and addToQueue like the other requests, with its own failure
        // forwarding as in querySoundPickupMode.
        sendData(MbbProtocolCodec.buildEmptyCommandL2(), 3000, new ResponseCallback() {
            @Override
            public void onResponse(byte[] appData) {
                IntegerResult integerResult = MbbProtocolCodec.parseIntegerResultOkAlt(appData);
                callback.onSuccess(integerResult);
            }

            @Override
            public void onFailed(int errorCode) {
                callback.onFailure(errorCode);
            }
        }, mac);
    }

    /**
     * 设置HDCal开关
     */
    public void setSoundPickupModeV2(byte soundPickupMode, final ResultCallback<ErrorCodeModel, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "set Sound Pickup Mode: " + soundPickupMode);
        sendData(MbbProtocolCodec.buildEmptyByteF(soundPickupMode), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // As in setSoundPickupMode, the error model is passed on unchecked.
                ErrorCodeModel errorCode = MbbProtocolCodec.parseErrorCodeAlt3(appData);
                callback.onSuccess(errorCode);
            }
        }, mac);
    }

    /**
     * 设置ANC开关
     */
    public void setAncState(byte ancState, final ResultCallback<Integer, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "Set ANC state: " + ancState);
        sendData(MbbProtocolCodec.buildEmptyByteC(ancState), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // Only the result field of ANCSwitchInfo reaches the caller, and always through
                // onSuccess.
                ANCSwitchInfo ancSwitchInfo = MbbProtocolCodec.parseAncSwitchInfo(appData);
                callback.onSuccess(ancSwitchInfo.getResult());
            }
        }, mac);
    }


    /**
     * 设置ANCswitch开关
     */
    public void setAncSwitchChecked(byte deviceType, byte ancSwitch, final ResultCallback<Integer, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildTwoByteParamCommand(deviceType, ancSwitch), 5000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ANCSwitchInfo ancSwitchInfo = MbbProtocolCodec.parseAncSwitchInfo(appData);
                // Only result 0 counts as success. Any other value is reported as onFailure(-1),
                // so the device's actual nonzero result is not passed on.
                if (ancSwitchInfo.getResult() == 0) {
                    callback.onSuccess(ancSwitchInfo.getResult());
                } else {
                    callback.onFailure(-1);
                }
            }
        }, mac);
    }

    /**
     * 获取ANC开关状态
     */
    public void getAncState(final ResultCallback<Integer, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "Get ANC state");
        sendData(MbbProtocolCodec.buildEmptyCommandV(), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // Uses parseGetAncState, a different parser from the one setAncState uses.
                ANCSwitchInfo ancSwitchInfo = MbbProtocolCodec.parseGetAncState(appData);
                callback.onSuccess(ancSwitchInfo.getResult());
            }
        }, mac);
    }

    /**
     * 获取ANC模式和级别
     */
    public void getAncModeAndLevel(final ResultCallback<ANCModeAndLevelInfo, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "Get ANC mode and level");
        sendData(MbbProtocolCodec.buildEmptyCommandW(), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // getAncModeAndLevel and getAncModeAndLevelV2 differ only in the request frame;
                // both parse the reply with parseAncModeAndLevelInfo.
                ANCModeAndLevelInfo ancModeAndLevelInfo = MbbProtocolCodec.parseAncModeAndLevelInfo(appData);
                callback.onSuccess(ancModeAndLevelInfo);
            }
        }, mac);
    }

    /**
     * 获取ANC模式和级别
     */
    public void getAncModeAndLevelV2(final ResultCallback<ANCModeAndLevelInfo, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "Get ANC mode and level");
        sendData(MbbProtocolCodec.buildEmptyCommandX(), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ANCModeAndLevelInfo ancModeAndLevelInfo = MbbProtocolCodec.parseAncModeAndLevelInfo(appData);
                callback.onSuccess(ancModeAndLevelInfo);
            }
        }, mac);
    }


    /**
     * 设置ANC级别
     */
    public void setAncLevel(int ancLevel, final ResultCallback<Integer, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "Set ANC level: " + ancLevel);
        sendData(MbbProtocolCodec.buildEmptyIntA(ancLevel), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // setAncLevel reads its reply with parseAncModeAndLevelResult and passes on only
                // its result field.
                ANCModeAndLevelInfo ancModeAndLevelInfo = MbbProtocolCodec.parseAncModeAndLevelResult(appData);
                callback.onSuccess(ancModeAndLevelInfo.getResult());
            }
        }, mac);
    }

    public void queryAncStatus(final ResultCallback<IntegerResult, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyCommandZ(), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // The parsed IntegerResult is passed on whole.
                IntegerResult integerResult = MbbProtocolCodec.parseIntegerResultType1(appData);
                callback.onSuccess(integerResult);
            }
        }, mac);
    }

    /**
     * 发送ANC指令
     */
    public void sendAncCommand(int command, final ResultCallback<IntegerResult, Integer> callback, String mac) {
        // onResponse ignores the reply, so this code never gives the callback a success result.
        sendData(MbbProtocolCodec.buildEmptyIntB(command), 5000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // 不处理响应数据
            }
        }, mac);
    }

    /**
     * 查询声智降噪智能协商开关状态指令
     */
    public void getAncIntelligentNegotiation(final ResultCallback<IntegerResult, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "getAncIntelligentNegotiation ");
        // Goes through sendDataRequest with a maximum resend count of 0 and a zero interval. With
        // a resend count that starts at zero, a failed write is reported at once as
        // onFailed(100009) instead of being retried.
        sendDataRequest(MbbProtocolCodec.buildEmptyCommandY(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                IntegerResult integerResult = MbbProtocolCodec.parseIntegerResultType3(appData);
                callback.onSuccess(integerResult);
            }
        }, mac, 0, 0);
    }

    /**
     * 噪声控制功能设置
     *
     * @param functionId    功能Id
     * @param functionValue 功能数值
     * @param callback      结果回调
     */
    public void setNoiseControlFunction(Byte functionId, Byte functionValue,
                                        final ResultCallback<Integer, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "噪声控制功能设置");
        sendData(MbbProtocolCodec.buildOptionalPairCommand2B18(functionId, functionValue), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // Only the result field reaches the caller. getNoiseControlFunction reads its
                // reply with a different parser and passes the whole ANCControlInfo.
                ANCControlInfo ancControlInfo = MbbProtocolCodec.parseAncControlInfo(appData);
                callback.onSuccess(ancControlInfo.getResult());
            }
        }, mac);
    }

    /**
     * 查询噪声控制功能开关状态
     */
    public void getNoiseControlFunction(final ResultCallback<ANCControlInfo, Integer> callback, String mac) {
        LogUtils.logInfo(TAG, "噪声控制功能设置");
        sendData(MbbProtocolCodec.buildEmptyCommandC(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ANCControlInfo ancControlInfo = MbbProtocolCodec.parseAncControlInfoAlt(appData);
                LogUtils.logDebug(TAG, ancControlInfo.toString());
                callback.onSuccess(ancControlInfo);
            }
        }, mac);
    }


    /**
     * 功能设置
     *
     * @param functionId    功能Id
     * @param functionValue 功能数值
     * @param callback      结果回调
     */
    public void setFunction(int functionId, int functionValue,
                            final ResultCallback<FunctionSetResult, Integer> callback, String mac) {
        // Uses the same frame builder as sendIntFunctionCommand, but this call is queued with a
        // 3000 ms timeout and its reply is parsed.
        sendData(MbbProtocolCodec.buildIntPairCommand22(functionId, functionValue), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                FunctionSetResult result = MbbProtocolCodec.parseFunctionSetResultAlt3(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    public void queryDoraAbility(final ResultCallback<DoraSuportResult, Integer> callback, String mac) {
        LogUtils.logDebug(TAG, "select dora ability");
        sendData(MbbProtocolCodec.buildJoinedEmptyCommand(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // The parsed DoraSuportResult is passed on whole.
                DoraSuportResult result = MbbProtocolCodec.parseDoraSupportResult(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * From here on several methods take the address as the first parameter. This one also declares
     * String as the callback's failure type.
     */
    public void queryDeviceState(String mac, final ResultCallback<Integer, String> callback) {
        sendData(MbbProtocolCodec.buildEmptyCommandB(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                IntegerResult integerResult = MbbProtocolCodec.parseIntegerResultByte2(appData);
                callback.onSuccess(integerResult.getResult());
            }
        }, mac);
    }

    public void getLongPressFunction(boolean functionValue, final ResultCallback<LongPressFunction, Integer> callback, String mac) {
        // The boolean picks the frame variant, and the reply is parsed into LongPressFunction
        // without any success check.
        sendData(MbbProtocolCodec.buildFlagPairCommand(functionValue), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                LongPressFunction result = MbbProtocolCodec.parseLongPressFunction(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    public void setRocTouchBoard(int fuction, final ResultCallback<RocTouchBoardSetBean, Integer> callback, String mac) {
        // Keeps only the low eight bits of the int. For example, 257 (0x101) sends 1, and 0x1FF
        // sends 0xFF, which is the byte -1.
        sendData(MbbProtocolCodec.buildSingleByteCommand((byte) (fuction & 0xFF)), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                RocTouchBoardSetBean bean = MbbProtocolCodec.parseRocTouchBoardSet(appData);
                callback.onSuccess(bean);
            }
        }, mac);
    }


    public void getRocTouchBoard(final ResultCallback<RocTouchBoardGetBean, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildJoinedEmptyCommandAlt(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                RocTouchBoardGetBean result = MbbProtocolCodec.parseRocTouchBoardGet(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 查询设备当前状态
     */
    public void queryDeviceStatus(final ResultCallback<IntegerResult, Integer> callback, String mac) {
        // Allows one resend 1000 ms after a failed write. In this class a resend is triggered only
        // by a write failure, not by a missing reply.
        sendDataRequest(MbbProtocolCodec.buildEmptyCommandD(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                IntegerResult integerResult = MbbProtocolCodec.parseIntegerResultOnType1(appData);
                callback.onSuccess(integerResult);
            }
        }, mac, 1, 1000);

    }

    /**
     * 查询耳机状态
     */
    public void queryHeadsetStatus(final ResultCallback<IntegerResult, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyCommandE(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                IntegerResult integerResult = MbbProtocolCodec.parseIntegerResultOnType1Alt(appData);
                callback.onSuccess(integerResult);
            }
        }, mac);
    }

    /**
     * 设置双连接开关: 1 on, 0 off; the headset answers with its error code (100000 success)
     */
    public void setDualConnectState(int state, final ResultCallback<ErrorCodeModel, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildDualConnectStateCommand(state), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // The parsed ErrorCodeModel is passed to onSuccess unchecked. The caller compares
                // its code itself, as checkErrorCodeSuccess does with 100000.
                ErrorCodeModel errorCode = MbbProtocolCodec.parseErrorCodeModel(appData);
                callback.onSuccess(errorCode);
            }
        }, mac);
    }

    /**
     * 发送命令（带重传机制）
     */
    public void sendCommandWithRetry(int command, final ResultCallback<ErrorCodeModel, Integer> callback, String mac) {
        // Allows one resend, 2000 ms after a failed write, which is the longest resend delay in
        // this class.
        sendDataRequest(MbbProtocolCodec.buildEmptyIntC(command), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ErrorCodeModel errorCode = MbbProtocolCodec.parseErrorCodeModel(appData);
                callback.onSuccess(errorCode);
            }
        }, mac, 1, 2000);
    }

    /**
     * 发送ascii码指令
     */
    public void sendCodeCommand(String command, final ResultCallback<ErrorCodeModel, Integer> callback, String mac) {
        // The command text is turned into a frame by buildMacCommand, and the reply error model is
        // passed on unchecked.
        sendData(MbbProtocolCodec.buildMacCommand(command), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ErrorCodeModel errorCode = MbbProtocolCodec.parseErrorCodeModel(appData);
                callback.onSuccess(errorCode);
            }
        }, mac);
    }

    /**
     * 佩戴时长提醒查询
     */
    public void queryWearTimeNotify(final ResultCallback<WearTimeNotifyQueryResult, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyCommandQ2(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // queryWearTimeNotify and queryWearTimeNotifyAlt send different frames but parse
                // the reply the same way.
                WearTimeNotifyQueryResult result = MbbProtocolCodec.parseWearTimeNotifyQuery(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }


    /**
     * 佩戴时长提醒查询
     */
    public void queryWearTimeNotifyAlt(final ResultCallback<WearTimeNotifyQueryResult, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyCommandR2(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                WearTimeNotifyQueryResult result = MbbProtocolCodec.parseWearTimeNotifyQuery(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 线控设置
     *
     * @param value    功能Id
     * @param callback 结果回调
     */
    public void setEarbudCommand(int value, final ResultCallback<Integer, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyIntF(value), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // Only the integer error code is passed, and always through onSuccess, as in
                // setIntPairCommand.
                ErrorCodeModel errorCode = MbbProtocolCodec.parseErrorCodeModel(appData);
                callback.onSuccess(errorCode.getErrorCode());
            }
        }, mac);
    }

    /**
     * 功能设置
     *
     * @param command  指令
     * @param callback 结果回调
     */
    public void setIntPairCommand(int command, int value, final ResultCallback<Integer, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildIntPairCommand60(command, value), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ErrorCodeModel errorCodeModel = MbbProtocolCodec.parseErrorCodeModel(appData);
                callback.onSuccess(errorCodeModel.getErrorCode());
            }
        }, mac);
    }

    /**
     * This method and the four below write a string-based frame directly, each through its own
     * builder. There is no pending entry, and the boolean write result is dropped.
     */
    public void allowAutoConnect(String command, String mac) {
        sendDataNoResponse(MbbProtocolCodec.buildStringCommandType4(command), mac);
    }

    public void forbidAutoConnect(String command, String mac) {
        sendDataNoResponse(MbbProtocolCodec.buildStringCommandType5(command), mac);
    }

    public void sendStringCommandD(String command, String mac) {
        sendDataNoResponse(MbbProtocolCodec.buildStringCommandType3(command), mac);
    }

    public void connectPdlDevice(String command, String mac) {
        sendDataNoResponse(MbbProtocolCodec.buildStringCommandType1(command), mac);
    }

    public void disconnectPdlDevice(String command, String mac) {
        sendDataNoResponse(MbbProtocolCodec.buildStringCommandType2(command), mac);
    }

    public void queryStringResult(final ResultCallback<StringResult, Integer> callback, String mac) {
        // Queued with one resend 1000 ms after a failed write. The parsed StringResult is passed
        // on whole.
        sendDataRequest(MbbProtocolCodec.buildEmptyCommandF(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                StringResult result = MbbProtocolCodec.parseStringResult(appData);
                callback.onSuccess(result);
            }
        }, mac, 1, 1000);
    }

    /**
     * These three methods return only whether the dispatcher accepted the write, which says
     * nothing about a reply. They also return false when encodeData yields null.
     */
    public boolean queryBooleanG(String mac) {
        return sendDataNoResponse(MbbProtocolCodec.buildEmptyCommandG(), mac);
    }

    public boolean sendBooleanCommand(int value, String mac) {
        return sendDataNoResponse(MbbProtocolCodec.buildEmptyIntD(value), mac);
    }

    public boolean queryBooleanH(String mac) {
        return sendDataNoResponse(MbbProtocolCodec.buildEmptyCommandH(), mac);
    }

    /**
     * 设置休眠时间
     *
     * @param sleepTimeBean sleepTimeBean
     * @param callback      结果回调
     */
    public void setSleepTime(SleepTimeBean sleepTimeBean, final ResultCallback<ErrorCodeModel, Integer> callback, String mac) {
        // A null bean returns without calling the callback, so the caller gets neither success nor
        // failure.
        if (sleepTimeBean == null) {
            return;
        }
        // Allows one resend, 1000 ms after a failed write.
        sendDataRequest(MbbProtocolCodec.buildSleepTimeCommand(sleepTimeBean), 3000,
                new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ErrorCodeModel errorCode = MbbProtocolCodec.parseErrorCodeModel(appData);
                callback.onSuccess(errorCode);
            }
        }, mac, 1, 1000);
    }

    public void queryConfigInfo(final ResultCallback<HearingSwitchResult, Integer> callback, String mac) {
        // Uses the same SppCommands query frame as queryHearingSwitch, which wraps the result in a
        // different type.
        sendData(SppCommands.buildQueryRequest(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                HearingSwitchResult info = SppCommands.parseVoiceRecResult(appData);
                callback.onSuccess(info);
            }
        }, mac);
    }


    /**
     * 设置关闭未戴入耳不助听的开关
     */
    public void setHearingAidSwitch(Byte functionValue, final ResultCallback<SwitchSetResult, Integer> callback, String mac) {
        sendData(SppCommands.buildSetParamRequest(functionValue), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                LogUtils.logDebug(TAG, "setHearingAidSwitch onSuccess");
                // The result is passed on whether or not the headset accepted the value.
                SwitchSetResult result = SppCommands.parseFunctionSetResultCore(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 查询关闭未戴入耳后不进行助听的开关状态
     */
    public void queryHearingAidState(final ResultCallback<EnhanceEffectResult, Integer> callback, String mac) {
        sendData(SppCommands.buildCancelRequest(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // The three-state reply is parsed into EnhanceEffectResult and passed on
                // unchecked.
                EnhanceEffectResult result = SppCommands.parseThreeStateResponse(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }


    /**
     * 下发听觉增强效果数据：与 sendDataWithCallback 相同的分包发送，model 为服务号
     */
    public void setHearingEffect(byte model, byte[] effectData, String mac) {
        // model is passed as the type byte of sendDataWithCallback.
        sendDataWithCallback(model, effectData, mac);
    }

    /**
     * 注册设备上报监听（同 registerNotifyListener）
     */
    public void registerListener(String mac, String viewTag, MessageListener listener) {
        // This and unregisterListener are plain aliases of the notify-listener methods, with the
        // same checks.
        registerNotifyListener(mac, viewTag, listener);
    }

    public void unregisterListener(String mac, String viewTag) {
        unregisterNotifyListener(mac, viewTag);
    }

    public void sendDataWithCallback(byte type, byte[] hearingData, String mac) {
        // Each chunk that SppCommands.startSending passes to send() is written directly. Nothing
        // is queued or awaited, and a failed write shows only as the absence of the success log
        // line.
        SppCommands.startSending(type, hearingData, new SppCommands.DataSender() {
            @Override
            public void send(byte[] data) {
                writeHearingData(data, mac);
            }
        });
    }

    public void writeHearingData(byte[] data, String mac) {
        if (sendDataNoResponse(data, mac)) { //判断没有回复的指令有没有发成功
            LogUtils.logDebug(TAG, "Hearingsdk_WDRC write success");
        }
    }

    public void queryHearingSettings(final ResultCallback<EnvironmentResult, Integer> callback, String mac) {
        sendData(SppCommands.buildConfirmRequest(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                EnvironmentResult result = SppCommands.parseValueResponse(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    public void queryHearingParam(final byte value, final ResultCallback<EnvironmentSetResult, Integer> callback, String mac) {
        // The same frame as setHearingSwitchEnvironment, answered with the EnvironmentSetResult
        // type.
        sendData(SppCommands.buildSetOptionRequest(value), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                EnvironmentSetResult result = SppCommands.parseModeResponse(appData);
                callback.onSuccess(result);

            }

            @Override
            public void onFailed(int errorCode) {
                // After the normal failure handling runs, SppCommands.reset() is called; this
                // happens only on failure, and a successful reply leaves SppCommands untouched.
                super.onFailed(errorCode);
                SppCommands.reset();
            }
        }, mac);
    }

    /**
     * 查询均衡调节功能状态
     */
    public void queryEqState(String mac) {
        // Sends the same frame as queryEqSupport but does not wait for it. The reply goes to the
        // notify listeners unless a queryEqSupport request with that tag is pending, in which case
        // the reply resolves that request.
        sendDataNoResponse(MbbProtocolCodec.buildEmptyCommandI(), mac);
    }

    /**
     * 均衡调节功能支持查询
     */
    public void queryEqSupport(final ResultCallback<Boolean, Integer> callback, String mac) {
        sendData(MbbProtocolCodec.buildEmptyCommandI(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                EqAdjustQueryResult result = MbbProtocolCodec.parseEqAdjustQuery(appData);
                // Only the support flag is passed on.
                callback.onSuccess(result.isSupport());
            }
        }, mac);
    }

    /**
     * 发送命令检查错误码
     */
    public void checkErrorCodeSuccess(int command, final ResultCallback<Boolean, Integer> callback, String mac) {
        // The int is cast to a byte, so only its low eight bits are sent. For example, 300 becomes
        // 44.
        sendData(MbbProtocolCodec.buildEmptyByteD((byte) command), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                ErrorCodeModel errorCodeModel = MbbProtocolCodec.parseErrorCodeModel(appData);
                // Only error code 100000 maps to true. Every other code gives onSuccess(false).
                callback.onSuccess(errorCodeModel.getErrorCode() == 100000);
            }
        }, mac);
    }

    /**
     * query device mode
     */
    public void queryDeviceMode(String mac) {
        // Fire-and-forget; the device mode reply arrives through the notify listeners.
        sendDataNoResponse(MbbProtocolCodec.buildEmptyCommandN(), mac);
    }

    public void queryIntegerValueB(String mac, final ResultCallback<Integer, Integer> callback) {
        sendData(MbbProtocolCodec.buildEmptyCommandO(), 3000, new ResultResponseCallback(callback) {

            @Override
            public void onResponse(final byte[] appData) {
                // These query methods pass only the integer result from their own parsers to
                // onSuccess.
                IntegerResult result = MbbProtocolCodec.parseHeadsetInnerConnStart(appData);
                callback.onSuccess(result.getResult());
            }
        }, mac);
    }

    public void queryIntegerValueC(String mac, final ResultCallback<Integer, Integer> callback) {
        sendData(MbbProtocolCodec.buildEmptyCommandP(), 3000, new ResultResponseCallback(callback) {

            @Override
            public void onResponse(final byte[] appData) {
                IntegerResult result = MbbProtocolCodec.parseHeadsetsInnerConnState(appData);
                callback.onSuccess(result.getResult());
            }
        }, mac);
    }

    public void queryIntegerValueD(String mac, final ResultCallback<Integer, Integer> callback) {
        sendData(MbbProtocolCodec.buildEmptyCommandM2(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                IntegerResult result = MbbProtocolCodec.parseLocalFindDeviceCap(appData);
                callback.onSuccess(result.getResult());

            }
        }, mac);
    }

    public void sendIndexCommand(String mac, int value) {
        // sendIndexCommand and sendRangeCommand write directly and drop the write result.
        sendDataNoResponse(MbbProtocolCodec.buildIntValueCommand(value), mac);
    }

    public void sendRangeCommand(String mac, int firstValue, int secondValue) {
        sendDataNoResponse(MbbProtocolCodec.buildIntPairCommand(firstValue, secondValue), mac);
    }

    /**
     * 组装并发送发送普通字符串
     */
    public void sendDataString(String tag, int priority, ResponseCallback callBack, String mac) {
        // A null tag returns silently, and unlike sendData the address is not validated here. The
        // priority argument is stored as the timeout that addToQueue compares against.
        if (tag == null) {
            return;
        }
        // The text is encoded as UTF-8, and the original string is kept on the event with
        // setDatas.
        byte[] data = CommonUtils.getUtf8Bytes(tag);
        HearingModel sendDataEvent = protocolDispatcher.encodeData(data, mac);
        if (sendDataEvent == null) {
            return;
        }
        sendDataEvent.setDatas(tag);
        sendDataEvent.setOvertime(priority);
        sendDataEvent.addCallback(callBack);
        addToQueue(sendDataEvent, mac);
    }

    /**
     * paired smart headphones
     */
    public void unlockHeadset(String mac, String uuid, final ResultCallback<String, Integer> callback) {
        LogUtils.logInfo(TAG, "unLockHeadset");
        // The UUID is encoded with StringCodec before being sent as a text command. The reply is
        // decoded as UTF-8 text.
        sendData(MbbProtocolCodec.toPlainString(StringCodec.encode(uuid)), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                String appDataBack = CommonUtils.decodeUtf8(appData);
                LogUtils.logDebug(TAG, "appData=" + appDataBack);
                // A reply where "unlock" is missing, or sits at position 0, is dropped without
                // calling the callback.
                int startIndex = appDataBack.indexOf("unlock");
                if (startIndex <= 0) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                // The map always holds one entry after the put, so the check passes. onSuccess
                // receives the full decoded text, not the extracted status.
                map.put("status", appDataBack.substring(startIndex + 2, appDataBack.indexOf("unlock") + 3));
                if (!map.isEmpty()) {
                    callback.onSuccess(appDataBack);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                super.onFailed(errorCode);
            }
        }, mac);

    }

    /**
     * setEarmsMode
     */
    public void setEarmsMode(String mac) {
        LogUtils.logInfo(TAG, "setEarmsMode");
        // An empty address is refused here before sendData runs its own address check.
        if (TextUtils.isEmpty(mac)) {
            LogUtils.logInfo(TAG, "mac is empty");
            return;
        }

        // Both outcomes are only logged; no caller is told.
        sendData(MbbProtocolCodec.emptyValueT(), 5000, new ResponseCallback() {

            @Override
            public void onResponse(byte[] appData) {
                LogUtils.logInfo(TAG, "setEarmsMode success");
            }

            @Override
            public void onFailed(int errorCode) {
                LogUtils.logInfo(TAG, "setEarmsMode failed");
            }
        }, mac);
    }

    /**
     * getEarside
     */
    public void getEarside(String mac, final ResultCallback<String, Integer> callback) {
        LogUtils.logInfo(TAG, "getEarside");

        sendData(MbbProtocolCodec.emptyValueU(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // The reply is decoded as UTF-8 and passed on as text; getSensorInfo and
                // getHardwareInfo do the same.
                String appDataBack = CommonUtils.decodeUtf8(appData);
                LogUtils.logError(TAG, appDataBack);
                callback.onSuccess(appDataBack);
            }

            @Override
            public void onFailed(int errorCode) {
                LogUtils.logInfo(TAG, "getEarside onFailed " + errorCode);
                // The failure is logged and then handed to the ResultResponseCallback handling.
                super.onFailed(errorCode);
            }
        }, mac);
    }

    /**
     * getSensorInfo
     */
    public void getSensorInfo(String mac, String uuid, final ResultCallback<String, Integer> callback) {
        LogUtils.logInfo(TAG, "getSensorInfo");

        sendData(MbbProtocolCodec.toPlainStringAlt(uuid), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                String appDataBack = CommonUtils.decodeUtf8(appData);
                LogUtils.logError(TAG, appDataBack);
                callback.onSuccess(appDataBack);
            }
        }, mac);
    }

    /**
     * getHardwareInfo
     */
    public void getHardwareInfo(String mac, final ResultCallback<String, Integer> callback) {
        LogUtils.logInfo(TAG, "getHardwareInfo");

        sendData(MbbProtocolCodec.emptyValueS(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                String appDataBack = CommonUtils.decodeUtf8(appData);
                LogUtils.logError(TAG, appDataBack);
                callback.onSuccess(appDataBack);
            }
        }, mac);
    }

    public void queryIntegerValueG(String mac, final ResultCallback<Integer, Integer> callback) {
        sendData(MbbProtocolCodec.buildEmptyCommandV2(), 3000, new ResultResponseCallback(callback) {

            @Override
            public void onResponse(final byte[] appData) {
                // Only the integer result of parseSupportAem is passed on.
                IntegerResult result = MbbProtocolCodec.parseSupportAem(appData);
                callback.onSuccess(result.getResult());
            }
        }, mac);
    }

    /**
     * 获取AEM等级
     *
     * @param aemStatus aem状态
     * @param mac       手机和对端耳机的蓝牙mac
     * @param callback  结果回调
     */
    public void getAemLevels(byte aemStatus, String mac, final ResultCallback<AemLevelsResult, Integer> callback) {
        sendData(MbbProtocolCodec.buildEmptyByteG(aemStatus), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                // getAemLevels and getAemLevelsAlt send different frames and use different
                // parsers, but both return AemLevelsResult.
                AemLevelsResult result = MbbProtocolCodec.parseStartAem(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * 获取AEM等级
     *
     * @param mac      手机和对端耳机的蓝牙mac
     * @param callback 结果回调
     */
    public void getAemLevelsAlt(String mac, final ResultCallback<AemLevelsResult, Integer> callback) {
        sendData(MbbProtocolCodec.buildEmptyCommandW2(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                AemLevelsResult result = MbbProtocolCodec.parseGetAem(appData);
                callback.onSuccess(result);
            }
        }, mac);
    }

    public void queryIntegerValueI(String mac, final ResultCallback<Integer, Integer> callback) {
        // At 500 ms, this is the shortest timeout in this class.
        sendData(MbbProtocolCodec.buildEmptyCommandX2(), 500, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                IntegerResult result = MbbProtocolCodec.parseIntegerResultType1Len1(appData);
                callback.onSuccess(result.getResult());
            }
        }, mac);
    }

    /**
     * Same as sendData, but it also sets the resend limit and the delay in milliseconds before
     * each resend. sendData leaves both as HearingModel sets them.
     */
    private void sendDataRequest(byte[] data, int overtime, ResponseCallback callBack, String mac, int resendCount, long resendTime) {
        // An invalid address returns without calling the callback, so the caller is never told.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError(TAG, "sendData ,but mac is not valid");
            return;
        }
        // A null event means encoding failed; the callback is not invoked in this case either.
        HearingModel sendDataEvent = protocolDispatcher.encodeData(data, mac);
        if (sendDataEvent == null) {
            LogUtils.logError(TAG, " sendData failed");
            return;
        }
        LogUtils.logInfo(TAG, " sendDataEvent =" + sendDataEvent);
        sendDataEvent.setMaxResendCount(resendCount);
        sendDataEvent.setResendInterval(resendTime);
        // setOvertime returns the model, which allows the chained addCallback.
        sendDataEvent.setOvertime(overtime).addCallback(callBack);
        addToQueue(sendDataEvent, mac);
    }

    /**
     * The main queued path used by most request methods. The timeout is in milliseconds, matching
     * the currentTimeMillis difference that addToQueue checks against it.
     */
    private void sendData(byte[] data, int overtime, ResponseCallback callBack, String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtils.logError(TAG, "sendData ,but mac is not valid");
            return;
        }
        HearingModel sendDataEvent = protocolDispatcher.encodeData(data, mac);
        if (sendDataEvent == null) {
            LogUtils.logError(TAG, " sendData failed");
            return;
        }
        LogUtils.logInfo(TAG, " sendDataEvent =" + sendDataEvent);
        sendDataEvent.setOvertime(overtime).addCallback(callBack);
        addToQueue(sendDataEvent, mac);
    }

    /**
     * A text (AT) command: sent as a string command, its overtime as sendDataString takes it.
     */
    private void sendData(String command, int overtime, ResponseCallback callBack, String mac) {
        // Chosen when the frame is a String rather than a byte array. The timeout goes in as
        // sendDataString's priority argument, which sets the event's overtime.
        sendDataString(command, overtime, callBack, mac);
    }

    /**
     * Writes directly. There is no address check, no pending entry, no timeout and no retry. The
     * result is the dispatcher's write result, or false when encoding fails.
     */
    private boolean sendDataNoResponse(byte[] data, String mac) {
        HearingModel sendDataEvent = protocolDispatcher.encodeData(data, mac);
        if (sendDataEvent == null) {
            LogUtils.logError(TAG, " 发送数据（无响应） sendData failed");
            return false;
        }
        LogUtils.logInfo(TAG, " sendDataEvent =" + sendDataEvent);
        return protocolDispatcher.writeData(sendDataEvent.getSendData(), mac);
    }

    /**
     * Keeps one pending request per tag and address. If a request with that tag was sent less than
     * its timeout ago, the new callbacks join it instead of sending again. For example, with a
     * 3000 ms timeout, a repeat 1000 ms after the first send is merged, while a repeat at 3500 ms
     * is written again.
     */
    private synchronized void addToQueue(HearingModel sendDataEvent, String mac) {
        HearingModel currentSendDataEvent = getSendDataEvent(sendDataEvent.getTag(), mac);
        if (currentSendDataEvent == null) {
            sendDataEvent(sendDataEvent, mac);
        } else {
            LogUtils.logInfo(TAG,
                    "(addQueue) Send = [" + currentSendDataEvent + "]");
            // Measured from the send time stamped in transmitData.
            long timeGap = System.currentTimeMillis() - currentSendDataEvent.getSendTime();
            if (timeGap >= currentSendDataEvent.getOvertime()) {
                LogUtils.logInfo(TAG,
                        "(addQueue) Last command time out, resending, command = "
                                + sendDataEvent.getCommandString());
                // On a successful write the new event replaces the stale entry under the same tag.
                // The stale event's callbacks are not carried over to it.
                sendDataEvent(sendDataEvent, mac);
            } else {
                // The joined callbacks are all served by the single reply to the earlier request.
                currentSendDataEvent.addCallbacks(sendDataEvent.getCallbacks());
                LogUtils.logInfo(TAG,
                        "(addQueue) AddAllListener,command = " + sendDataEvent.getCommandString());
            }
        }
    }

    private HearingModel getSendDataEvent(String commandTag, String mac) {
        synchronized (lock) {
            LogUtils.logInfo(TAG,
                    "getSendDataEvent mac=" + CommonUtils.convertMac(mac) + ",  tag =" + commandTag);
            // The per-device map is missing until the first successful send to that address.
            Map<String, HearingModel> currentSendDataEventMap = sendDataEvents.get(mac);
            if (currentSendDataEventMap != null) {
                return currentSendDataEventMap.get(commandTag);
            }
            return null;
        }
    }

    /**
     * Called only after a successful write, so a frame that never went out cannot be matched by a
     * reply.
     */
    private void addSendDataEvent(HearingModel sendDataEvent, String mac) {
        synchronized (lock) {
            LogUtils.logInfo(TAG,
                    "addSendDataEvent mac=" + CommonUtils.convertMac(mac) + ",  tag =" + sendDataEvent.getTag());
            Map<String, HearingModel> currentSendDataEventMap = sendDataEvents.get(mac);
            if (currentSendDataEventMap == null) {
                LogUtils.logInfo(TAG,
                        "addSendDataEvent , currentSendDataEventMap == null");
                currentSendDataEventMap = new HashMap<>();
                sendDataEvents.put(mac, currentSendDataEventMap);
            }
            // A later event with the same tag overwrites the earlier one.
            currentSendDataEventMap.put(sendDataEvent.getTag(), sendDataEvent);
        }
    }

    private HearingModel removeSendDataEvent(String tag, String mac) {
        synchronized (lock) {
            LogUtils.logInfo(TAG,
                    "removeSendDataEvent mac=" + CommonUtils.convertMac(mac) + ",  tag =" + tag);
            Map<String, HearingModel> currentSendDataEventMap = sendDataEvents.get(mac);
            if (currentSendDataEventMap != null) {
                // Returns the removed event, or null if it was already taken by another path.
                return currentSendDataEventMap.remove(tag);
            }
            return null;
        }
    }

    /**
     * 对需要发送的数据进行处理
     *
     * @param sendDataEvent 数据信息
     * @param mac           设备号
     */
    private synchronized void sendDataEvent(final HearingModel sendDataEvent, String mac) {
        // Only a successful write is recorded as pending.
        final boolean sendFlag = transmitData(sendDataEvent, mac);
        if (sendFlag) {
            addSendDataEvent(sendDataEvent, mac);
            LogUtils.logInfo(TAG,
                    "Send data successful, command = " + sendDataEvent.getCommandString());
        } else {
            final int resendCount = sendDataEvent.getResendCount();
            LogUtils.logInfo(TAG,
                    "Send data failed, resending, resendCount = " + resendCount + ", command = "
                            + sendDataEvent.getCommandString());
            // The retry returns to addToQueue on the main handler after getResendInterval
            // milliseconds. At that point it may merge with a same-tag request sent in the
            // meantime.
            if (resendCount < sendDataEvent.getMaxResendCount()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The count is raised before addToQueue runs. A failure inside that call
                        // is therefore judged against the count including this attempt.
                        sendDataEvent.increaseResendCount();
                        addToQueue(sendDataEvent, mac);
                    }
                }, sendDataEvent.getResendInterval());
            } else {
                // Once the limit is reached, every callback gets onFailed(100009) directly on the
                // current thread, not through handler.
                Set<ResponseCallback> set = sendDataEvent.getCallbacks();
                for (ResponseCallback listener : set) {
                    listener.onFailed(100009);
                }
            }
        }

    }

    private boolean transmitData(HearingModel sendDataEvent, String mac) {
        // The send time is stamped before the write, so even a failed attempt carries a fresh
        // time.
        sendDataEvent.setSendTime(System.currentTimeMillis());
        return protocolDispatcher.writeData(sendDataEvent.getSendData(), mac);
    }

    /**
     * 处理来自不同设备的返回或消息，按照不同设备等进行不同的处理
     *
     * @param response 返回的指令
     * @param mac      检测mac
     */
    private void receiveResponse(final ProtocolMessage response, String mac) {
        // A null or unsuccessful message is dropped before any lookup. It neither resolves a
        // pending request nor reaches the listeners.
        if (response == null || !response.isSuccess()) {
            LogUtils.logError(TAG, "receiveResponse error data");
            return;
        }
        String receiveResultTag = response.getTag();
        byte[] appData = response.getAppData();
        // AT响应以 "\r\n^" 开头，标签为其后到 ':' 之前的内容
        if (appData.length > 3 && appData[0] == '\r' && appData[1] == '\n' && appData[2] == '^') {
            // Starting at index 4 guarantees a tag of at least one byte. For example, with
            // "\r\n^ABC:1" the colon sits at index 6, so i is 6 and the tag is the three bytes
            // from index 3, "ABC". Without a colon, the tag from the message is kept.
            for (int i = 4; i < appData.length; i++) {
                if (appData[i] == ':') {
                    byte[] data = new byte[i - 3];
                    System.arraycopy(appData, 3, data, 0, data.length);
                    receiveResultTag = CommonUtils.decodeUtf8(data);
                    LogUtils.logError(TAG, "receiveResponse data is AT response!");
                    break;
                }
            }
        }
        // The tag, from the message or from the text reply, decides between a pending request and
        // the notify listeners.
        final HearingModel currentSendDataEvent = getSendDataEvent(receiveResultTag, mac);
        LogUtils.logInfo(TAG,
                "Receive response from send => [" + currentSendDataEvent + "], \n  command = "
                        + response.getCommandString());
        if (currentSendDataEvent != null) {
            // The timer is cancelled before the entry is removed.
            currentSendDataEvent.cancelTimer();
            final HearingModel finalEvent = removeSendDataEvent(receiveResultTag, mac);
            // The entry may have been removed between the lookup and this removal, for example by
            // cancelSendData or clearSendQueue.
            if (finalEvent == null || finalEvent.getCallbacks() == null) {
                LogUtils.logError(TAG,
                        "response listener for mac =" + CommonUtils.convertMac(mac) + " is null");
            } else {
                Set<ResponseCallback> dataEvent = finalEvent.getCallbacks();
                for (final ResponseCallback listener : dataEvent) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isTimeout is checked when the posted task runs, so a request that
                            // timed out before delivery gets no onResponse.
                            if (listener != null && !finalEvent.isTimeout()) {
                                listener.onResponse(response.getAppData());
                            }
                        }
                    });
                }
            }
        } else {
            LogUtils.logInfo(TAG,
                    "For NotifyListeners ,\n received data= " + ByteUtils.bytesToHex(response.getAppData())
                            + ", \n  command = " + response.getCommandString());
            NotifyListenerManager notifyListenerManager = notifyListeners.get(mac);
            if (notifyListenerManager == null) {
                LogUtils.logError(TAG,
                        " notifier for this device " + CommonUtils.convertMac(mac) + " is not registered");
                return;
            }

            // Every listener of the device receives every unmatched message, each in its own
            // posted task; filtering by content is left to the listeners.
            for (final MessageListener listener : notifyListenerManager.getListeners().values()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNotify(response);
                    }
                });
            }
        }

    }

    /**
     * Runs under lock, so no send or reply for this device can touch the map while it is being
     * emptied.
     */
    private void clearSendQueue(String mac) {
        synchronized (lock) {
            LogUtils.logInfo(TAG, "Clearing send queue");
            Map<String, HearingModel> currentSendDataEventMap = sendDataEvents.get(mac);
            if (currentSendDataEventMap == null) {
                return;
            }
            Collection<HearingModel> sendDataEventList = currentSendDataEventMap.values();
            for (HearingModel sendDataEvent : sendDataEventList) {
                Set<ResponseCallback> dataEvent = sendDataEvent.getCallbacks();
                for (final ResponseCallback listener : dataEvent) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCancelled(listener);
                        }
                    });
                }
            }
            // The callbacks are posted before the clear but run afterwards on the main thread.
            currentSendDataEventMap.clear();
        }

    }

    /**
     * The code 1003 is what pending callbacks receive when disconnect clears the queue.
     */
    private static void notifyCancelled(ResponseCallback listener) {
        listener.onFailed(1003);
    }

    /**
     * 取消发送中，有需要时调用。
     *
     * @param tag 待取消的标签
     * @param mac 设备mac
     */
    public void cancelSendData(String tag, String mac) {
        // Removes the pending entry without cancelling its timer or notifying its callbacks. A
        // reply that arrives later with this tag goes to the notify listeners.
        removeSendDataEvent(tag, mac);
    }

    /**
     * 获取MbbApi实例对象
     *
     * @return MbbApi
     */
    public static MbbProtocolApi getInstance() {
        return SingletonHolder.SINGLETON.getSingleTon();
    }

    /**
     * Hearing enhancement main switch as the custom hearing test sets it (the same service-43
     * command 59 as setHearingAidSwitch); the answer is the switch state the headset applied.
     */
    public void setHearingSwitch(byte value,
            final ResultCallback<com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchResult, Integer> callback,
            String mac) {
        // Same frame as setHearingAidSwitch. The hearing-package result types are written fully
        // qualified because HearingSwitchResult is already imported from the response package.
        sendData(SppCommands.buildSetParamRequest(value), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchResult result =
                        new com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchResult();
                // Only the value is copied from the parsed SwitchSetResult into the new result
                // object.
                result.setValue(SppCommands.parseFunctionSetResultCore(appData).getValue());
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * Hearing enhancement main switch state (service 43, command 58, as queryConfigInfo).
     */
    public void queryHearingSwitch(
            final ResultCallback<com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchState, Integer> callback,
            String mac) {
        sendData(SppCommands.buildQueryRequest(), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchState state =
                        new com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchState();
                // Reuses the queryConfigInfo frame and parser, keeping only the value.
                state.setValue(SppCommands.parseVoiceRecResult(appData).getValue());
                callback.onSuccess(state);
            }
        }, mac);
    }

    /**
     * Hearing enhancement environment (service 43, command 63, as queryHearingParam).
     */
    public void setHearingSwitchEnvironment(byte value,
            final ResultCallback<com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchEnvironmentResult, Integer> callback,
            String mac) {
        sendData(SppCommands.buildSetOptionRequest(value), 3000, new ResultResponseCallback(callback) {
            @Override
            public void onResponse(final byte[] appData) {
                com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchEnvironmentResult result =
                        new com.huawei.accessory.bluetooth.protocol.entity.hearing.HearingSwitchEnvironmentResult();
                // Reuses the queryHearingParam frame and parser, but without its SppCommands reset
                // on failure.
                result.setValue(SppCommands.parseModeResponse(appData).getValue());
                callback.onSuccess(result);
            }
        }, mac);
    }

    /**
     * Wear state of both earbuds, as queryWearDetectionStatus.
     */
    public void queryWearState(final ResultCallback<WearDetectionStatus, Integer> callback, String mac) {
        // A plain alias of queryWearDetectionStatus, with the same frame and the same 3000 ms
        // timeout.
        queryWearDetectionStatus(callback, mac);
    }
}
