/*
 * Runs the audio connection hub: a dual-connect switch card, a primary-device row and a list of
 * bonded devices. initData attaches four presenters through their own proxies, reads the local
 * serial number and asks PdlDeviceListPresenter for the devices. Presenters then drive the screen
 * through the contract methods, which refill, reorder, remove or redraw entries of the devices
 * list shared with DeviceListAdapter and update the primary-device label. Taps on a device row
 * become connect requests, the gear icon opens PdlConnectSettingActivity, and the primary row
 * opens PdlPrimaryDevicesActivity. The isResumed flag, set in onResume and cleared in onPause,
 * decides whether a failed connection is shown as a dialog or a toast.
 */
package com.huawei.productfeature.dualconnect.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.mvp.view.PresenterProxy;
import com.huawei.commonutils.mvp.view.PresenterProxyImpl;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.base.BaseFeatureActivity;
import com.huawei.productfeature.dualconnect.contract.DeviceDetailContract;
import com.huawei.productfeature.dualconnect.contract.DeviceListContract;
import com.huawei.productfeature.dualconnect.contract.DeviceManageContract;
import com.huawei.productfeature.dualconnect.contract.DeviceOperationContract;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;
import com.huawei.productfeature.dualconnect.presenter.PdlDeviceConnPresenter;
import com.huawei.productfeature.dualconnect.presenter.PdlDeviceListPresenter;
import com.huawei.productfeature.dualconnect.presenter.PdlDeviceSearchPresenter;
import com.huawei.productfeature.dualconnect.presenter.PdlPrimarySettingPresenter;
import com.huawei.productfeature.dualconnect.ui.adapter.DeviceListAdapter;
import com.huawei.productfeature.dualconnect.ui.card.DualConnectSwitchCard;
import com.huawei.productfeature.dualconnect.util.PdlDeviceUtil;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;

public class PdlDeviceSettingActivity extends BaseFeatureActivity
        implements DeviceOperationContract.View2,
                DeviceManageContract.View2,
                DeviceDetailContract.View2 {
    /**
     * True only between onResume and onPause; while it is false, connection failures are shown as
     * toasts instead of dialogs.
     */
    private boolean isResumed = false;

    /**
     * This proxy is attached with a null view, so the search presenter is not bound to this
     * activity; onPause is the only place it is used.
     */
    private PresenterProxy<DeviceListContract.View2> settingsView;

    private PdlDeviceSearchPresenter settingsPresenter;

    private TextView primaryDeviceValue;

    private FrameLayout primaryDeviceLayout;

    /**
     * The device serial number from DeviceInfoManager, read in initData and passed as the "mac"
     * extra to both child screens and to the search presenter.
     */
    private String localMac = "";

    private PresenterProxy<DeviceOperationContract.View2> connectionView;

    private PresenterProxy<DeviceManageContract.View2> deviceListView;

    private PdlDeviceConnPresenter connectionPresenter;

    private PdlDeviceListPresenter deviceListPresenter;

    /**
     * Handed to DeviceListAdapter in initView. Every change made here is followed by a notify
     * call, and click positions from the adapter are looked up in this list.
     */
    private ArrayList<PDLDeviceInfo> devices = new ArrayList<>();

    private DeviceListAdapter deviceAdapter;

    private PresenterProxy<DeviceDetailContract.View2> stateView;

    @Override
    protected int getLayoutId() {
        return R.layout.dualconnect_activity_pdl_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports a fixed code on each creation, after the base class's onCreate.
        BiReporter.appendServiceDate("oper_key", "16101001");
    }

    @Override
    protected void initView() {
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        ViewStub navigationContainer =
                findViewById(R.id.hwappbarpattern_navigation_icon_container);
        View navBtnFrame = navigationContainer.inflate();
        HwImageView navigationIconImage = navBtnFrame.findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIconImage.setImageResource(R.drawable.ic_public_back);
        navigationIconImage.setVisibility(View.VISIBLE);
        navigationIconImage.setClickable(true);
        navigationIconImage.setOnClickListener(view -> onBackClicked(view));
        TextView tvTitle = findViewById(R.id.hwappbarpattern_title);
        tvTitle.setText(R.string.audio_conn_center);
        primaryDeviceLayout = findViewById(R.id.layout_primary_device);
        DualConnectSwitchCard switchCard = findViewById(R.id.switch_dual_connect);
        registerCard(switchCard);
        switchCard.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Each change of the switch card shows or hides the primary-device row.
                    onPrimaryDeviceToggled(buttonView, isChecked);
                });
        ImageView ivPrimaryDeviceIcon = findViewById(R.id.iv_item_icon);
        ivPrimaryDeviceIcon.setImageResource(R.drawable.dualconnect_ic_favourites);
        TextView tvPrimaryDeviceTitle = findViewById(R.id.tv_value_item_title);
        tvPrimaryDeviceTitle.setText(R.string.dualconnect_primary_device);
        primaryDeviceValue = findViewById(R.id.tv_value_item_value);
        TextView tvCertifiedDeviceTitle = findViewById(R.id.tv_subheader_title);
        tvCertifiedDeviceTitle.setText(R.string.dualconnect_devices_bonded);
        RecyclerView listView = findViewById(R.id.recycler_pdl_devices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setNestedScrollingEnabled(false);
        deviceAdapter = new DeviceListAdapter(devices);
        // The adapter receives the same devices list that the contract methods later change.
        listView.setAdapter(deviceAdapter);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onPrimaryDeviceToggled(CompoundButton buttonView, boolean isChecked) {
        // Unchecked uses GONE, so the primary row also gives up its space in the layout.
        primaryDeviceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void openDeviceSettings(PDLDeviceInfo device) {
        Intent intent = new Intent(PdlDeviceSettingActivity.this, PdlConnectSettingActivity.class);
        intent.putExtra("mac", localMac);
        // These extras match the keys that PdlConnectSettingActivity.readIntentExtras reads:
        // address, name and the back-connection flag.
        intent.putExtra("device_mac", device.getPdlDeviceAddr());
        intent.putExtra("device_name", device.getPdlDeviceName());
        intent.putExtra("allow_back_conn", device.getPdlDeviceBackConnPermit());
        // Started with request code 1001.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void initData() {
        // The presenters are attached before loadDevices is called, so refreshDeviceList can reach
        // this view when the list arrives.
        initPresenters();
        localMac = DeviceInfoManager.getInstance().getDeviceSn();
        deviceListPresenter.loadDevices();
    }

    private void initPresenters() {
        deviceListPresenter = new PdlDeviceListPresenter();
        deviceListView = new PresenterProxyImpl<>(deviceListPresenter,
                PdlDeviceSettingActivity.this);
        deviceListView.attachView();

        settingsPresenter = new PdlDeviceSearchPresenter();
        // A null view is passed here, unlike the other three proxies.
        settingsView = new PresenterProxyImpl<>(settingsPresenter,
                null);
        settingsView.attachView();

        connectionPresenter = new PdlDeviceConnPresenter();
        connectionView = new PresenterProxyImpl<>(connectionPresenter,
                PdlDeviceSettingActivity.this);
        connectionView.attachView();

        PdlPrimarySettingPresenter stateViewPresenter = new PdlPrimarySettingPresenter();
        stateView = new PresenterProxyImpl<>(stateViewPresenter, this);
        stateView.attachView();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.layout_primary_device)
                .setOnClickListener(view -> {
                    openPrimaryDevices(view);
                });
        // The adapter reports positions only; both handlers turn them back into entries of
        // devices.
        deviceAdapter.setOnItemClickListener(position -> onDeviceClicked(position));
        deviceAdapter.setOnItemSettingClickListener(position -> onDeviceSettingClicked(position));
    }

    private void openPrimaryDevices(View view) {
        // Fast repeat taps are ignored; otherwise a fixed code is reported and the primary-devices
        // screen opens with localMac.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        BiReporter.appendServiceDate("oper_key", "16301005");
        Intent intent = new Intent(PdlDeviceSettingActivity.this, PdlPrimaryDevicesActivity.class);
        intent.putExtra("mac", localMac);
        startActivity(intent);
    }

    private void onDeviceClicked(int position) {
        // The position is checked against the current list size, so a click on a row whose entry
        // has since been removed is ignored.
        if (ClickThrottle.isFastClick() || position >= devices.size()) {
            return;
        }
        PDLDeviceInfo item = devices.get(position);
        // Devices whose connection state is 1 go to connectNewDevice with no report. Every other
        // state reports a fixed code and goes to connectDevice.
        if (1 == item.getPdlDeviceConnState()) {
            connectionPresenter.connectNewDevice(item);
        } else {
            BiReporter.appendServiceDate("oper_key", "16301006");
            connectionPresenter.connectDevice(item);
        }
    }

    private void onDeviceSettingClicked(int position) {
        // Same throttle and bounds check as a row tap, then a fixed code is reported before the
        // device's settings screen opens.
        if (ClickThrottle.isFastClick() || position >= devices.size()) {
            return;
        }
        BiReporter.appendServiceDate("oper_key", "16301008");
        openDeviceSettings(devices.get(position));
    }

    @Override
    public void refreshDeviceList(List<PDLDeviceInfo> deviceList) {
        LogUtils.logInfo("PdlDeviceSettingActivity", "onPdlDeviceListRefresh");
        updateDeviceList(deviceList);
    }

    private void updateDeviceList(List<PDLDeviceInfo> deviceList) {
        // The whole list is replaced and redrawn, then the primary label is recomputed from the
        // new list.
        devices.clear();
        devices.addAll(deviceList);
        deviceAdapter.notifyDataSetChanged();
        // PdlDeviceUtil works out the text from the list, given the localized auto label.
        String value = PdlDeviceUtil.getPrimaryDeviceName(
                deviceList, getResources().getString(R.string.dualconnect_auto));
        primaryDeviceValue.setText(value);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showDevice(PDLDeviceInfo device) {
        // A null device is ignored. Type 2 gets the watch-specific dialog; every other type gets a
        // message that names the device.
        if (device == null) {
            return;
        }
        if (device.getPdlDeviceType() == 2) {
            showCannotConnectWatchDialog();
        } else {
            showCannotConnectDialog(device.getPdlDeviceName());
        }
    }

    private void showCannotConnectDialog(String deviceName) {
        // While the page is in the foreground a single-button dialog is shown; otherwise a short
        // toast with the same formatted text.
        if (isResumed) {
            new DialogBuilder.AlertDialogBuilder(getContext())
                    .setStyle(1)
                    .setMessage((CharSequence)
                            getResources()
                                    .getString(
                                            R.string.dualconnect_cannot_connect,
                                            StringUtils.formatDisplayName(deviceName)))
                    .setCancelable(false)
                    .addButton(getResources().getString(R.string.accessory_update_state_success),
                    getResources().getColor(R.color.smarthome_functional_blue),
                    (dialog, which) -> {
                        dialog.dismiss();
                    }).create()
                    .show();
        } else {
            ToastUtil.showShortToastText(
                    getResources()
                            .getString(
                                    R.string.dualconnect_cannot_connect,
                                    StringUtils.formatDisplayName(deviceName)));
        }
    }

    private void showCannotConnectWatchDialog() {
        // The toast used in the background shows only the connect-failed title, not the watch
        // message that the dialog carries.
        if (isResumed) {
            new DialogBuilder.AlertDialogBuilder(getContext())
                    .setStyle(1)
                    .setMessage((CharSequence)
                            getResources().getString(R.string.dualconnect_cannot_connect_watch))
                    .setTitle(getResources().getString(R.string.find_device_connect_failed))
                    .setCancelable(false)
                    .addButton(getResources().getString(R.string.accessory_update_state_success),
                    getResources().getColor(R.color.smarthome_functional_blue),
                    (dialog, which) -> {
                        dialog.dismiss();
                    }).create()
                    .show();
        } else {
            ToastUtil.showShortToastText(
                    getResources().getString(R.string.find_device_connect_failed));
        }
    }

    @Override
    public void showConfirmDialog(
            String deviceName1,
            String deviceName2,
            DialogInterface.OnClickListener confirmListener) {
        // The two names are formatted into one warning message. The connect button runs the
        // presenter's listener before dismissing; cancel only dismisses.
        new DialogBuilder.AlertDialogBuilder(getContext())
                .setTitle(getResources().getString(R.string.dualconnect_connect_device_warning))
                .setMessage(
                        (CharSequence)
                                getResources()
                                        .getString(
                                                R.string.dualconnect_connect_device_tips,
                                                StringUtils.formatDisplayName(
                                                        deviceName1),
                                                StringUtils.formatDisplayName(
                                                        deviceName2)))
                .setCancelable(false)
                .addButton(
                        getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .addButton(
                        getResources().getString(R.string.common_connect),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            confirmListener.onClick(dialog, which);
                            dialog.dismiss();
                        })
                .create().show();
    }

    @Override
    public void showDialog(String deviceName, DialogInterface.OnClickListener confirmListener) {
        // The disconnect button uses the hang-up color, and its handler reports a fixed code
        // before running the presenter's listener and dismissing.
        new DialogBuilder.AlertDialogBuilder(getContext())
                .setTitle(getResources().getString(R.string.dualconnect_disconnect_warning))
                .setMessage(
                        (CharSequence)
                                getResources()
                                        .getString(
                                                R.string.dualconnect_disconnect_tips,
                                                StringUtils.formatDisplayName(
                                                        deviceName)))
                .setCancelable(false)
                .addButton(
                        getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dialog.dismiss();
                        })
                .addButton(
                        getResources().getString(R.string.dualconnect_submit_disconnect),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            BiReporter.appendServiceDate("oper_key", "16301007");
                            confirmListener.onClick(dialog, which);
                            dialog.dismiss();
                        })
                .create()
                .show();
    }

    @Override
    public void hideDevice(PDLDeviceInfo device) {
        refreshDeviceItem(device);
    }

    @Override
    public void showDeviceConnected(PDLDeviceInfo device) {
        refreshDeviceItem(device);
    }

    @Override
    public void showDeviceDisconnected(PDLDeviceInfo device) {
        refreshDeviceItem(device);
    }

    @Override
    public void showDeviceRemoved(PDLDeviceInfo device) {
        refreshDeviceItem(device);
    }

    /**
     * Finds the entry with indexOf, so a device not in devices gives -1 and nothing is redrawn;
     * otherwise only that row is refreshed.
     */
    private void refreshDeviceItem(PDLDeviceInfo device) {
        int index = devices.indexOf(device);
        if (index >= 0 && index < devices.size()) {
            deviceAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void showToast(String deviceName) {
        // The device name is put into the connecting warning and shown as a short toast whether or
        // not the page is resumed.
        String desc =
                getResources()
                        .getString(
                                R.string.dualconnect_connecting_warning,
                                deviceName);
        ToastUtil.showShortToast(this, desc);
    }

    @Override
    protected void onDestroy() {
        // The four proxies are detached and a fixed exit code is reported, both before
        // super.onDestroy.
        deviceListView.detachView();
        settingsView.detachView();
        connectionView.detachView();
        stateView.detachView();
        BiReporter.appendServiceDate("oper_key", "16201002");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before the search presenter gets localMac and the current device
        // list from PdlDeviceManager.
        isResumed = false;
        settingsPresenter.showDevices(localMac, PdlDeviceManager.getInstance().getDeviceList());
    }

    @Override
    public void showDeviceRename(PDLDeviceInfo device) {
        LogUtils.logInfo("PdlDeviceSettingActivity", "onPdlDeviceStateRefresh->" + device.getPdlDeviceName());
        // A rename redraws only that row, using the same indexOf lookup as refreshDeviceItem.
        int index = devices.indexOf(device);
        if (index >= 0 && index < devices.size()) {
            deviceAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void showDeviceAtPosition(PDLDeviceInfo device, int position) {
        LogUtils.logInfo("PdlDeviceSettingActivity", "onDeviceMoved");
        // The target position is checked against the size before removal, and a device not in the
        // list is ignored.
        if (position < 0 || position >= devices.size()) {
            return;
        }
        int index = devices.indexOf(device);
        if (index < 0) {
            return;
        }
        devices.remove(device);
        // After removal the list is one shorter. For example, moving A in [A, B, C] to position 2
        // leaves [B, C], size 2, so A is appended: [B, C, A]. Moving C to 0 inserts it at the
        // front: [C, A, B].
        if (position < devices.size()) {
            devices.add(position, device);
        } else {
            devices.add(device);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDeviceDelete(PDLDeviceInfo device) {
        LogUtils.logInfo("PdlDeviceSettingActivity", "notifyItemRemoved->" + device.getPdlDeviceName());
        // Removes the entry by its index and redraws the whole list; a device that is not in the
        // list changes nothing.
        int index = devices.indexOf(device);
        if (index >= 0 && index < devices.size()) {
            devices.remove(index);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDeviceDetail(PDLDeviceInfo device) {
        // Only a device whose primary flag is 1 changes the label; any other value leaves the
        // current text.
        if (device.getPdlDevicePri() == 1) {
            primaryDeviceValue.setText(device.getPdlDeviceName());
        }
    }

    /**
     * Intentionally empty, so device-settings callbacks from the presenters have no effect on this
     * screen.
     */
    @Override
    public void showDeviceSettings(PDLDeviceInfo device) {}
}
