/*
 * Wraps the device requests for the hearing-enhancement settings of the one device whose mac is
 * given to the constructor, and passes their answers to a single DataCallBack as a byte code plus
 * a result object. Most query and set methods hand an anonymous ResultCallback to MbbProtocolApi;
 * on success it forwards the result under a fixed code from 58 to 63, and on failure it only logs.
 * Pushed notifications reach onNotify once registerListener has stored the callback and
 * subscribed, and command 61 is routed through iRspListener. Effect changes also read and write
 * HearingCacheStore entries for this mac. Answers are dropped while no callback is held, so
 * registerListener should run before the queries.
 */
package com.huawei.productfeature.hearing.basesettings;

import com.huawei.accessory.base.bean.BaseModel;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.response.EffectSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnhanceEffectResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.EnvironmentSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.HearingSwitchResult;
import com.huawei.accessory.bluetooth.protocol.entity.response.SwitchSetResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.SppCommands;
import com.huawei.accessory.storage.bean.HearingInfoColumns;
import com.huawei.productfeature.hearing.base.cache.HearingCacheStore;
import com.huawei.productfeature.hearing.base.manager.HearingManager;

import java.util.Arrays;

/**
 * 听觉增强基础设置 管理数据
 *
 */
public class HearingSettingsModel extends BaseModel implements MessageListener {

    public static final String TAG = "HearingBaseSettingsModel";

    /**
     * Device address passed to every protocol and cache call; it is set only in the constructor.
     */
    private String mac;
    /**
     * Single receiver for all results. registerListener sets it and unRegisterListener clears it,
     * and each delivery checks it for null because answers can arrive after unregistering.
     */
    private DataCallBack dataCallBack;

    public HearingSettingsModel(String mac) {
        this.mac = mac;
    }

    /**
     * 获取听觉增强总开关
     */
    public void getHearing() {
        // The answer is delivered as code 58, the same code onNotify uses for a pushed switch
        // report, so the receiver handles both the same way.
        MbbProtocolApi.getInstance().queryConfigInfo(new ResultCallback<HearingSwitchResult, Integer>() {
            @Override
            public void onSuccess(HearingSwitchResult hearingSwitchResult) {
                if (dataCallBack == null) {
                    LogUtils.logDebug(TAG, "dataCallBack is null");
                    return;
                }
                dataCallBack.onResult((byte) 58, hearingSwitchResult);
            }

            @Override
            public void onFailure(Integer integer) {
                LogUtils.logDebug(TAG, "getHearing errorCode = " + integer);
            }
        }, mac);
    }

    /**
     * 打开听觉增强总开关
     */
    public void openHearing() {
        // Sends switch value 1. The acknowledgement goes out as code 59, which closeHearing
        // shares, so the receiver can tell the two apart only by the result's value.
        MbbProtocolApi.getInstance().setHearingAidSwitch(Byte.valueOf((byte) 1), new ResultCallback<SwitchSetResult, Integer>() {
            @Override
            public void onSuccess(SwitchSetResult switchSetResult) {
                if (dataCallBack == null) {
                    LogUtils.logDebug(TAG, "dataCallBack is null");
                    return;
                }
                LogUtils.logDebug(TAG, "dataCallBack = " + switchSetResult.getValue());
                dataCallBack.onResult((byte) 59, switchSetResult);
            }

            @Override
            public void onFailure(Integer integer) {
                LogUtils.logDebug(TAG, "openHearing errorCode = " + integer);
            }
        }, mac);
    }

    /**
     * 关闭听觉增强总开关
     */
    public void closeHearing() {
        // Same path as openHearing with value 0. A failure is only logged, so the receiver gets no
        // answer at all when the request fails.
        MbbProtocolApi.getInstance().setHearingAidSwitch(Byte.valueOf((byte) 0), new ResultCallback<SwitchSetResult, Integer>() {
            @Override
            public void onSuccess(SwitchSetResult switchSetResult) {
                if (dataCallBack == null) {
                    LogUtils.logDebug(TAG, "dataCallBack is null");
                    return;
                }
                dataCallBack.onResult((byte) 59, switchSetResult);
            }

            @Override
            public void onFailure(Integer integer) {
                LogUtils.logDebug(TAG, "closeHearing errorCode = " + integer);
            }
        }, mac);
    }

    /**
     * 获取听觉增强状态
     */
    public void getHearingEnhanceEffect() {
        // The answer is delivered as code 60, which onNotify also uses for pushed state reports.
        MbbProtocolApi.getInstance().queryHearingAidState(new ResultCallback<EnhanceEffectResult, Integer>() {
            @Override
            public void onSuccess(EnhanceEffectResult effect) {
                if (dataCallBack == null) {
                    LogUtils.logDebug(TAG, "dataCallBack is null");
                    return;
                }
                dataCallBack.onResult((byte) 60, effect);
            }

            @Override
            public void onFailure(Integer integer) {
                LogUtils.logDebug(TAG, "getHearingEnhanceEffect errorCode = " + integer);
            }
        }, mac);
    }

    /**
     * 获取听觉增强环境
     */
    public void getHearingEnvironment() {
        // The answer is delivered as code 62, which onNotify also uses for pushed environment
        // reports.
        MbbProtocolApi.getInstance().queryHearingSettings(new ResultCallback<EnvironmentResult, Integer>() {
            @Override
            public void onSuccess(EnvironmentResult environmentResult) {
                if (dataCallBack == null) {
                    LogUtils.logDebug(TAG, "dataCallBack is null");
                    return;
                }
                dataCallBack.onResult((byte) 62, environmentResult);
            }

            @Override
            public void onFailure(Integer integer) {
                LogUtils.logDebug(TAG, "getHearingEnvironment errorCode = " + integer);
            }
        }, mac);
    }

    /**
     * 设置听觉增强状态
     *
     * @param hearingEffectStatus
     */
    public void setHearingEffectStatus(int hearingEffectStatus) {
        // Status 0 enables HearingManager and sends its fresh bytes. Any other status disables it
        // and takes the payload from the entry for this mac, else from getLastInsertCacheInfo,
        // else from HearingManager, then saves that payload under this mac. Example: status 1 with
        // no entry for this mac but some other stored entry reuses that entry's data and stores it
        // for this mac.
        byte[] bytes;
        if (hearingEffectStatus == 0) {
            HearingManager.getInstance().enable();
            bytes = HearingManager.getInstance().getBytes();
        } else {
            HearingManager.getInstance().disable();
            HearingManager.getInstance().getBytes();
            HearingInfoColumns cacheInfo = getCacheInfoByMac();
            // An id of -1 is treated as no stored entry; getMacHasCache applies the same test.
            if (-1L == cacheInfo.getId()) {
                if (-1L == getLastInsertCacheInfo().getId()) {
                    HearingManager.getInstance().disable();
                    bytes = HearingManager.getInstance().getBytes();
                } else {
                    bytes = getLastInsertCacheInfo().getData();
                }
            } else {
                bytes = cacheInfo.getData();
            }
            saveCacheInfo(bytes);
        }
        // The status itself goes out as the command byte together with the payload. No
        // ResultCallback is passed, so nothing reaches dataCallBack from here directly; write
        // responses come back through onNotify's command 61 branch.
        MbbProtocolApi.getInstance().sendDataWithCallback((byte) hearingEffectStatus, bytes, mac);
    }

    /**
     * 切换听觉增强环境
     *
     * @param num
     */
    public void setHearingSwitchEnvironment(int num) {
        // num is narrowed to one byte; the presenter passes the encoded environment flags. The
        // answer is delivered as code 63.
        MbbProtocolApi.getInstance().queryHearingParam((byte) num, new ResultCallback<EnvironmentSetResult, Integer>() {
            @Override
            public void onSuccess(EnvironmentSetResult environmentSetResult) {
                if (dataCallBack == null) {
                    LogUtils.logDebug(TAG, "dataCallBack is null");
                    return;
                }
                dataCallBack.onResult((byte) 63, environmentSetResult);
            }

            @Override
            public void onFailure(Integer integer) {
                LogUtils.logDebug(TAG, "setHearingSwitchEnvironment errorCode = " + integer);
            }
        }, mac);
    }

    /**
     * Handler for effect-write responses. It is not given to the protocol layer here; onNotify
     * calls it for command 61, and it delivers code 61.
     */
    private ResultCallback iRspListener = new ResultCallback<EffectSetResult, Integer>() {
        @Override
        public void onSuccess(EffectSetResult effectSetResult) {
            if (dataCallBack == null) {
                LogUtils.logDebug(TAG, "dataCallBack is null");
                return;
            }
            dataCallBack.onResult((byte) 61, effectSetResult);
        }

        @Override
        public void onFailure(Integer errorCode) {
            LogUtils.logDebug(TAG, "setHearingAidEnhanceEffect errorCode = " + errorCode);
        }
    };

    /**
     * 监听。
     *
     * @param key          监听名字
     * @param dataCallBack 回调
     */
    public void registerListener(String key, DataCallBack dataCallBack) {
        // Only one callback is held, so registering again replaces the earlier receiver; the key
        // only names the subscription in the notify registry.
        this.dataCallBack = dataCallBack;
        MbbProtocolApi.getInstance().registerNotifyListener(mac, key, this);
    }

    public void unRegisterListener(String key) {
        // Cleared before unsubscribing, so the null checks drop any answer that is still in
        // flight.
        dataCallBack = null;
        MbbProtocolApi.getInstance().unregisterNotifyListener(mac, key);
    }

    @Override
    public void onNotify(ProtocolMessage notifyMessage) {
        if (notifyMessage == null) {
            return;
        }

        if (dataCallBack == null) {
            return;
        }
        Object result;
        // Each pushed command is parsed by its own SppCommands parser and delivered under a code
        // equal to its command ID; other IDs are ignored.
        switch (notifyMessage.getCommandID()) {
            // 获取听觉增强总开关
            case 58:
                result = SppCommands.parseVoiceRecResult(notifyMessage.getAppData());
                dataCallBack.onResult((byte) 58, result);
                break;
            // 听觉增强最新配网响应
            case 61:
                LogUtils.logDebug(TAG, "WDRC Parsing the reported success" + Arrays.toString(notifyMessage.getAppData()));
                result = SppCommands.parseWriteResponse(notifyMessage.getAppData());
                // A parsed value of 2 is only logged and never delivered, so the presenter's
                // code-61 handling does not run for it; any other value goes through iRspListener.
                if (((EffectSetResult) result).getValue() == 2) {
                    LogUtils.logDebug(TAG, "SETRESENT");
                } else {
                    iRspListener.onSuccess((EffectSetResult) result);
                }
                break;
            // 获取听觉增强状态
            case 60:
                result = SppCommands.parseThreeStateResponse(notifyMessage.getAppData());
                dataCallBack.onResult((byte) 60, result);
                break;
            // 获取环境设置
            case 62:
                result = SppCommands.parseValueResponse(notifyMessage.getAppData());
                dataCallBack.onResult((byte) 62, result);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new record for this mac each time; whether it replaces or adds to an existing entry
     * depends on HearingCacheStore.save.
     */
    private void saveCacheInfo(byte[] data) {
        HearingInfoColumns cacheInfo = new HearingInfoColumns();
        cacheInfo.setMac(mac);
        cacheInfo.setData(data);
        HearingCacheStore.getInstance().save(cacheInfo);
    }

    public boolean getMacHasCache() {
        HearingInfoColumns cacheInfo = getCacheInfoByMac();
        // Both a null result and an id of -1 count as no cache.
        boolean cacheNotHave = null == cacheInfo || (-1L == cacheInfo.getId());
        return !cacheNotHave;
    }

    public HearingInfoColumns getCacheInfoByMac() {
        return HearingCacheStore.getInstance().getByMac(mac);
    }

    public HearingInfoColumns getLastInsertCacheInfo() {
        return HearingCacheStore.getInstance().getLastInserted();
    }

    /**
     * code is one of the fixed values 58 to 63 used above, and the concrete type of the object
     * depends on the code, so receivers cast according to the code.
     */
    public interface DataCallBack {
        /**
         * 回调
         *
         * @param code codeId
         * @param resultCallback resultCallback
         */
        void onResult(byte code, Object resultCallback);
    }

    /**
     * 清除缓存
     * */
    public void clearCache() {
        // Resets the static SppCommands state, which is shared beyond this model; the presenter
        // calls it when its five-second effect timeout fires.
        SppCommands.reset();
    }
}
