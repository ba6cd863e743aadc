/*
 * Shows the device's current EQ preset on a card and lets the user pick another from a dialog. The
 * presenter is created on the first visibility change, and a query is sent each time the
 * connection turns on. The query result decides whether the card is shown, is saved as a
 * per-device support flag, and marks the reported preset as current. Choosing a dialog entry asks
 * the presenter to apply that preset, and only a successful set result moves the current mark. The
 * presets in modes are compared by identity in applyMode.
 */
package com.huawei.productfeature.eqadjust.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.card.VisibilityListener;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.dialog.ChoiceItem;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.productfeature.R;
import com.huawei.productfeature.cardlayout.card.ActionWidgetCard;
import com.huawei.productfeature.eqadjust.model.EqAdjustPreset;
import com.huawei.productfeature.eqadjust.callback.EqAdjustQuery;
import com.huawei.productfeature.eqadjust.presenter.EqAdjustPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * EQ Setting Card
 *
 */
public class EQSettingCard extends ActionWidgetCard implements View.OnClickListener,
        EqAdjustQuery.Callback {
    private static final String TAG = "EQSettingCard";
    /**
     * Final and refilled in place, so the list identity never changes; it is empty until
     * initPresenter runs.
     */
    private final ArrayList<EqAdjustPreset> modes = new ArrayList<>();
    /**
     * Null until the first query or successful set matches a preset; it drives the checked entry
     * in the dialog.
     */
    private EqAdjustPreset currentMode;
    private EqAdjustPresenter presenter;
    private VisibilityListener visibleCallback;
    /**
     * Last connection state seen; because it starts at false, a first call with false starts no
     * query.
     */
    private boolean connected = false;

    public EQSettingCard(Context context) {
        super(context);
    }

    public EQSettingCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lazily creates the presenter on the first call of
     * {@link #onVisibilityChanged(boolean)}
     */
    private void initPresenter() {
        if (presenter != null) {
            return;
        }
        LogUtils.logInfo(TAG, "init");
        setOnClickListener(this);
        presenter = new EqAdjustPresenter();
        presenter.setListener(this);
        modes.clear();
        modes.addAll(presenter.buildModes(getResources()));
    }

    @Override
    public void onDestroy() {
        presenter.release();
    }

    @Override
    public void onVisibilityChanged(boolean isConnectd) {
        super.onVisibilityChanged(isConnectd);
        LogUtils.logInfo(TAG, "sppConnected->" + isConnectd);

        // Runs before the state check so the presenter exists even when the state did not change.
        initPresenter();
        if (connected == isConnectd) {
            return;
        }
        connected = isConnectd;

        // Only a change to connected sends a query; repeats of the same state and disconnects send
        // nothing.
        if (connected) {
            presenter.start();
        }
    }

    public void setVisibleCallback(VisibilityListener visibleCallback) {
        this.visibleCallback = visibleCallback;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logInfo(TAG, "onClick");
        new DialogBuilder.Builder<Integer>(getContext())
                .setItems(buildOptions(modes))
                .setOnItemSelectedListener(opt -> onModeSelected(opt))
                .setTitle(getResources().getString(R.string.electrical_quadrupole_audio))
                .setNegativeButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    private void onModeSelected(ChoiceItem<Integer> opt) {
        final EqAdjustPreset mode = findMode(opt);
        if (mode == null) {
            return;
        }
        presenter.applyMode(mode);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private EqAdjustPreset findMode(ChoiceItem<Integer> opt) {
        if (opt == null) {
            return null;
        }
        for (EqAdjustPreset mode : modes) {
            // Unboxes the dialog item's value and compares it with the preset level, so value 2
            // picks the low-enhance preset.
            if (opt.getValue() == mode.getLevel()) {
                return mode;
            }
        }
        return null;
    }

    private List<ChoiceItem<Integer>> buildOptions(ArrayList<EqAdjustPreset> options) {
        List<ChoiceItem<Integer>> dlgOptions = new ArrayList<>();
        for (EqAdjustPreset mode : options) {
            ChoiceItem<Integer> opt = new ChoiceItem<>();
            int level = mode.getLevel();

            opt.setValue(level);
            opt.setText(mode.getName());
            // Marks the entry whose level equals the current preset, so the dialog opens on the
            // active choice; no entry is checked before the first match.
            opt.setChecked(currentMode != null && level == currentMode.getLevel());
            dlgOptions.add(opt);
        }
        return dlgOptions;
    }

    @Override
    public void onQueried(EqAdjustQueryResult result) {
        if (result == null) {
            return;
        }
        if (visibleCallback != null) {
            visibleCallback.onVisible(result.isSupport());
        } else {
            setVisibility(result.isSupport() ? VISIBLE : GONE);
        }
        // The key joins the device serial with a fixed suffix before encoding, so each device
        // keeps its own support flag.
        SharedPreferenceUtils.put(DeviceIdEncoder
                .encode(DeviceInfoManager.getInstance().getDeviceSn() + "support_eq_setting"), result
                .isSupport());
        EqAdjustPreset mode = presenter.findMode(modes, result);
        if (mode != EqAdjustPreset.DEFAULT) {
            applyMode(mode);
        }
    }

    @Override
    public void onSet(boolean result, EqAdjustPreset setMode) {
        // A failed set leaves the previous preset marked and shown.
        if (result) {
            applyMode(setMode);
        }
    }

    private void applyMode(EqAdjustPreset mode) {
        if (mode == EqAdjustPreset.DEFAULT) {
            return;
        }
        // Identity check: re-applying the current preset keeps it enabled instead of disabling and
        // then re-enabling it.
        if (currentMode != null && currentMode != mode) {
            currentMode.setEnabled(false);
        }
        mode.setEnabled(true);
        currentMode = mode;
        setOpenStatus(currentMode.getName());
    }
}
