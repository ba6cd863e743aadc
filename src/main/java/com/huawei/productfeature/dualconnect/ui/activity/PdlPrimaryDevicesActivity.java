/*
 * Shows an "auto" entry followed by the paired devices and lets the user pick which one is
 * primary. initView builds a RecyclerView whose adapter wraps the devices list by reference.
 * initData creates two presenters, binds this activity to each through MvpViewBinderImpl and asks
 * the list presenter to load. Presenter callbacks then change devices in place and notify the
 * adapter of the matching change, while a tap on a row hands the chosen entry to the setting
 * presenter. Report events are recorded on open, on each accepted tap and on destroy, and both
 * binders are unbound in onDestroy.
 */
package com.huawei.productfeature.dualconnect.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.base.BaseSppStateActivity;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PDLDeviceInfo;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.commonutils.mvp.view.MvpViewBinder;
import com.huawei.commonutils.mvp.view.MvpViewBinderImpl;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.contract.DeviceDetailContract;
import com.huawei.productfeature.dualconnect.contract.DeviceManageContract;
import com.huawei.productfeature.dualconnect.device.PdlDeviceManager;
import com.huawei.productfeature.dualconnect.presenter.PdlDeviceListPresenter;
import com.huawei.productfeature.dualconnect.presenter.PdlPrimarySettingPresenter;
import com.huawei.productfeature.dualconnect.ui.adapter.DevicePriorityAdapter;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list for choosing primary device.
 */
public class PdlPrimaryDevicesActivity extends BaseSppStateActivity implements DeviceManageContract.View2,
        DeviceDetailContract.View2 {
    /**
     * The adapter receives this same list object. The list is cleared, refilled and trimmed in
     * place and never reassigned, so the adapter keeps seeing each update.
     */
    private ArrayList<PDLDeviceInfo> devices = new ArrayList<>();

    /**
     * The *Model fields hold the presenters, and the *Presenter fields hold the binders that
     * attach this view to them.
     */
    private PdlDeviceListPresenter primaryModel;
    private PdlPrimarySettingPresenter secondaryModel;
    private DevicePriorityAdapter adapter;
    private MvpViewBinder<DeviceManageContract.View2> primaryPresenter;
    private MvpViewBinder<DeviceDetailContract.View2> secondaryPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.dualconnect_activity_primary_devices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a report event for opening the page; the value is passed through as given.
        BiReporter.appendServiceDate("oper_key", "16102001");
    }

    @Override
    protected void initView() {
        setBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
        // Back button
        HwImageView back = ((ViewStub) findViewById(R.id.hwappbarpattern_navigation_icon_container))
                .inflate().findViewById(R.id.hwappbarpattern_navigation_icon);
        back.setImageResource(R.drawable.ic_public_back);
        back.setVisibility(View.VISIBLE);
        back.setClickable(true);
        back.setOnClickListener(this::onBackClicked);

        // Page title
        TextView title = findViewById(R.id.hwappbarpattern_title);
        title.setText(R.string.dualconnect_primary_device);

        // Sub Header
        TextView subHeaderTitle = findViewById(R.id.tv_subheader_title);
        subHeaderTitle.setText(R.string.dualconnect_primary_device_title);

        // Device list
        RecyclerView recyclerView = findViewById(R.id.recycler_primary_devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // Later in-place edits of devices show up after a notify call. initView must run before
        // any presenter callback, since those callbacks use adapter.
        adapter = new DevicePriorityAdapter(devices);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onDeviceClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onDeviceClicked(int index) {
        // Rejects throttled repeat taps and any index past the end of the list. Row 0 is the auto
        // entry: with devices [auto, A, B], a tap at index 2 sends B and a tap at index 0 sends
        // the auto entry.
        if (ClickThrottle.isFastClick() || index >= devices.size()) {
            return;
        }
        BiReporter.appendServiceDate("oper_key", "16302003");
        // Start setting primary device
        secondaryModel.setPrimaryDevice(devices.get(index));
    }

    @Override
    protected void initData() {
        // Binding comes first, so the list presenter has this view attached before loading, and
        // secondaryModel exists before any tap is handled.
        initPresenters();
        primaryModel.loadDevices();
    }

    /**
     * Create presenters and view interfaces for the PdlDeviceListPresenter and
     * the PdlPrimarySettingPresenter.
     */
    private void initPresenters() {
        // Presenters for main function, i.e. refreshing get device list.
        primaryModel = new PdlDeviceListPresenter();
        // Both binders attach the same activity, which implements each contract's View2.
        primaryPresenter = new MvpViewBinderImpl<>(primaryModel, this);
        primaryPresenter.bind();

        // Presenters for pdl prisetting, i.e. showing primary device changes.
        secondaryModel = new PdlPrimarySettingPresenter();
        secondaryPresenter = new MvpViewBinderImpl<>(secondaryModel, this);
        secondaryPresenter.bind();
    }

    @Override
    public void refreshDeviceList(List<PDLDeviceInfo> newList) {
        // Called from primaryPresenter when list of devices becomes available
        devices.clear();
        // The auto entry comes first and is marked primary when no listed device is primary.
        PdlDeviceManager.autoDevice.setPdlDevicePri(hasNoPrimaryDevice(newList) ? 1 : 0);
        // For example, newList [A(pri 0), B(pri 1)] gives auto pri 0 and devices [auto, A, B],
        // while an empty newList gives auto pri 1 and devices [auto].
        devices.add(PdlDeviceManager.autoDevice);
        devices.addAll(newList);
        // A full refresh is used because the whole list content was replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDeviceDelete(PDLDeviceInfo deviceInfo) {
        // An existing device was removed
        LogUtils.logInfo("PdlPrimaryDevicesActivity", "onDeviceRemoved->" + deviceInfo.getPdlDeviceName());
        // indexOf matches by equals, so the first entry equal to deviceInfo is removed; -1 when
        // absent skips the update. The position is taken before removal, so notifyItemRemoved gets
        // the old index.
        int position = devices.indexOf(deviceInfo);
        if (position >= 0 && position < devices.size()) {
            devices.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void showDeviceDetail(PDLDeviceInfo deviceInfo) {
        // status of an existing device has changed
        LogUtils.logInfo("PdlPrimaryDevicesActivity", "onPrimaryChanged");
        // Only the row is redrawn. The stored entry is not replaced, so the adapter shows whatever
        // that stored object now holds.
        int position = devices.indexOf(deviceInfo);
        if (position >= 0 && position < devices.size()) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Returns true for null and for a list where no entry has pri 1. For example, [0, 0] gives
     * true, while [0, 1] stops at the second entry and gives false.
     */
    private boolean hasNoPrimaryDevice(List<PDLDeviceInfo> devices) {
        if (devices == null) {
            return true;
        }
        int count = devices.size();
        for (int i = 0; i < count; i++) {
            if (1 == devices.get(i).getPdlDevicePri()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // This assumes initData ran, since the binders are created there. Unbinding comes
        // before super.onDestroy.
        primaryPresenter.unbind();
        secondaryPresenter.unbind();
        BiReporter.appendServiceDate("oper_key", "16202002");
        super.onDestroy();
    }

    @Override
    public void showDeviceAtPosition(PDLDeviceInfo deviceInfo, int position) {
        // Not used on this activity
    }

    @Override
    protected void initListener() {
        // Nothing to set up here.
    }

    @Override
    public void showDeviceRename(PDLDeviceInfo deviceInfo) {
        // Not used on this activity
    }

    @Override
    public Context getContext() {
        // Presenters receive this activity as their Context.
        return this;
    }
}
