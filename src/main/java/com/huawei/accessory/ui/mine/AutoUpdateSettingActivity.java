/*
 * Shows and changes whether one accessory may update silently. The device MAC comes from the
 * "currentMac" extra and is resolved to a database id. The flag is read from the first
 * version-info row whose "mac" column matches that id and is written back as "1" or "0".
 * silentUpdateEnabled mirrors the switch: turning it on saves at once, while turning it off saves
 * only after the user confirms in a dialog.
 */
package com.huawei.accessory.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.accessory.AccessoryApp;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseOtaActivity;
import com.huawei.accessory.db.DatabaseQuery;
import com.huawei.accessory.db.DatabaseUpdate;
import com.huawei.accessory.db.DbTables;
import com.huawei.accessory.db.DeviceIdResolver;
import com.huawei.accessory.db.dataObject.AccessoryVersionInfo;
import com.huawei.accessory.db.mapper.ColumnFilter;
import com.huawei.accessory.utils.Logger;
import com.huawei.accessory.utils.MacUtils;
import com.huawei.accessory.utils.WindowUtils;
import com.huawei.accessory.widget.dialog.CustomDialog2;

import java.util.List;

public class AutoUpdateSettingActivity extends BaseOtaActivity {
    private LinearLayout backLayout;
    private CheckedTextView silentUpdateCheck;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Current switch state; each click flips it first, and it is set back to true if the user
     * cancels turning it off.
     */
    private boolean silentUpdateEnabled = false;
    private String deviceMac;
    private String dbDeviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.accessory_activity_auto_update;
    }

    @Override
    protected void initView() {
        silentUpdateCheck = (CheckedTextView) findViewById(R.id.wifiAuto);
        titleView = (TextView) findViewById(R.id.auto_title);
        subtitleView = (TextView) findViewById(R.id.auto_title_sub);
        backLayout = (LinearLayout) findViewById(R.id.reback_layout);
        // Region values are compared ignoring case; the two overseas regions get a different
        // subtitle, and the title is the same either way.
        if ("OVERSEA".equalsIgnoreCase(MacUtils.getRegion(this))
                || "FOREIGNCLOUD".equalsIgnoreCase(MacUtils.getRegion(this))) {
            titleView.setText(R.string.nile_setting_dialog_title);
            subtitleView.setText(R.string.nile_audio_ota_bk_auto_update_desc_oversea);
        } else {
            titleView.setText(R.string.nile_setting_dialog_title);
            subtitleView.setText(R.string.nile_audio_ota_bk_auto_update_desc);
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras dbDeviceId stays null, so saveSilentUpdate later writes nothing.
        if (bundle != null) {
            deviceMac = bundle.getString("currentMac");
            dbDeviceId = DeviceIdResolver.getInstance().getDeviceId(deviceMac);
        }
        // The check-mark drawable is set together with the checked state because later clicks
        // change only the drawable.
        if(isSilentUpdateEnabled()) {
            silentUpdateEnabled = true;
            silentUpdateCheck.setCheckMarkDrawable(R.mipmap.check_state_open);
            silentUpdateCheck.setChecked(true);
        } else {
            silentUpdateEnabled = false;
            silentUpdateCheck.setCheckMarkDrawable(R.mipmap.check_state_close);
            silentUpdateCheck.setChecked(false);
        }
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info("AutoUpdateSettingActivity", "checked = " + silentUpdateEnabled);
                finish();
            }
        });

        silentUpdateCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before branching, so each branch sees the new value.
                silentUpdateEnabled = !silentUpdateEnabled;
                if (silentUpdateEnabled) {
                    silentUpdateCheck.setCheckMarkDrawable(R.mipmap.check_state_open);
                    saveSilentUpdate("1");
                } else {
                    String negativeText = getString(R.string.accessory_audio_ota_cancel);
                    CustomDialog2.CustomDialogBuilder closeMode = new CustomDialog2.CustomDialogBuilder(AutoUpdateSettingActivity.this);
                    // In the dialog, cancelling restores the flag and confirming saves the off
                    // state; the click itself has not yet saved anything.
                    closeMode.setStyle(CustomDialog2.DialogStyle.NORMAL_NEW).setCancelable(false).setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The drawable was never changed on this path, so the switch still
                            // shows open and nothing is saved.
                            silentUpdateEnabled = true;
                            dialog.cancel();
                        }
                    });
                    closeMode.setPositiveButton(getString(R.string.accessory_walrus_settings_long_click_denoise_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only confirmation switches the drawable to closed and stores
                                // "0".
                                silentUpdateCheck.setCheckMarkDrawable(R.mipmap.check_state_close);
                                saveSilentUpdate("0");
                                dialog.cancel();
                            }
                        });
                    closeMode.setTitle(getString(R.string.nile_setting_dialog_title));
                    closeMode.setMessage(getString(R.string.nile_setting_dialog_content));
                    CustomDialog2 dialog = closeMode.create();
                    // If no dialog is created, the flag stays off but nothing is saved.
                    if (dialog == null) {
                        return;
                    }
                    // The dialog window is adjusted to this activity before it is shown.
                    WindowUtils.adjustWindow(dialog.getWindow(), AutoUpdateSettingActivity.this);
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isSilentUpdateEnabled() {
        DatabaseQuery query = new DatabaseQuery(this);
        // Resolves deviceMac again for the lookup; only the first matching row counts, where 1
        // means on and any other value, a null result or an empty list means off.
        List<AccessoryVersionInfo> versionInfos = query.queryList(DbTables.VERSION_INFO_TABLE, new ColumnFilter(), "mac",
            DeviceIdResolver.getInstance().getDeviceId(deviceMac));
        if (versionInfos != null && versionInfos.size() > 0) {
            return versionInfos.get(0).getIsSilentUpdate() == 1;
        }
        return false;
    }

    private void saveSilentUpdate(String isSilentUpdate) {
        // Writing needs a resolved id; a null or empty one skips the update without any notice.
        if (TextUtils.isEmpty(dbDeviceId)) {
            return;
        }
        // Uses the application context rather than the activity.
        DatabaseUpdate<AccessoryVersionInfo> update = new DatabaseUpdate<>(
            AccessoryApp.getInstance().getContext());
        // Sets the isSilentUpdate column to the given string, with "mac" equal to dbDeviceId as
        // the key.
        update.updateColumn(DbTables.VERSION_INFO_TABLE, "mac", dbDeviceId,
            AccessoryVersionInfo.DBColumn_isSilentUpdate, isSilentUpdate);
    }
}
