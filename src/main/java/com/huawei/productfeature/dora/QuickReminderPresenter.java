/*
 * Connects the quick-reminder activity to its model: switch actions update the local setting and
 * then send it to the service, and "enableTextToSpeech" replies become view.updateState calls.
 */
package com.huawei.productfeature.dora;

import android.text.TextUtils;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.dora.presenter.BasePresenter;

public class QuickReminderPresenter
        extends BasePresenter<QuickReminderActivity, QuickReminderModel>
        implements QuickReminderModel.QuickReminderCallback {

    public QuickReminderPresenter( QuickReminderActivity view, QuickReminderModel model) {
        super(view, model);
    }

    @Override
    protected void init() {
        super.init();
        registerListener();
    }

    public void registerListener() {
        model.registerListener(this);
    }

    public void unRegisterListener() {
        model.unRegisterListener();
    }

    public void requestQuickReminderState() {
        model.getQuickReminderState();
    }

    /**
     * The view is updated once right away through setSmartVoice, and again if the service confirms
     * the change.
     */
    public void enableSmartVoice() {
        model.setSmartVoice(true);
        model.sendEnableDoraCommand(true);
    }

    public void disableSmartVoice() {
        model.setSmartVoice(false);
        model.sendEnableDoraCommand(false);
    }

    public void unbindRemoteService() {
        model.unbindRemoteService();
    }

    @Override
    public void onDataReceived(String command, String isSwitchOpen) {
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(isSwitchOpen)) {
            return;
        }
        LogUtils.logDebug("QuickReminderPresenter", "command=" + command  + " isSwitchOpen=" + isSwitchOpen);

        if (command.equals("enableTextToSpeech")) {
            // Only the exact string "true" turns the switch on; any other non-empty value turns it
            // off.
            if (TextUtils.equals(isSwitchOpen, "true")) {
                view.updateState(true);
            } else {
                view.updateState(false);
            }
        }
    }
}
