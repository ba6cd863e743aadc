/*
 * A card that shows and changes the device's automatic shutdown time. onCreate fills beanList with
 * the fixed choices from SleepTimePresenter and asks the device for its value. Replies arrive
 * through bleListener, which updates the shown text and the selected choice. Tapping the row opens
 * a list dialog built from beanList with the current choice ticked. Picking an entry sends it
 * through the presenter, whose onSetResult callback then marks it selected; selectBean keeps at
 * most one bean flagged.
 */
package com.huawei.productfeature.sleeptime;

import android.content.Context;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.accessory.AccessoryManager;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolApi;
import com.huawei.accessory.bluetooth.protocol.MbbProtocolCodec;
import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SleepTimeBean;
import com.huawei.accessory.widget.dialog.ListDialog;
import com.huawei.accessory.widget.dialog.SelectOption;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;

import java.util.ArrayList;
import java.util.List;

public class SleepTimeCard extends LinearLayout implements CardCallback, SleepTimeView {
    /**
     * The fixed choices, filled in onCreate. A tap before then shows an empty dialog.
     */
    private final ArrayList<SleepTimeBean> beanList = new ArrayList<>();
    private MultiLayerTextView sleepTimeText;
    private SleepTimePresenter presenter;
    /**
     * The choice the device last reported or accepted. It is null until one arrives, and then no
     * dialog option is ticked.
     */
    private SleepTimeBean selectedBean;

    public SleepTimeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_card_sleep_time, this);

        sleepTimeText = findViewById(R.id.list_sleep_time);
        sleepTimeText.setOnClickListener((v)-> showDialog(v));
    }

    private void showDialog(View v) {
        new ListDialog.Builder<Integer>(getContext())
                .setItems(buildOptions(beanList))
                .setOnItemSelectedListener((option)->onDialogSelected(option))
                .setTitle(getResources().getString(R.string.sleep_time_auto_shutdown))
                .setNegativeButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (di, which)->dismissDialog(di, which))
                .create()
                .show();
    }

    /**
     * Dialog options are built from beanList, so findBean maps the chosen option back to its bean.
     * An option with no match sends nothing.
     */
    private void onDialogSelected(SelectOption option) {
        SleepTimeBean bean = findBean(option);
        if (bean != null) {
            presenter.sendSleepTime(bean);
        }
    }

    private static void dismissDialog(DialogInterface di, int which) {
        di.dismiss();
    }

    /**
     * Matches on setting value rather than name and returns the first bean with that value. A null
     * option, or no match, gives null.
     */
    private SleepTimeBean findBean(SelectOption<Integer> option) {
        if (option == null) {
            return null;
        }
        for (SleepTimeBean bean : beanList) {
            if (option.getValue() == bean.getSettingValue()) {
                return bean;
            }
        }
        return null;
    }

    private List<SelectOption<Integer>> buildOptions(ArrayList<SleepTimeBean> beanList) {
        List<SelectOption<Integer>> options = new ArrayList<>();
        for (SleepTimeBean bean : beanList) {
            SelectOption<Integer> option = new SelectOption<>();
            int value = bean.getSettingValue();
            option.setValue(value);
            option.setName(bean.getShowName());
            // Ticks only the option whose setting value equals the selected bean's.
            option.setSelected(selectedBean != null && value == selectedBean.getSettingValue());
            options.add(option);
        }
        return options;
    }

    /**
     * Creates the presenter and fills the fixed option list. It listens for reports under the key
     * "SleepTimeCard", which onDestroy must use to unregister, before it asks the device for its
     * current value, whose answer comes as such a report.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = new SleepTimePresenter(this);
        beanList.clear();
        // Clearing first means a repeated onCreate does not duplicate the options.
        beanList.addAll(presenter.buildOptions(getResources()));

        MbbProtocolApi.getInstance().registerNotifyListener(AccessoryManager.getInstance().getDeviceSn(), "SleepTimeCard", bleListener);
        presenter.queryStatus();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        MbbProtocolApi.getInstance().unregisterNotifyListener(AccessoryManager.getInstance().getDeviceSn(), "SleepTimeCard");
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // presenter is null before onCreate. Only a false visibility clears its busy flag; true
        // leaves it unchanged.
        if (presenter != null) {
            presenter.setBusy(isVisible);
        }
    }

    @Override
    public void setCardInfo(CardInfo cardInfo) {

    }

    /**
     * Receives every notification for the device; other services and commands are ignored.
     */
    private MessageListener bleListener = new MessageListener() {
        @Override
        public void onNotify(ProtocolMessage msg) {
            // 服务 43、命令 72：睡眠时间上报
            if (msg != null && msg.getServiceID() == 43) {
                if (msg.getCommandID() == 72) {
                    SleepTimeBean bean = MbbProtocolCodec.parseSleepTime(msg.getAppData());
                    updateSleepTime(bean);
                }
            }
        }
    };

    /**
     * 更新睡眠时间显示
     * @param bean bean
     */
    public void updateSleepTime(SleepTimeBean bean) {
        // A null bean leaves the card unchanged.
        if (bean == null) {
            return;
        }

        // The card hides itself when the device reports the feature as unsupported. A supported
        // report with a value outside the list still shows the card, with its old text.
        setVisibility(bean.isSupport() ? View.VISIBLE : View.GONE);
        // The device's value is matched against the fixed list. An index of -1 changes neither
        // text nor selection.
        int index = presenter.indexOfBean(beanList, bean);
        if (index >= 0) {
            // The list's own entry is used, not the parsed bean, so the shown name comes from
            // local resources and selectedBean always refers to a beanList entry.
            SleepTimeBean selectBean = beanList.get(index);
            sleepTimeText.setRightSecondaryText(selectBean.getShowName(), true);
            selectBean(selectBean);
        }
    }

    private void selectBean(SleepTimeBean bean) {
        if (bean == null) {
            return;
        }
        // The old flag is cleared only when the choice changes; reselecting the same bean keeps it
        // flagged.
        if (selectedBean != null && selectedBean != bean) {
            selectedBean.setSelected(false);
        }
        bean.setSelected(true);
        selectedBean = bean;
    }

    @Override
    public void onSetResult(boolean success, SleepTimeBean bean) {
        // On failure, text and selection stay as they were, so the card keeps showing the last
        // accepted value.
        if (success) {
            selectBean(bean);
            sleepTimeText.setRightSecondaryText(bean.getShowName(), true);
        }
    }

    /**
     * Both View and CardCallback declare this; the card keeps the View's handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
