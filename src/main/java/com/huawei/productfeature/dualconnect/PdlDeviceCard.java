/*
 * Shows the accessory's paired devices as a horizontal card and lets the user connect, disconnect
 * or reorder them. The constructor inflates the layout. onCreate then wires the views, reads the
 * "mac" extra, creates and binds five presenters with this card as their view, and asks the search
 * presenter for status. Presenters answer through the View2 callbacks, and onVisibilityChanged
 * switches the card between its connected state (queries, then refreshDeviceList enables it) and a
 * greyed-out disconnected state. Every callback edits the one shared deviceList in place and then
 * refreshes the adapter, and onDestroy unbinds all the presenters.
 */
package com.huawei.productfeature.dualconnect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.AccessoryManager;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.mvp.view.DefaultPresenterBinder;
import com.huawei.commonutils.mvp.view.PresenterBinder;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.contract.ConnectStateContract;
import com.huawei.productfeature.dualconnect.contract.DeviceListContract;
import com.huawei.productfeature.dualconnect.contract.DeviceManageContract;
import com.huawei.productfeature.dualconnect.contract.DeviceOperationContract;
import com.huawei.productfeature.dualconnect.contract.SwitchContract;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;
import com.huawei.productfeature.dualconnect.presenter.DualConnAbilityPresenter;
import com.huawei.productfeature.dualconnect.presenter.DualConnectSwitchPresenter;
import com.huawei.productfeature.dualconnect.presenter.PdlDeviceConnPresenter;
import com.huawei.productfeature.dualconnect.presenter.PdlDeviceListPresenter;
import com.huawei.productfeature.dualconnect.presenter.PdlDeviceSearchPresenter;
import com.huawei.productfeature.dualconnect.ui.activity.PdlDeviceSettingActivity;
import com.huawei.productfeature.dualconnect.ui.adapter.DeviceCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class PdlDeviceCard extends ConstraintLayout implements CardCallback, ConnectStateContract.View2,
        SwitchContract.View2, DeviceListContract.View2, DeviceOperationContract.View2,
        DeviceManageContract.View2 {

    private static final String TAG = "PdlDeviceCard";

    /**
     * Key under which every event code in this class is appended through BiReporter.
     */
    private static final String BI_TAG = "oper_key";

    private View titleView;

    /**
     * Each presenter below is paired with the binder field that follows it. Both are created in
     * initPresenters, so they are null until onCreate runs.
     */
    private DualConnAbilityPresenter infoPresenter;

    private PresenterBinder<ConnectStateContract.View2> infoPresenterView;

    private DualConnectSwitchPresenter connectPresenter;

    private PresenterBinder<SwitchContract.View2> connectPresenterView;

    private PdlDeviceSearchPresenter sppPresenter;

    private PresenterBinder<DeviceListContract.View2> movePresenterView;

    private PdlDeviceListPresenter refreshPresenter;

    private PresenterBinder<DeviceManageContract.View2> refreshPresenterView;

    private PdlDeviceConnPresenter statePresenter;

    private PresenterBinder<DeviceOperationContract.View2> stateRefreshPresenterView;

    private ConstraintLayout promptLayout;

    private RecyclerView deviceRecyclerView;

    private DeviceCardAdapter deviceAdapter;

    /**
     * Handed to DeviceCardAdapter in initViews and only ever changed in place (clear, addAll, add,
     * remove), never reassigned, so the adapter and this card keep working on the same list
     * object.
     */
    private ArrayList<PDLDeviceInfo> deviceList = new ArrayList<>();

    /**
     * Read from the "mac" bundle entry in onCreate and may stay null. It is passed to the
     * presenters and to the settings screen, and openDeviceSettings does nothing while it is
     * empty.
     */
    private String macAddress;

    /**
     * The last state given to onVisibilityChanged. It gates item clicks and refreshDeviceList, and
     * it lets repeated identical notifications be ignored.
     */
    private boolean sppConnected = false;

    /**
     * True between onResume and onPause. It decides whether connection failures show a dialog or
     * only a toast.
     */
    private boolean inForeground = false;

    public PdlDeviceCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view is what lets initViews find its children with findViewById.
        LayoutInflater.from(context).inflate(R.layout.dualconnect_card_pdl_devices, this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Views are set up first because presenter callbacks and the disconnected-state code touch
        // the recycler and the prompt layout.
        initViews();
        if (bundle != null) {
            macAddress = bundle.getString("mac");
            if (!TextUtils.isEmpty(macAddress)) {
                // Registers the MAC as the device serial on the shared device info manager, only
                // when a non-empty value was supplied.
                AccessoryManager.getDeviceInfoManager().setDeviceSn(macAddress);
            }
        }
        initPresenters();
        // Must follow initPresenters, which creates sppPresenter. macAddress may still be null at
        // this point if no bundle was given.
        sppPresenter.showStatus(macAddress);
    }

    @Override
    public void onResume() {
        inForeground = true;
    }

    /**
     * Creates each presenter, wraps it with this card in a DefaultPresenterBinder and binds it.
     * The matching unbind calls are in onDestroy.
     */
    private void initPresenters() {
        infoPresenter = new DualConnAbilityPresenter();
        infoPresenterView = new DefaultPresenterBinder<>(infoPresenter, this);
        infoPresenterView.bind();

        connectPresenter = new DualConnectSwitchPresenter();
        connectPresenterView = new DefaultPresenterBinder<>(connectPresenter, this);
        connectPresenterView.bind();

        sppPresenter = new PdlDeviceSearchPresenter();
        movePresenterView = new DefaultPresenterBinder<>(sppPresenter, this);
        movePresenterView.bind();

        refreshPresenter = new PdlDeviceListPresenter();
        refreshPresenterView = new DefaultPresenterBinder<>(refreshPresenter, this);
        refreshPresenterView.bind();

        statePresenter = new PdlDeviceConnPresenter();
        stateRefreshPresenterView = new DefaultPresenterBinder<>(statePresenter, this);
        stateRefreshPresenterView.bind();
    }

    /**
     * 初始化所有界面的控件
     */
    private void initViews() {
        titleView = findViewById(R.id.layout_pdl_devices_title);
        titleView.setOnClickListener(this::onTitleClick);

        promptLayout = (ConstraintLayout) findViewById(R.id.cv_prompt);

        deviceRecyclerView = (RecyclerView) findViewById(R.id.recycler_pdl_devices);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        deviceRecyclerView.setLayoutManager(manager);
        deviceAdapter = new DeviceCardAdapter(deviceList);
        deviceRecyclerView.setAdapter(deviceAdapter);
        deviceAdapter.setOnItemClickListener(this::onItemClick);

        // The card starts translucent and non-scrollable with its title not clickable. Only
        // refreshDeviceList, reached while connected, enables it.
        setCardClickable(false);
    }

    private void onTitleClick(View view) {
        // Drops rapid repeated taps, so one tap opens the settings screen only once.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        BiReporter.appendServiceDate(BI_TAG, "01316005");
        openDeviceSettings();
    }

    /**
     * item点击事件
     *
     * @param i 点击的下标
     */
    private void onItemClick(int i) {
        // Taps are ignored while disconnected, during fast repeats, or when the index is past the
        // list end (for example a stale index after a delete).
        if (!sppConnected) {
            return;
        }
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (i >= deviceList.size()) {
            return;
        }
        PDLDeviceInfo device = deviceList.get(i);
        // A device whose connection state is 1 goes through connectNewDevice. Any other state is
        // reported and sent to connectDevice.
        if (device.getPdlDeviceConnState() == 1) {
            statePresenter.connectNewDevice(device);
        } else {
            BiReporter.appendServiceDate(BI_TAG, "01316003");
            statePresenter.connectDevice(device);
        }
    }

    @Override
    public void onPause() {
        inForeground = false;
        // Hands the device list currently held by the PdlDeviceManager singleton to the search
        // presenter. This needs sppPresenter, so onCreate must have run first.
        sppPresenter.showDevices(macAddress, PdlDeviceManager.getInstance().getDeviceList());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        LogUtils.logError(TAG, "onConfigChanged");
        // The adapter and recycler exist only after onCreate. Posting defers the reattach until
        // the message queue reaches it, which is after the configuration change has been applied
        // to the views.
        if (deviceAdapter != null && deviceRecyclerView != null) {
            deviceRecyclerView.post(this::refreshAdapter);
        }
    }

    private void refreshAdapter() {
        // Same refresh call the list-changing callbacks use after they replace or remove entries.
        deviceAdapter.attachToRecyclerView(deviceRecyclerView);
    }

    private void openDeviceSettings() {
        if (!TextUtils.isEmpty(macAddress)) {
            Intent intent = new Intent(getContext(), PdlDeviceSettingActivity.class);
            intent.putExtra("mac", macAddress);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isConnect) {
        LogUtils.logError(TAG, "sppConnected->" + isConnect);
        // An unchanged state returns early, so duplicate notifications trigger neither the queries
        // nor the reset below.
        if (sppConnected == isConnect) {
            return;
        }
        sppConnected = isConnect;
        // On connect, the card stays disabled until the list refresh started here comes back
        // through refreshDeviceList.
        if (sppConnected) {
            infoPresenter.queryAbility();
            connectPresenter.loadSwitchState();
            refreshPresenter.refreshDevices();
        } else {
            // On disconnect, the card is greyed out, the recycler is shown instead of the prompt,
            // and per-device state is cleared. The current connection is then dropped and the
            // device list is reloaded from the Mbb side.
            setCardClickable(false);
            showPrompt(false);
            showDisconnected();
            statePresenter.disconnectCurrent();

            refreshPresenter.loadDevicesFromMbb();
        }
    }

    private void showPrompt(boolean showPrompt) {
        if (showPrompt) {
            promptLayout.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the recycler's space in the layout under the prompt, while GONE
            // removes the prompt's space entirely.
            deviceRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            promptLayout.setVisibility(View.GONE);
            deviceRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showDisconnected() {
        LogUtils.logInfo(TAG, "showDisconnected");
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            PDLDeviceInfo deviceInfo = deviceList.get(i);
            // Every entry loses its deep-connection state and business flag, so no device still
            // looks active while the link is down. The whole list is then redrawn.
            deviceInfo.setDeepConnState(0);
            deviceInfo.setInBusiness(false);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void setCardClickable(boolean clickable) {
        LogUtils.logInfo(TAG, "setCardClickable" + clickable);
        // Alpha is 1.0 when enabled and 0.38 when disabled.
        setAlpha(clickable ? 1.0f : 0.38f);
        titleView.setClickable(clickable);
        // A new horizontal, non-reversed layout manager is installed on each call. Its
        // canScrollHorizontally returns the captured flag, which is how scrolling is switched on
        // and off.
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false) {
            @Override
            public boolean canScrollHorizontally() {
                return clickable;
            }

        });
    }

    /**
     * 展示设备列表
     *
     * @param deviceInfos 设备列表
     */
    @Override
    public void showDeviceList(ArrayList<PDLDeviceInfo> deviceInfos) {
        // 设备列表非空时不执行刷新
        if (!deviceList.isEmpty()) {
            // Together with the check above, this means the list is filled only once, while it is
            // still empty. Later updates come through refreshDeviceList.
            return;
        }
        // The card is made visible only for a non-empty list. An empty input instead gets a local
        // entry added before the copy below, so the list then holds exactly that one entry.
        if (!deviceInfos.isEmpty()) {
            setVisibility(View.VISIBLE);
        } else {
            addLocalDevice(deviceInfos);
        }
        deviceList.clear();
        deviceList.addAll(deviceInfos);

        deviceAdapter.attachToRecyclerView(deviceRecyclerView);
    }

    /**
     * Adds an entry named after the local Bluetooth adapter with device type 1 to the caller's own
     * list object.
     */
    private void addLocalDevice(ArrayList<PDLDeviceInfo> deviceInfos) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String selfDeviceName = bluetoothAdapter.getName();
        PDLDeviceInfo selfDevice = new PDLDeviceInfo();
        selfDevice.setPdlDeviceName(selfDeviceName);
        selfDevice.setPdlDeviceType(1);
        deviceInfos.add(selfDevice);
    }

    @Override
    public void showDevice(PDLDeviceInfo deviceInfo) {
        // Null input is ignored. Type 2 gets the watch-specific message, and any other type gets
        // the message that names the device.
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.getPdlDeviceType() == 2) {
            showCannotConnectWatchDialog();
        } else {
            showCannotConnectDialog(deviceInfo.getPdlDeviceName());
        }
    }

    private void showCannotConnectDialog(String name) {
        // While the card is in the foreground, a non-cancelable dialog with a single dismiss
        // button is shown. Otherwise the same text appears as a short toast.
        if (inForeground) {
            new DialogBuilder.AlertDialogBuilder(getContext()).setStyle(1)
                    .setMessage(getResources().getString(R.string.dualconnect_cannot_connect,
                            StringUtils.formatDisplayName(name)))
                    .setCancelable(false)
                    .addButton(getResources().getString(R.string.accessory_update_state_success),
                            getResources().getColor(R.color.smarthome_functional_blue),
                            (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } else {
            ToastUtil.showShortToastText(
                    getResources().getString(R.string.dualconnect_cannot_connect, StringUtils.formatDisplayName(name)));
        }
    }

    private void showCannotConnectWatchDialog() {
        // Same dialog-or-toast choice, but the toast shows only the failure title, not the watch
        // message.
        if (inForeground) {
            new DialogBuilder.AlertDialogBuilder(getContext()).setStyle(1)
                    .setMessage(getResources().getString(R.string.dualconnect_cannot_connect_watch))
                    .setTitle(getResources().getString(R.string.find_device_connect_failed))
                    .setCancelable(false)
                    .addButton(getResources().getString(R.string.accessory_update_state_success),
                            getResources().getColor(R.color.smarthome_functional_blue),
                            (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } else {
            ToastUtil.showShortToastText(getResources().getString(R.string.find_device_connect_failed));
        }
    }

    @Override
    public void showDeviceSettings(PDLDeviceInfo deviceInfo) {
        // These five callbacks all redraw the single matching row through refreshDeviceItem.
        refreshDeviceItem(deviceInfo);
    }

    @Override
    public void hideDevice(PDLDeviceInfo deviceInfo) {
        refreshDeviceItem(deviceInfo);
    }

    @Override
    public void showDeviceConnected(PDLDeviceInfo deviceInfo) {
        refreshDeviceItem(deviceInfo);
    }

    @Override
    public void showDeviceDisconnected(PDLDeviceInfo deviceInfo) {
        refreshDeviceItem(deviceInfo);
    }

    @Override
    public void showDeviceRemoved(PDLDeviceInfo deviceInfo) {
        refreshDeviceItem(deviceInfo);
    }

    @Override
    public void refreshDeviceList(List<PDLDeviceInfo> deviceInfos) {
        LogUtils.logInfo(TAG, "onPdlDeviceListRefresh->" + sppConnected);
        // Results that arrive while disconnected are dropped, so the disconnected view from
        // onVisibilityChanged is not overwritten.
        if (!sppConnected) {
            return;
        }
        setCardClickable(true);
        // The prompt replaces the list when fewer than two devices remain. For example, size 1
        // shows the prompt and size 3 shows the list.
        boolean shouldShowPrompt = deviceInfos.size() >= 2 ? false : true;
        showPrompt(shouldShowPrompt);
        deviceList.clear();
        deviceList.addAll(deviceInfos);
        deviceAdapter.attachToRecyclerView(deviceRecyclerView);
    }

    @Override
    public void showDeviceRename(PDLDeviceInfo deviceInfo) {
        LogUtils.logInfo(TAG, "onPdlDeviceStateRefresh->" + sppConnected);
        refreshDeviceItem(deviceInfo);
    }

    @Override
    public void showDeviceAtPosition(PDLDeviceInfo deviceInfo, int toPosition) {
        LogUtils.logInfo(TAG, "onDeviceMoved");
        // The target is checked against the size before removal. For example, with 3 items, moving
        // index 0 to 2 passes the check (2 < 3).
        if (toPosition < 0 || toPosition >= deviceList.size()) {
            return;
        }
        int fromPosition = deviceList.indexOf(deviceInfo);
        if (fromPosition < 0) {
            return;
        }
        // remove(Object) takes out the first equal element, which is the one at fromPosition.
        // After that, a target equal to the new size is appended. In the example, the size becomes
        // 2 and target 2 takes the append branch, so the item ends at index 2.
        deviceList.remove(deviceInfo);
        if (toPosition < deviceList.size()) {
            deviceList.add(toPosition, deviceInfo);
        } else {
            deviceList.add(deviceInfo);
        }
        // The adapter gets both positions rather than a full reattach.
        deviceAdapter.onItemMoved(fromPosition, toPosition);
    }

    @Override
    public void showDeviceDelete(PDLDeviceInfo deviceInfo) {
        LogUtils.logInfo(TAG, "notifyItemRemoved->" + deviceInfo.getPdlDeviceName());
        // Lookup uses PDLDeviceInfo equality, and an entry that is not present is ignored.
        int index = deviceList.indexOf(deviceInfo);
        if (index < 0 || index >= deviceList.size()) {
            return;
        }
        deviceList.remove(index);
        deviceAdapter.attachToRecyclerView(deviceRecyclerView);
        // The prompt is recalculated after removal, so going from 2 devices to 1 switches to the
        // prompt.
        boolean shouldShowPrompt = deviceList.size() >= 2 ? false : true;
        showPrompt(shouldShowPrompt);
    }

    private void refreshDeviceItem(PDLDeviceInfo deviceInfo) {
        // Rows that are not in the list are skipped. Otherwise only that row is redrawn.
        int index = deviceList.indexOf(deviceInfo);
        if (index < 0 || index >= deviceList.size()) {
            return;
        }
        deviceAdapter.onItemChanged(index);
    }

    /**
     * 弹出选择连接对话框
     */
    @Override
    public void showConfirmDialog(String srcDevice, String dstDevice, DialogInterface.OnClickListener listener) {
        // Non-cancelable. Cancel only dismisses, while Connect runs the presenter's listener and
        // then dismisses.
        new DialogBuilder.AlertDialogBuilder(getContext())
                .setTitle(getResources().getString(R.string.dualconnect_connect_device_warning))
                .setMessage(getResources().getString(R.string.dualconnect_connect_device_tips,
                        StringUtils.formatDisplayName(srcDevice), StringUtils.formatDisplayName(dstDevice)))
                .setCancelable(false)
                .addButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .addButton(getResources().getString(R.string.common_connect),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            listener.onClick(dialog, which);
                            dialog.dismiss();
                        })
                .create()
                .show();
    }

    /**
     * 弹出断开连接对话框
     */
    @Override
    public void showDialog(String name, DialogInterface.OnClickListener listener) {
        // Non-cancelable. The confirm button uses a different colour and records an event before
        // running the listener and dismissing.
        new DialogBuilder.AlertDialogBuilder(getContext())
                .setTitle(getResources().getString(R.string.dualconnect_disconnect_warning))
                .setMessage(getResources().getString(R.string.dualconnect_disconnect_tips,
                        StringUtils.formatDisplayName(name)))
                .setCancelable(false)
                .addButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .addButton(getResources().getString(R.string.dualconnect_submit_disconnect),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            BiReporter.appendServiceDate(BI_TAG, "01316004");
                            listener.onClick(dialog, which);
                            dialog.dismiss();
                        })
                .create()
                .show();
    }

    @Override
    public void showToast(String name) {
        // The name is inserted as given, without the formatDisplayName step the dialogs apply.
        ToastUtil.showShortToast(getContext(),
                getResources().getString(R.string.dualconnect_connecting_warning, name));
    }

    @Override
    public void onDestroy() {
        // Each binder is null-checked, so onDestroy does not throw if onCreate never created them.
        if (movePresenterView != null) {
            movePresenterView.unbind();
        }
        if (refreshPresenterView != null) {
            refreshPresenterView.unbind();
        }
        if (stateRefreshPresenterView != null) {
            stateRefreshPresenterView.unbind();
        }
        if (connectPresenterView != null) {
            connectPresenterView.unbind();
        }
        if (infoPresenterView != null) {
            infoPresenterView.unbind();
        }
    }

    @Override
    public void setSwitchEnabled(boolean enabled) {
    }

    @Override
    public void setSwitchChecked(boolean isChecked) {
    }

    @Override
    public void setCardInfo(CardInfo cardInfo) {
    }

    @Override
    public void showConfirmDialog(String name, DialogInterface.OnClickListener listener) {
    }

    @Override
    public void setShowIndex(int index) {
        // Index 2 records an event and shows the card. Any other index hides it and passes the MAC
        // to the search presenter, which needs onCreate to have run.
        if (index == 2) {
            BiReporter.appendServiceDate(BI_TAG, "01116002");
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
            sppPresenter.showMessage(macAddress);
        }
    }
}
