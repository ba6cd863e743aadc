/*
 * Holds the sleep time choices and the set request for SleepTimeCard. sendSleepTime lets one
 * request run at a time through isBusy and remembers the bean in settingBean. Both callback
 * branches funnel into onResult, which clears the flag and reports the outcome, with that bean, to
 * the view.
 */
package com.huawei.productfeature.sleeptime;

import android.content.res.Resources;

import com.huawei.accessory.AccessoryManager;
import com.huawei.accessory.base.BasePresenter;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.entity.base.ResultCallback;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.ErrorCodeModel;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SleepTimeBean;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.R;

import java.util.ArrayList;

public class SleepTimePresenter extends BasePresenter<SleepTimeView> {
    private boolean isBusy = false;
    private SleepTimeBean settingBean = null;

    public SleepTimePresenter(SleepTimeView view) {
        super(view);
    }

    public void queryStatus() {
        MbbProtocolApi.getInstance().queryBooleanH(AccessoryManager.getInstance().getDeviceSn());
    }

    /**
     * 设置
     * @param bean bean
     */
    public void sendSleepTime(SleepTimeBean bean) {
        // While a request is pending, further selections are dropped, not queued.
        if (!isBusy && bean != null) {
            isBusy = true;
            this.settingBean = bean;
            MbbProtocolApi.getInstance().setSleepTime(bean, new ResultCallback<ErrorCodeModel, Integer>() {
                @Override
                public void onSuccess(ErrorCodeModel errorCodeModel) {
                    // Only a non-null reply with error code 100000 counts as success. Any other
                    // code, or a failed call, reports false.
                    onResult(errorCodeModel != null && 100000 == errorCodeModel.getErrorCode());
                }

                @Override
                public void onFailure(Integer errorCode) {
                    onResult(false);
                }
            }, AccessoryManager.getInstance().getDeviceSn());
        }
    }

    public void setBusy(boolean isBusy) {
        // Passing true leaves isBusy as it is; only false clears it.
        if (!isBusy) {
            this.isBusy = false;
        }
    }

    public ArrayList<SleepTimeBean> buildOptions(Resources resources) {
        ArrayList<SleepTimeBean> beanList = new ArrayList<>();
        // A null Resources yields an empty list. Otherwise the order here is the order shown in
        // the dialog.
        if (resources == null) {
            return beanList;
        }
        beanList.add(new SleepTimeBean(resources.getString(R.string.one_hours, 1), 1, 60));
        beanList.add(new SleepTimeBean(resources.getString(R.string.a_few_hours, 2), 1, 120));
        beanList.add(new SleepTimeBean(resources.getString(R.string.a_few_hours, 3), 1, 180));
        beanList.add(new SleepTimeBean(resources.getString(R.string.a_few_hours, 12), 1, 720));
        beanList.add(new SleepTimeBean(resources.getString(R.string.one_day, 24), 1, 1440));
        return beanList;
    }

    /**
     * Compares only setting values, so a bean parsed from the device matches the list entry with
     * the same value. Returns the first match, or -1 for null input or no match.
     */
    public int indexOfBean(ArrayList<SleepTimeBean> beanList, SleepTimeBean bean) {
        if (beanList == null || bean == null) {
            return -1;
        }
        int size = beanList.size();
        for (int i = 0; i < size; i++) {
            if (beanList.get(i).getSettingValue() == bean.getSettingValue()) {
                return i;
            }
        }
        return -1;
    }

    public void onResult(boolean isSuccess) {
        LogUtils.logInfo("SleepTimePresenter", "set result->" + isSuccess);
        // isBusy is cleared before notifying the view, so a new request can be sent from inside
        // onSetResult.
        isBusy = false;
        // settingBean is kept after the result, so each result reports the most recently sent
        // bean.
        if (settingBean != null && view != null) {
            LogUtils.logInfo("SleepTimePresenter", "set result->" + isSuccess + "--" + settingBean.getSettingValue());
            view.onSetResult(isSuccess, settingBean);
        }
    }
}
