/*
 * Presents the same EQ preset choice as a text line whose secondary text names the current preset.
 * Unlike the visibility-driven card, it builds its presenter and preset list in onCreate and
 * queries at once, so presenter-backed calls such as onDestroy need onCreate to have run first. A
 * query result sets visibility, saves a per-device support flag and marks the reported preset. A
 * dialog choice goes to the presenter, and a successful set result moves the mark.
 */
package com.huawei.productfeature.eqadjust.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.VisibilityListener;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.dialog.ChoiceItem;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.productfeature.R;
import com.huawei.productfeature.eqadjust.model.EqAdjustPreset;
import com.huawei.productfeature.eqadjust.callback.EqAdjustQuery;
import com.huawei.productfeature.eqadjust.presenter.EqAdjustPresenter;
import com.huawei.productfeature.hearing.base.widget.MultiLayerTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * EQ setting line card
 *
 */
public class EQSettingLineCard extends MultiLayerTextView implements View.OnClickListener,
        CardCallback, EqAdjustQuery.Callback {
    private final ArrayList<EqAdjustPreset> modes = new ArrayList<>();
    private EqAdjustPreset currentMode;
    private EqAdjustPresenter presenter;
    private VisibilityListener visibleCallback;

    public EQSettingLineCard(Context context) {
        this(context, null);
    }

    public EQSettingLineCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The click listener and primary text are set here, so the line is tappable before
        // onCreate, when modes is still empty and the dialog would list nothing.
        setOnClickListener(this);
        setShowButton(false);
        setPrimacyTextView(context.getString(R.string.electrical_quadrupole_audio));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        presenter = new EqAdjustPresenter();
        presenter.setListener(this);
        // Clearing first keeps a second onCreate from duplicating the three presets.
        modes.clear();
        modes.addAll(presenter.buildModes(getResources()));
        // Queried right away; the answer arrives through onQueried.
        presenter.start();
    }

    @Override
    public void onDestroy() {
        presenter.release();
    }

    public void setVisibleCallback(VisibilityListener visibleCallback) {
        this.visibleCallback = visibleCallback;
    }

    @Override
    public void onClick(View view) {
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
            // Matches by level, not identity; a value not in modes yields null, and the choice is
            // then ignored.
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
            // Before any query or set result, no entry is checked.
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
        // A registered visibility callback takes over the decision; otherwise the line hides
        // itself when the device reports no EQ support.
        if (visibleCallback != null) {
            visibleCallback.onVisible(result.isSupport());
        } else {
            setVisibility(result.isSupport() ? VISIBLE : GONE);
        }
        // Stored under the same encoded serial-plus-suffix key as the other EQ card, so both write
        // one flag per device.
        SharedPreferenceUtils.put(DeviceIdEncoder
                .encode(DeviceInfoManager.getInstance().getDeviceSn() + "support_eq_setting"), result
                .isSupport());
        EqAdjustPreset mode = presenter.findMode(modes, result);
        // DEFAULT means no preset matched the reported mode, so the current mark is kept.
        if (mode != EqAdjustPreset.DEFAULT) {
            applyMode(mode);
        }
    }

    @Override
    public void onSet(boolean result, EqAdjustPreset setMode) {
        // Only a successful set updates the mark and text; a failure keeps the earlier preset
        // shown.
        if (result) {
            applyMode(setMode);
        }
    }

    private void applyMode(EqAdjustPreset mode) {
        if (mode == EqAdjustPreset.DEFAULT) {
            return;
        }
        // The previously current preset is switched off only when a different object becomes
        // current, before the new one is switched on.
        if (currentMode != null && currentMode != mode) {
            currentMode.setEnabled(false);
        }
        mode.setEnabled(true);
        currentMode = mode;
        setSecondaryText(currentMode.getName(), true);
    }

    /**
     * Public, as CardCallback declares it: the page passes configuration changes on to its cards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
