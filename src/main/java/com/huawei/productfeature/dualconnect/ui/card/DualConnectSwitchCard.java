/*
 * Hosts a titled switch row as a card whose state is owned by DualConnectSwitchPresenter. Taps on
 * the hot zone ask the presenter for the opposite of the shown state instead of flipping the
 * switch directly. The presenter answers through setSwitchChecked, which sets the switch and
 * forwards the state to a single listener set from outside. It may also call showConfirmDialog,
 * whose continue button runs the handler it supplies. onCreate must run before any tap, since it
 * creates and binds the presenter and loads the initial state; onDestroy unbinds it.
 */
package com.huawei.productfeature.dualconnect.ui.card;

import android.content.Context;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.widget.dialog.DialogBuilder.AlertDialogBuilder;
import com.huawei.commonutils.mvp.view.MvpViewBinder;
import com.huawei.commonutils.mvp.view.MvpViewBinderImpl;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dualconnect.contract.SwitchContract;
import com.huawei.productfeature.dualconnect.presenter.DualConnectSwitchPresenter;
import com.huawei.uikit.phone.hwswitch.widget.HwSwitch;

/**
 * Dual Connect Switch Card. Wraps the dual connect switch layout so it can be used as a card.
 */

public class DualConnectSwitchCard extends ConstraintLayout implements CardCallback, SwitchContract.View2 {
    private static final String TAG = "DualConnectSwitchCard";
    /**
     * The switch only displays state. Nothing here attaches a listener to it, and changes arrive
     * through setSwitchChecked.
     */
    private HwSwitch switchView;
    private DualConnectSwitchPresenter presenter;
    private MvpViewBinder<SwitchContract.View2> mvpView;
    /**
     * Held by the card rather than attached to switchView, so it fires only when setSwitchChecked
     * is called.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public DualConnectSwitchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root adds the layout's views as children of the card, so the
        // findViewById calls below search that layout.
        LayoutInflater.from(context).inflate(R.layout.harmony_layout_switch, this);
        TextView title = findViewById(R.id.tv_switch_item_title);
        title.setText(R.string.accessory_device_dual_connect);
        TextView desc = findViewById(R.id.tv_item_secondary_text);
        desc.setText(R.string.dualconnect_double_devices_connect_desc);
        switchView = findViewById(R.id.check_item_switch);
        // Clicks on the hot zone toggle the switch
        View tapView = findViewById(R.id.hot_zone_switch);

        tapView.setVisibility(VISIBLE);
        tapView.setOnClickListener(this::onSwitchClicked);
    }

    private void onSwitchClicked(View view) {
        // Throttled repeat taps are dropped. The switch is not toggled here: with the switch off,
        // a tap requests true, and the view changes only once the presenter calls
        // setSwitchChecked.
        if (!ClickThrottle.isFastClick()) {
            // Request a change to the switch state.
            presenter.handleSwitchChange(!switchView.isChecked(), false);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        presenter = new DualConnectSwitchPresenter();
        mvpView = new MvpViewBinderImpl<>(presenter, this);
        mvpView.bind();
        // Loading comes after bind, so the presenter has this view attached when it reports the
        // state.
        presenter.loadSwitchState();
    }

    @Override
    public void onDestroy() {
        // mvpView is null when onCreate never ran, and unbinding is skipped then.
        if (mvpView != null) {
            mvpView.unbind();
        }
    }

    @Override
    public void setSwitchChecked(boolean checked) {
        // Update switch view state itself.
        switchView.setChecked(checked);

        // Notify the listener of the new state.
        if (checkedChangeListener != null) {
            // Receives the switch view and the new state, as a CompoundButton listener would.
            checkedChangeListener.onCheckedChanged(switchView, checked);
        }
    }

    @Override
    public void setSwitchEnabled(boolean enabled) {
        // Bi Report enabled/disabled
        if (enabled) {
            // Only records a report event; the switch's enabled state is left unchanged.
            BiReporter.appendServiceDate("oper_key", "16301003");
        } else {
            BiReporter.appendServiceDate("oper_key", "16301004");
        }
    }

    @Override
    public void showConfirmDialog(String name, DialogInterface.OnClickListener continueHandler) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        // With setCancelable(false), the dialog can be left only through one of its two buttons.
        builder.setTitle(getResources().getString(R.string.dualconn_close_prompt))
                .setMessage(getResources().getString(R.string.dualconnect_close_dual_tips,
                        StringUtils.formatDisplayName(name)))
                .setCancelable(false)
                .addButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, id) -> {
                            // Cancel closes the dialog without calling continueHandler.
                            dialog.dismiss();
                        })

                .addButton(getResources().getString(R.string.accessory_audio_next_to),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            // The handler runs before the dismiss and gets the same dialog and
                            // button id.
                            continueHandler.onClick(dialog, which);
                            dialog.dismiss();
                        });
                builder.create().show();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // A later call replaces the previous listener, and passing null stops the forwarding.
        this.checkedChangeListener = listener;
    }

    @Override
    public void setCardInfo(CardInfo info) {
        // Not used on this card
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Not used on this card
    }

    @Override
    public void onResume() {
        // Not used on this card
    }

    @Override
    public void onPause() {
        // Not used on this card
    }

    /**
     * Public, as CardCallback declares it: the page passes configuration changes on to its cards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
