/*
 * Shows a connection card for one accessory: a state label, a reconnect action, a progress bar and
 * battery readouts, either one battery or three (left, right, box). bind must run first, because
 * it creates the ConnectCardPresenter that updateConnectState and release call. Outside code
 * drives the card through showConnecting, hideConnecting and updateConnectState. A connected state
 * triggers a battery request, and the presenter answers through setBatteryLevel. onLayout splits
 * the card width between the label, the action and the battery area. release reports the last
 * positive levels and closes the dialog and the presenter.
 */
package com.huawei.accessory.widget.connectcard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.accessory.R;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.profile.BluetoothConnector;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.BluetoothDialogUtils;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LocaleManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.PowerWidget;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwimageview.widget.HwImageView;
import com.huawei.accessory.widget.hwsubTabView.HwProgressBar;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.text.NumberFormat;

public class ConnectCardWidget extends LinearLayout implements ConnectCardView {
    /**
     * Inclusive upper bound for the icon at the same index in BATTERY_ICONS; the two arrays must
     * stay the same length.
     */
    private static final int[] BATTERY_LEVEL_THRESHOLDS = new int[]{5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
    private static final int[] BATTERY_ICONS = new int[]{R.drawable.hwic_device_battery_5, R.drawable.hwic_device_battery_10, R.drawable.hwic_device_battery_20,
            R.drawable.hwic_device_battery_30, R.drawable.hwic_device_battery_40, R.drawable.hwic_device_battery_50,
            R.drawable.hwic_device_battery_60, R.drawable.hwic_device_battery_70, R.drawable.hwic_device_battery_80,
            R.drawable.hwic_device_battery_90, R.drawable.hwic_device_battery_100};
    private ConnectCardPresenter presenter;
    private ConnectionLabel connectionState;
    private ConnectionLabel connectionSetting;
    private PowerWidget leftPower;
    private PowerWidget rightPower;
    private PowerWidget boxPower;
    private Context context;
    private DialogBuilder dialog;
    private LinearLayout threeBatteryLayout;
    private LinearLayout oneBatteryLayout;
    private HwImageView batteryIcon;
    private HwImageView chargeIcon;
    private HwTextView chargeValue;
    private HwTextView percentSign;
    private HwProgressBar progressBar;
    /**
     * Set in bind; it decides whether the one-battery layout or the three-battery layout is used.
     */
    private boolean isSingleBattery;
    /**
     * Set by showConnecting and cleared by hideConnecting; while it is set, a disconnected update
     * keeps the connecting text.
     */
    private boolean isConnecting = false;
    /**
     * Last positive level per slot, starting at 0. A value of 0 means no level has arrived yet,
     * and this controls the first-level report in setBatteryLevel and the reports in release.
     */
    private int leftBatteryLevel = 0;
    private int rightBatteryLevel = 0;
    private int boxBatteryLevel = 0;

    /**
     * Public constructor.
     *
     * @param context context.
     * @param attrs   attrs.
     */
    public ConnectCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as root attaches the layout's views to this widget, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.connect_card_layout, this);
        HwAdvancedCardView hwAdvancedCardView = findViewById(R.id.cardView);
        hwAdvancedCardView.setClickAnimationEnable(false);
        this.connectionState = findViewById(R.id.tvConnectionState);
        this.connectionSetting = findViewById(R.id.tvConnectionSetting);
        this.threeBatteryLayout = findViewById(R.id.ll_three_battery);
        this.leftPower = findViewById(R.id.tabLeft);
        this.rightPower = findViewById(R.id.tabRight);
        this.boxPower = findViewById(R.id.tabBox);
        this.oneBatteryLayout = findViewById(R.id.ll_one_battery);
        this.batteryIcon = findViewById(R.id.ivBattery);
        this.chargeIcon = findViewById(R.id.charge);
        this.chargeValue = findViewById(R.id.tvChargeValue);
        this.percentSign = findViewById(R.id.tvPercentSign);
        this.progressBar = findViewById(R.id.connect_progressBar);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The setLayoutParams calls below request another layout pass; if the bounds did not
        // change, that pass returns here.
        if (!changed) {
            return;
        }
        int width = getWidth();
        // Converts the card width to dp, adds 24 and asks DensityUtils2 for a size level. Levels
        // above 4 use the wide layout, which works in thirds of the width.
        int screenSizeLevel = DensityUtils2.getScreenSizeLevel(DensityUtils2.pxToDp(width) + 24);
        // A width of 0 means the battery area has not been measured yet, and the wide layout then
        // leaves it as it is.
        int w3 = this.threeBatteryLayout.getWidth();
        int w = this.oneBatteryLayout.getWidth();
        if (screenSizeLevel > 4) {
            layoutWide(width, w3, w);
        } else {
            layoutNarrow(width, w);
        }
    }

    private void layoutWide(int width, int w3, int w) {
        int width2 = width / 2;
        this.connectionState.setMaxWidth(width2);
        this.connectionSetting.setMaxWidth(width2);
        this.connectionSetting.setMinWidth(width / 3);
        // Centres the label in the first third. With a width of 900 px the third is 300, so a 200
        // px label gets a start margin of (300 - 200) / 2 = 50.
        if (width / 3 > this.connectionState.getWidth()) {
            updateMarginStart(this.connectionState, (width / 3 - this.connectionState.getWidth()) / 2);
        }
        // Centres the progress bar in a third through its end margin, without the width check used
        // for the label.
        updateMarginEnd(this.progressBar, (width / 3 - this.progressBar.getWidth()) / 2);
        // The three-battery area is capped at 208 dp and centred in a third only when the third is
        // wider than 208 dp.
        if (width / 3 > DensityUtils2.dpToPx(208.0f) && w3 != 0) {
            setWidth(this.threeBatteryLayout, DensityUtils2.dpToPx(208.0f));
            updateMarginEnd(this.threeBatteryLayout, (width / 3 - DensityUtils2.dpToPx(208.0f)) / 2);
        }
        if (width / 3 > w && w != 0) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the single battery keeps its natural
            // width and is centred by its margin.
            setWidth(this.oneBatteryLayout, -2);
            updateMarginEnd(this.oneBatteryLayout, (width / 3 - w) / 2);
        }
    }

    private void layoutNarrow(int width, int w) {
        // Undoes the minimum width and margins set by the wide layout, because a narrow pass can
        // follow a wide one after a resize.
        this.connectionSetting.setMinWidth(0);
        updateMarginStart(this.connectionState, 0);
        updateMarginEnd(this.progressBar, DensityUtils2.dpToPx(12.0f));
        updateMarginEnd(this.threeBatteryLayout, 0);
        updateMarginEnd(this.oneBatteryLayout, 0);
        int width2;
        // width2 is the room left beside the label, but never less than half the card. With a
        // width of 600 and a 400 px label, 200 < 300, so the label is capped at 300 and width2
        // becomes 300.
        if (width - this.connectionState.getWidth() < width / 2) {
            this.connectionState.setMaxWidth(width / 2);
            width2 = width / 2;
        } else {
            width2 = width - this.connectionState.getWidth();
        }
        this.connectionSetting.setMaxWidth(width2);
        // The single battery is narrowed to width2 only when its current width does not fit;
        // otherwise it wraps its content.
        if (width2 < w) {
            setWidth(this.oneBatteryLayout, width2);
        } else {
            setWidth(this.oneBatteryLayout, -2);
        }
        // The three-battery area gets the smaller of width2 and 208 dp.
        if (width2 < DensityUtils2.dpToPx(208.0f)) {
            setWidth(this.threeBatteryLayout, width2);
        } else {
            setWidth(this.threeBatteryLayout, DensityUtils2.dpToPx(208.0f));
        }
    }

    private void updateMarginStart(View view, int margin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Margins change only when the parent is a RelativeLayout; views in other parent types are
        // left as they are.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutParams;
            layoutParams2.setMarginStart(margin);
            view.setLayoutParams(layoutParams2);
        }
    }

    private void updateMarginEnd(View view, int margin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutParams;
            layoutParams2.setMarginEnd(margin);
            view.setLayoutParams(layoutParams2);
        }
    }

    private void setWidth(View view, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // When the view has no layout params, no width is set.
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * bind
     *
     * @param address address
     * @param single  single
     */
    public void bind(final String address, boolean single) {
        this.isSingleBattery = single;
        // Each call creates a new presenter for the address. updateConnectState(false) then starts
        // the card disconnected, with the action visible.
        this.presenter = new ConnectCardPresenter(this, address);
        updateConnectState(false);
        this.connectionSetting.setOnClickListener(view -> onReconnectClick(address, view));
    }

    private void onReconnectClick(String address, View view) {
        Resources resources = getResources();
        if (resources == null) {
            return;
        }
        // The tap acts only while the action shows the reconnect text, compared ignoring case; any
        // other text makes it do nothing.
        if (!resources.getString(R.string.accessory_main_reconnect)
                .equalsIgnoreCase(this.connectionSetting.getText().toString())) {
            return;
        }
        BluetoothAdapter adapter = BluetoothConnector.getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        // With Bluetooth off, the open-Bluetooth dialog is shown and kept in dialog so that
        // dismissDialog and release can close it.
        if (!adapter.isEnabled()) {
            this.dialog = BluetoothDialogUtils.showBluetoothOpenDialog(this.context);
            return;
        }
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        if (remoteDevice == null) {
            return;
        }
        // An unpaired device gets the rebond dialog instead of a connection attempt; that dialog
        // is not kept in dialog.
        if (!BluetoothConnector.isDevicePaired(address)) {
            BluetoothDialogUtils.showRebondDialog(this.context, remoteDevice.getName());
        } else {
            LogUtils.logInfo("ConnectCardWidget", "reconnect");
            BluetoothDeviceManager.getInstance().connectWithProfiles(address);
        }
    }

    /**
     * Set box power shape type.
     *
     * @param shapeType shapeType
     */
    public void setBoxPowerShapeType(int shapeType) {
        boxPower.setBoxShapeType(shapeType);
    }

    private void resetBatteryLevels() {
        // Only the three PowerWidgets are reset, to -1 and not charging. The single-battery views
        // keep their last icon and text while hidden.
        if (!this.isSingleBattery) {
            this.leftPower.setBatteryLevel(-1, false);
            this.rightPower.setBatteryLevel(-1, false);
            this.boxPower.setBatteryLevel(-1, false);
        }
    }

    /**
     * Show connection card in connecting mode.
     */
    public void showConnecting() {
        LogUtils.logDebug("ConnectCardWidget", "showProgessBar");
        this.isConnecting = true;
        this.connectionSetting.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.connectionState.setText(getResources().getString(R.string.accessory_connecting));
    }

    /**
     * Dismiss the connecting mode ui of connection card.
     */
    public void hideConnecting() {
        this.isConnecting = false;
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Update wear device to connect state.
     * @param connected boolean
     */

    public void updateConnectState(boolean connected) {
        LogUtils.logDebug("ConnectCardWidget", "onConnectState=" + connected);
        this.connectionState.setConnectState(connected);
        if (connected) {
            // presenter exists only after bind. The answer to this request arrives through
            // setBatteryLevel.
            this.presenter.requestBatteryPercent();
            if (this.isSingleBattery) {
                this.oneBatteryLayout.setVisibility(View.VISIBLE);
            } else {
                this.threeBatteryLayout.setVisibility(View.VISIBLE);
            }
            hideConnecting();
            this.connectionSetting.setVisibility(View.GONE);
            return;
        }
        this.connectionSetting.setVisibility(View.VISIBLE);
        resetBatteryLevels();
        // Resets the presenter's retry count so that the next connection starts a new retry
        // budget.
        this.presenter.onConnectStateChanged(false);
        if (this.isSingleBattery) {
            this.oneBatteryLayout.setVisibility(View.GONE);
        } else {
            this.threeBatteryLayout.setVisibility(View.GONE);
        }
        // While a connection attempt is in progress, the label is overwritten with the connecting
        // text after the setConnectState call above.
        if (this.isConnecting) {
            this.connectionState.setText(getResources().getString(R.string.accessory_connecting));
        }
    }

    @Override
    public void setBatteryLevel(int index, boolean charging, int level) {
        // Levels are clamped into 0..100, so -5 becomes 0 and 120 becomes 100.
        if (level < 0) {
            level = 0;
        }
        if (level > 100) {
            level = 100;
        }
        // In single-battery mode index 0 is the only slot, and indexes 1 and above are ignored.
        // Otherwise 0 is left, 1 is right, and any other index is the box.
        if (index == 0) {
            if (this.isSingleBattery) {
                updateSingleBattery(charging, level);
                // Service data is appended only for a slot's first positive level, because the
                // stored level is still 0 then and is never set back to 0.
                if (this.leftBatteryLevel == 0 && level > 0) {
                    BiReporter.appendServiceDate("01102004", String.valueOf(level));
                }
            } else {
                this.leftPower.setBatteryLevel(level, charging);
                if (this.leftBatteryLevel == 0 && level > 0) {
                    BiReporter.appendServiceDate("01102001", String.valueOf(level));
                }
            }
            // A zero level does not overwrite the stored one, so release reports the last positive
            // level.
            if (level > 0) {
                this.leftBatteryLevel = level;
            }
        } else if (index == 1) {
            if (!this.isSingleBattery) {
                this.rightPower.setBatteryLevel(level, charging);
                if (this.rightBatteryLevel == 0 && level > 0) {
                    BiReporter.appendServiceDate("01102002", String.valueOf(level));
                }
                if (level > 0) {
                    this.rightBatteryLevel = level;
                }
            }
        } else if (!this.isSingleBattery) {
            this.boxPower.setBatteryLevel(level, charging);
            if (this.boxBatteryLevel == 0 && level > 0) {
                BiReporter.appendServiceDate("01102003", String.valueOf(level));
            }
            if (level > 0) {
                this.boxBatteryLevel = level;
            }
        }
    }

    private void updateSingleBattery(boolean charging, int level) {
        int iconIndex = 0;
        // Picks the first threshold not below the level: 5 gives index 0, 6 gives index 1, and 95
        // gives index 10. Clamping in setBatteryLevel keeps the index within both arrays.
        while (iconIndex < BATTERY_LEVEL_THRESHOLDS.length && level > BATTERY_LEVEL_THRESHOLDS[iconIndex]) {
            iconIndex++;
        }
        // A zero level hides the icon but keeps its space; further down it shows "--" with no
        // percent sign.
        if (level == 0) {
            this.batteryIcon.setVisibility(View.INVISIBLE);
        } else {
            this.batteryIcon.setVisibility(View.VISIBLE);
            this.batteryIcon.setImageResource(BATTERY_ICONS[iconIndex]);
        }
        if (charging) {
            this.chargeIcon.setVisibility(View.VISIBLE);
        } else {
            this.chargeIcon.setVisibility(View.GONE);
        }
        if (level > 0) {
            // The level is formatted in the app's current locale; a result that differs from the
            // plain decimal string means the digits are localized.
            String format = NumberFormat.getInstance(LocaleManager.getInstance()
                .getCurrentLocale())
                .format(level);
            // Arabic percent sign when the number is formatted with localized digits
            char sign = '\u066a';
            if (TextUtils.equals(String.valueOf(level), format)) {
                sign = '%';
            }
            this.percentSign.setVisibility(View.VISIBLE);
            this.percentSign.setText(String.valueOf(sign));
            this.chargeValue.setText(format);
            return;
        }
        this.percentSign.setVisibility(View.GONE);
        this.chargeValue.setText("--");
    }

    public void dismissDialog() {
        // dialog is cleared only after a dialog that is showing has been dismissed; a dialog that
        // is no longer showing stays referenced.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public void checkBluetooth() {
        BluetoothAdapter adapter = BluetoothConnector.getAdapter();
        // Shows the open-Bluetooth dialog while the adapter is off. When it is on, or there is no
        // adapter, any dialog that is showing is closed.
        if (adapter != null && !adapter.isEnabled()) {
            this.dialog = BluetoothDialogUtils.showBluetoothOpenDialog(this.context);
        } else {
            dismissDialog();
        }
    }

    /**
     * release
     */
    public void release() {
        // Reports the last positive level of each slot in use; slots that never received a
        // positive level are skipped.
        if (this.isSingleBattery) {
            if (this.leftBatteryLevel > 0) {
                BiReporter.appendServiceDate("01202004", String.valueOf(this.leftBatteryLevel));
            }
        } else {
            if (this.rightBatteryLevel > 0) {
                BiReporter.appendServiceDate("01202002", String.valueOf(this.rightBatteryLevel));
            }
            if (this.leftBatteryLevel > 0) {
                BiReporter.appendServiceDate("01202001", String.valueOf(this.leftBatteryLevel));
            }
            if (this.boxBatteryLevel > 0) {
                BiReporter.appendServiceDate("01202003", String.valueOf(this.boxBatteryLevel));
            }
        }
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
        // Unregisters the presenter's notify listener; this needs bind to have run.
        this.presenter.release();
    }
}
