/*
 * Runs the detail screen for one paired Bluetooth audio accessory: connection and reconnect state,
 * battery and charging indicators, an ANC fragment, a grid of setting cards, firmware update
 * prompts and an NPS popup icon. onCreate opens the quality preferences and registers the A2DP
 * listener and a Bluetooth state receiver. initView builds the views and first cards. initData
 * reads the launch extras and wires RocMainPresenter, the dual-connect presenter and the EQ
 * bridge, whose callbacks then update the screen. Each init method stores a CardInfo in cardMap
 * and its key in a subTitleMap list, and refreshCards rebuilds the adapter's list from those keys
 * with section headings.
 */
package com.huawei.roc.activity;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.base.card.CardCallback;
import com.huawei.accessory.base.card.CardInfo;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.profile.ProfileManager;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ota.CommandState;
import com.huawei.accessory.ui.main.MoreMenuPopup;
import com.huawei.accessory.ui.newota.AudioOtaCheckActivity;
import com.huawei.accessory.ui.newota.AudioOtaUpdateActivity;
import com.huawei.accessory.ui.nps.NpsPopWindow;
import com.huawei.accessory.ui.nps.NpsUtils;
import com.huawei.accessory.ui.text.TextFormatter;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.AnimationHelper;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.ClickThrottle;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.PicassoUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.ConnectionLabel;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.mvp.view.MvpView;
import com.huawei.commonutils.mvp.view.MvpViewImpl;
import com.huawei.commonutils.widget.CarButtonWidget;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.productfeature.cardlayout.adapter.CardAdapter;
import com.huawei.productfeature.cardlayout.model.ActionCardInfo;
import com.huawei.productfeature.cardlayout.model.EqSettingInfo;
import com.huawei.productfeature.cardlayout.model.SoundQualityInfo;
import com.huawei.productfeature.cardlayout.model.SubtitleCardInfo;
import com.huawei.productfeature.dualconnect.PdlDeviceCard;
import com.huawei.productfeature.dualconnect.contract.ConnectStateContract;
import com.huawei.productfeature.dualconnect.presenter.DualConnAbilityPresenter;
import com.huawei.productfeature.dualconnect.ui.activity.DualConnectSettingActivity;
import com.huawei.productfeature.eqadjust.presenter.EqAdjustBridge;
import com.huawei.productfeature.eqadjust.callback.EqAbilityCallback;
import com.huawei.productfeature.qualitymode.SmartQualityActivity;
import com.huawei.roc.R;
import com.huawei.roc.ui.mine.RocTouchSettingActivity;
import com.huawei.roc.ui.setting.RocSettingsActivity;
import com.huawei.uikit.phone.hwimageview.widget.HwImageView;
import com.huawei.accessory.widget.hwsubTabView.HwProgressBar;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RocAccessoryDetailActivity extends BaseDeviceDetailActivity implements ConnectStateContract.View2,
        EqAbilityCallback.SwitchResultCallback, RocActivityView {
    private static final String TAG = "RocAccessoryDetailActivity";

    /**
     * Static, so it is shared by all instances of this screen. onCreate, initData and reconnect
     * each fetch the default adapter again before using it, and the adapter is null on hardware
     * without Bluetooth.
     */
    private static BluetoothAdapter bluetoothAdapter;

    /**
     * Exclusive upper bounds, one per icon in BATTERY_ICONS. updateBatteryLevel picks the first
     * index whose bound is above the level, so the two arrays must stay the same length and in the
     * same order.
     */
    private static final int[] BATTERY_LEVELS = {5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 101};

    /**
     * Matched to BATTERY_LEVELS by index. A level of 95 passes the bound 90 and stops at 101,
     * which is index 10, the last icon here. A level of 5 passes the bound 5 and stops at index 1.
     */
    private static final int[] BATTERY_ICONS = {
            R.drawable.hwic_device_battery_5,
            R.drawable.hwic_device_battery_10,
            R.drawable.hwic_device_battery_20,
            R.drawable.hwic_device_battery_30,
            R.drawable.hwic_device_battery_40,
            R.drawable.hwic_device_battery_50,
            R.drawable.hwic_device_battery_60,
            R.drawable.hwic_device_battery_70,
            R.drawable.hwic_device_battery_80,
            R.drawable.hwic_device_battery_90,
            R.drawable.hwic_device_battery_100
    };

    private static final int[] ITEM_ORDER = {3, 2, 1};

    /**
     * Binds the dual-connect presenter to this activity as its View2. It is attached in initData
     * and detached in onDestroy.
     */
    private MvpView<ConnectStateContract.View2> mvpView;

    private DualConnAbilityPresenter dualConnectModel;

    /**
     * Both the dialog and the builder that made it are kept. onConfigurationChanged cancels a
     * showing dialog and rebuilds it from the same builder.
     */
    private DialogBuilder deleteDialog;

    private DialogBuilder.AlertDialogBuilder deleteDialogBuilder;

    /**
     * Read from the launch intent. When it is empty, back navigation only finishes. Otherwise
     * goBack uses its value to choose the activity to return to.
     */
    private String region;

    private String deviceId;

    private String subProdId;

    private boolean registered;

    private ImageView logoView;

    /**
     * Package name from DeviceInfoManager. It is used to build explicit components for the help
     * page and the device-setting page, so both depend on initData having run.
     */
    private String smartHomePackage;

    private ConnectionLabel connectionLabel;

    private HwTextView batteryPercentageView;

    /**
     * Set in initData only when deviceAddress is a well-formed MAC. While it is null,
     * isQualityModeSupported answers from the cached preference.
     */
    private BluetoothDevice remoteDevice;

    private HwImageView chargeIcon;

    /**
     * Charging flags written by updateBoxBattery and updateLeftBattery. updateChargingIcon shows
     * the charge icon when either one is true.
     */
    private boolean boxCharging;

    private boolean earbudCharging;

    private DialogBuilder bluetoothDialog;

    private StateReceiver bluetoothStateReceiver;

    private String systemVersion;

    /**
     * Set and cleared by a2dpListener. While it is null, isQualityModeSupported cannot query
     * codecs and returns the cached result instead.
     */
    private BluetoothA2dp a2dp;

    /**
     * Private preferences file that caches whether the last completed codec check found
     * quality-mode support. This lets the sound-quality card be decided before the A2DP profile
     * connects.
     */
    private SharedPreferences qualityPrefs;

    private NpsPopWindow npsView;

    private ImageView thirdIcon;

    private ViewStub thirdIconStub;

    private SharedPreferences.Editor qualityPrefsEditor;

    private RecyclerView settingsRecycler;

    /**
     * Becomes true once a live codec query has finished, whatever its result. This stops
     * a2dpListener from redoing the card setup on later profile connections.
     */
    private boolean qualityChecked;

    private EqAdjustBridge eqAdjustPresenter;

    private GridLayoutManager gridLayoutManager;

    /**
     * Non-null only when the screen was opened by a click that carried source bounds. In that case
     * finish plays the exit animation instead of closing at once.
     */
    private AnimationHelper animationHelper;

    private LinearLayout rootLayout;

    private FrameLayout clickCardFrame;

    private ImageView clickCardContainer;

    private ViewStub navigationIconStub;

    private ImageView navigationIcon;

    private TextView titleView;

    private ViewStub menuIconStub;

    private ImageView menuIcon;

    private HwTextView batteryPercentText;

    private HwImageView batteryIcon;

    private RocMainPresenter presenter;

    private MoreMenuPopup moreMenu;

    private AncFragment ancFragment;

    private HwImageView batteryImage;

    private ConnectionLabel connectionSettingLabel;

    private HwProgressBar progressBar;

    private String productId;

    private Intent intent;

    /**
     * Passed unchanged from the launch intent to the device-setting page.
     */
    private Serializable otherDevice;

    /**
     * Preference key inside QUALITY_PREFS_NAME. isQualityModeSupported both writes it and falls
     * back on it.
     */
    private final String SUPPORT_QUALITY_KEY = "isSupportQuality";

    private final String QUALITY_PREFS_NAME = "qualitysp";

    private final boolean CAN_RECONNECT = true;

    private final boolean SHOW_NPS = false;

    /**
     * Request code for the dual-connect page. onActivityResult has no branch for it, so its
     * results reach the logging fallback.
     */
    private final int REQUEST_DUAL_CONNECT = 31;

    /**
     * Set by setShowIndex(1). From then on, onConnectState enables or disables the more-menu items
     * to follow the connection.
     */
    private boolean moreMenuShown = false;

    /**
     * Starts with a default. The intent extra overwrites it, even with null, and a rename returned
     * under request 20 updates it again.
     */
    private String deviceName = "Roc";

    private String newDeviceName = "";

    /**
     * True between showConnecting and hideConnecting. When it is true, onConnectState(false) keeps
     * the connecting text and does not show the reconnect label.
     */
    private boolean connecting = false;

    private boolean otaCheckStarted = false;

    /**
     * Reset to true in onCreate and cleared when a2dpListener receives the profile. initData
     * starts the enter animation only while it is still true.
     */
    private boolean a2dpPending = true;

    /**
     * Written by onOtaVersionChecked. checkFirmwareUpdate reads it to decide whether to forward
     * version details.
     */
    private boolean hasNewVersion = false;

    /**
     * Card models keyed by fixed strings such as touch_setting or firmware_update. Each model is
     * created once and then reused, so later init calls only refresh its expanded state.
     */
    private final HashMap<String, CardInfo> cardMap = new HashMap<>();

    /**
     * Two lists of card keys in display order, stored under sub_title_more_settings and
     * sub_title_about_headset. The position where a key is inserted into these lists decides where
     * its card appears on screen.
     */
    private final HashMap<String, ArrayList<String>> subTitleMap = new HashMap<>();

    /**
     * cardAdapter is built on this same list instance. refreshCards therefore clears and refills
     * it in place and then notifies the adapter, and the list must never be reassigned.
     */
    private final ArrayList<CardInfo> cardList = new ArrayList<>();

    private final CardAdapter cardAdapter = new CardAdapter(cardList);

    /**
     * Last EQ switch result delivered to onResult. While it is true, onConnectState does not start
     * eqAdjustPresenter again.
     */
    private boolean cardsVisible = false;

    /**
     * Used to post card notifications to the main looper so they run after the current main-thread
     * work.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tracks whether the grid has two spans. addMoreSettingsCards uses the staggered heading
     * placement only in two-column mode.
     */
    private boolean twoColumnMode = true;

    // 静默升级的标志
    private boolean silentUpdate = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so callbacks are expected only while
     * this activity is alive.
     */
    private ProfileManager.A2dpProfileListener a2dpListener = new ProfileManager.A2dpProfileListener() {
        @Override
        public void onA2dpServiceConnected(BluetoothA2dp profile) {
            a2dpPending = false;
            a2dp = profile;
            LogUtils.logDebug(TAG, "bluetootha2dp has init");
            // The support check runs again here because a2dp is now set. An earlier check from
            // initCards may have relied only on the cached preference; once qualityChecked is true
            // this block is skipped.
            if (!qualityChecked && isQualityModeSupported()) {
                initSoundQuality();
                refreshCards();
            }
        }

        @Override
        public void onA2dpServiceDisconnected() {
            a2dp = null;
        }
    };

    /**
     * -1 until a positive level arrives. onDestroy reports it only when it is above zero.
     */
    private int batteryLevel = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so that initData starts the enter animation unless a2dpListener has already
        // received the A2DP profile.
        a2dpPending = true;
        // The preferences and editor are opened before super.onCreate, so any
        // isQualityModeSupported call it leads to finds them. While either is null that method
        // returns false.
        qualityPrefs = getSharedPreferences(QUALITY_PREFS_NAME, MODE_PRIVATE);
        qualityPrefsEditor = qualityPrefs.edit();

        super.onCreate(savedInstanceState);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ProfileManager.getInstance().registerA2dpListener(a2dpListener, true);

        // 蓝牙开关
        bluetoothStateReceiver = new StateReceiver();
        // Listens for Bluetooth adapter state changes only. The receiver is unregistered in
        // onDestroy.
        final IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, bluetoothFilter);

        // Page state 1 is set for the screen's lifetime. onDestroy sets it back to 0.
        DeviceStateManager.getInstance().setPageState(1);
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);

        final int statusBarColor = ContextCompat.getColor(RocAccessoryDetailActivity.this,
                com.huawei.accessory.R.color.accessory_main_bg);
        setStatusBarColor(statusBarColor);

        DeviceInfoManager.getInstance().setPriority(2);

    }

    /**
     * Ensures the container holds a freshly created AncFragment. An instance already found there,
     * such as one restored by the fragment manager, is removed and replaced rather than reused, so
     * the later initANCFragment call in initData reaches the new one.
     */
    private void replaceAncFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        ancFragment = (AncFragment) fragmentManager.findFragmentById(R.id.fragment_container);

        if (ancFragment == null) {
            ancFragment = AncFragment.newInstance("ZA06");
            fragmentManager.beginTransaction().add(R.id.fragment_container, ancFragment).commit();
        } else {
            fragmentManager.beginTransaction().remove(ancFragment).commit();
            ancFragment = AncFragment.newInstance("ZA06");
            fragmentManager.beginTransaction().add(R.id.fragment_container, ancFragment).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.roc_activity_main_wear_new;
    }

    @Override
    protected void initView() {
        // The popups are created before any listener is attached. initListener, setShowIndex and
        // onNpsStateChanged all use them without null checks.
        moreMenu = new MoreMenuPopup(this);
        npsView = new NpsPopWindow(this);
        batteryImage = findViewById(R.id.battery);
        connectionLabel = findViewById(R.id.tvConnectionState);
        progressBar = findViewById(R.id.connect_progressBar);
        logoView = findViewById(R.id.iv_walrus_log);
        batteryPercentageView = findViewById(R.id.battery_percentage);
        connectionSettingLabel = findViewById(R.id.tvConnectionSetting);
        progressBar = findViewById(R.id.connect_progressBar);
        chargeIcon = findViewById(R.id.charge);
        rootLayout = findViewById(R.id.root_content_layout);
        clickCardFrame = findViewById(R.id.click_card_frameLayout);
        clickCardContainer = findViewById(R.id.click_card_container);
        settingsRecycler = findViewById(R.id.recycler_more_settings);

        settingsRecycler.setAdapter(cardAdapter);

        // 设置固定一列，两列展示
        gridLayoutManager = new GridLayoutManager(this, 2);
        // The adapter's span lookup must be applied to each new GridLayoutManager.
        // adjustQuickSettingLayout repeats this step whenever it swaps the manager.
        cardAdapter.applySpanLookup(gridLayoutManager);
        settingsRecycler.setLayoutManager(gridLayoutManager);
        // 设置间距
        settingsRecycler.addItemDecoration(new ItemSpacingDecoration(DensityUtils2.dpToPx(12.0F)));

        // Cards are built after the adapter and grid are attached. refreshCards at the end of
        // initCards notifies this adapter.
        initCards();

        navigationIconStub = findViewById(R.id.hwappbarpattern_navigation_icon_container);
        // A ViewStub can be inflated only once. These app-bar icons are inflated here, and later
        // code uses the returned views rather than the stubs.
        View navigationIconView = navigationIconStub.inflate();
        navigationIcon = navigationIconView.findViewById(R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);

        titleView = findViewById(R.id.hwappbarpattern_title);
        Resources titleResource = this.getResources();
        int titleColor = titleResource.getColor(R.color.emui_appbar_title);
        titleView.setTextColor(titleColor);

        menuIconStub = findViewById(R.id.hwappbarpattern_menu_icon_container);
        View menuIconView = menuIconStub.inflate();
        menuIcon = menuIconView.findViewById(R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_public_more);
        menuIcon.setVisibility(View.VISIBLE);

        batteryPercentText = findViewById(R.id.text_percentage);
        batteryIcon = findViewById(R.id.ivBattery);

        // The device card is registered as a card callback, so dispatchConnectState reaches it
        // when the connection changes.
        PdlDeviceCard deviceCard = findViewById(R.id.device_center_card);
        // 设置CARD回调
        registerCardCallback(deviceCard);
        replaceAncFragment();

        // Posted so it runs after the first layout pass. Before that pass, rootLayout.getWidth()
        // returns 0 and the grid would be sized from a zero width.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustQuickSettingLayout();
            }
        });

        // Looked up inside main_appbar because the same stub id may exist elsewhere in the layout.
        // onNpsStateChanged and its click listener use the inflated icon.
        thirdIconStub = findViewById(R.id.main_appbar).findViewById(R.id.hwappbarpattern_third_icon_container);
        View thirdIconView = thirdIconStub.inflate();
        thirdIcon = thirdIconView.findViewById(R.id.hwappbarpattern_third_icon);

    }

    // 调整QUICK SETTING小卡片展示形式
    private void adjustQuickSettingLayout() {
        // Converts the root width to dp and asks DensityUtils2 for a size level. Above 4 the grid
        // gets three spans, otherwise two. A new manager replaces the old one, and twoColumnMode
        // is updated before refreshCards, so the heading placement matches the new span count.
        int screenWidth = DensityUtils2.pxToDp(rootLayout.getWidth());
        int columnCount = DensityUtils2.getScreenSizeLevel(screenWidth);
        LogUtils.logDebug("adjustQuickSettingLayout", "columns = " + columnCount
                + ",Width = " + DensityUtils2.pxToDp(rootLayout.getWidth()));

        if (columnCount > 4) {
            twoColumnMode = false;
            gridLayoutManager = new GridLayoutManager(this, 3);
        } else {
            twoColumnMode = true;
            gridLayoutManager = new GridLayoutManager(this, 2);
        }
        cardAdapter.applySpanLookup(gridLayoutManager);
        settingsRecycler.setLayoutManager(gridLayoutManager);
        refreshCards();
    }

    /**
     * Order matters. initTouchSetting runs first so touch_setting sits at index 0 of the
     * more-settings list, and initSoundQuality inserts at index 1 or 2, which needs entries before
     * it. The find-headset and settings cards are appended after; help and firmware update go to
     * the about list.
     */
    private void initCards() {
        initTouchSetting();
        initSoundQuality();
        initFindPhone();
        initSetting();
        initHelp();
        initFirmwareUpdate();

        refreshCards();
    }

    /**
     * Rebuilds cardList from the two key lists: the more-settings cards with their heading, then
     * the about heading and cards. Every entry, headings included, gets its expanded state from
     * connected before the adapter redraws.
     */
    private void refreshCards() {
        LogUtils.logDebug(TAG, "refreshCards");
        cardList.clear();
        addMoreSettingsCards();
        addAboutHeadsetCards();

        for (CardInfo cardInfo : cardList) {
            cardInfo.setExpanded(connected);
        }

        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Appends each more-settings card in key order, skipping keys that have no model, and then
     * inserts the heading. With keys touch, eq, sound, find and setting in two-column mode, the
     * odd count puts the heading after the touch card: touch, heading, eq, sound, find, setting.
     * With four keys, or in three-column mode, the heading goes before the touch card.
     */
    private void addMoreSettingsCards() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_more_settings");

        final int size = moreSettingsCards.size();
        // An empty key list adds neither cards nor a heading.
        if (size == 0) {
            return;
        }
        for (String cardKey : moreSettingsCards) {
            final CardInfo cardInfo = cardMap.get(cardKey);
            if (cardInfo != null) {
                cardList.add(cardInfo);
            }
        }
        // 开始添加子标题
        final SubtitleCardInfo moreSettingsTitle = new SubtitleCardInfo();
        moreSettingsTitle.setText(R.string.more_settings);

        final CardInfo touchSetting = cardMap.get("touch_setting");
        // Without a touch card in the list or the map, the heading goes just before the card of
        // the first key.
        if (!moreSettingsCards.contains("touch_setting") || (cardMap.get("touch_setting") == null)) {
            final CardInfo firstSubCard = cardMap.get(moreSettingsCards.get(0));
            final int pos = cardList.indexOf(firstSubCard);
            cardList.add(pos, moreSettingsTitle);

            return;
        }

        if (touchSetting instanceof ActionCardInfo) {
            final ActionCardInfo actionCardInfo = (ActionCardInfo) touchSetting;
            final int touchPos = cardList.indexOf(touchSetting);

            // 单排区交错显示
            if (((size & 1) == 1) && twoColumnMode) {
                // setConnected on the touch card records which layout was chosen: true for the
                // staggered placement with the heading after it, false for the heading before it.
                actionCardInfo.setConnected(true);
                // When the touch card is the last entry there is no following position, and the
                // heading is left out.
                if (touchPos + 1 < cardList.size()) {
                    cardList.add(touchPos + 1, moreSettingsTitle);
                }
            } else {
                actionCardInfo.setConnected(false);
                cardList.add(touchPos, moreSettingsTitle);
            }
        }
    }

    /**
     * Unlike the more-settings section, the heading is appended first and the cards follow in key
     * order.
     */
    private void addAboutHeadsetCards() {
        final ArrayList<String> aboutHeadsetCards = getSubTitleList("sub_title_about_headset");
        if (aboutHeadsetCards.size() == 0) {
            return;
        }

        final SubtitleCardInfo aboutHeadsetTitle = new SubtitleCardInfo();
        aboutHeadsetTitle.setText(R.string.about);

        cardList.add(aboutHeadsetTitle);
        for (String cardKey : aboutHeadsetCards) {
            final CardInfo cardInfo = cardMap.get(cardKey);
            if (cardInfo != null) {
                cardList.add(cardInfo);
            }
        }
    }

    /**
     * Every card init method follows this pattern. If the key is already listed and its model
     * exists, only the expanded state is refreshed. Otherwise a new model goes into cardMap and
     * the key is appended, and the contains check prevents a duplicate key.
     */
    private void initTouchSetting() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_more_settings");
        final CardInfo card = cardMap.get("touch_setting");
        if (moreSettingsCards.contains("touch_setting") && (card != null)) {
            card.setExpanded(connected);
            LogUtils.logDebug(TAG, "initTouchSetting->update " + connected);
            return;
        }

        LogUtils.logDebug(TAG, "initTouchSetting->new");
        final ActionCardInfo actionCardInfo = new ActionCardInfo();
        actionCardInfo.setExpanded(connected);
        actionCardInfo.setIconRes(R.mipmap.ic_shortcuts);
        actionCardInfo.setTitle(getString(R.string.accessory_touch_setting));
        actionCardInfo.setOnClickListener(view -> openTouchSettings(view));

        cardMap.put("touch_setting", actionCardInfo);
        if (!moreSettingsCards.contains("touch_setting")) {
            moreSettingsCards.add("touch_setting");
        }
    }

    /**
     * Passes the MAC and product id to the touch settings page. SINGLE_TOP with NEW_TASK avoids
     * stacking a second copy when that page is already on top.
     */
    private void openTouchSettings(View view) {
        BiReporter.appendServiceDate("oper_key", "01306001");
        final Intent getTouchIntent = new Intent(getBaseContext(), RocTouchSettingActivity.class);
        getTouchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getTouchIntent.putExtra("mac", deviceAddress);
        getTouchIntent.putExtra("productId", productId);
        startActivity(getTouchIntent);
    }

    /**
     * Returns the live list stored in subTitleMap, creating and storing an empty one on first use.
     * Callers that add keys therefore change the map's content directly.
     */
    private ArrayList<String> getSubTitleList(String key) {
        ArrayList<String> subTitleList = subTitleMap.get(key);

        if (subTitleList == null) {
            subTitleList = new ArrayList<>();
            subTitleMap.put(key, subTitleList);
        }
        return subTitleList;
    }

    /**
     * Adds the card only when isQualityModeSupported reports support, which may be the cached
     * value before A2DP is ready. a2dpListener calls this method again once the profile connects.
     */
    private void initSoundQuality() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_more_settings");
        final CardInfo card = cardMap.get("sound_quality");
        if (moreSettingsCards.contains("sound_quality") && (card != null)) {
            card.setExpanded(connected);
            LogUtils.logDebug(TAG, "initSoundQuality->update " + connected);
            return;
        }

        LogUtils.logDebug(TAG, "initSoundQuality->new");

        if (isQualityModeSupported()) {
            final SoundQualityInfo soundQualityInfo = new SoundQualityInfo();
            soundQualityInfo.setExpanded(connected);
            soundQualityInfo.setIconRes(R.mipmap.ic_hd_audio);
            soundQualityInfo.setTitle(getString(R.string.roc_smart_quality_title));
            soundQualityInfo.setOnClickListener(view -> openSmartQuality(view));

            cardMap.put("sound_quality", soundQualityInfo);
            if (!moreSettingsCards.contains("sound_quality")) {
                // The key goes right after eq_setting when that key exists (index 2), otherwise
                // right after touch_setting (index 1). For example, keys touch, eq, find become
                // touch, eq, sound, find.
                if (moreSettingsCards.contains("eq_setting")) {
                    moreSettingsCards.add(2, "sound_quality");
                } else {
                    moreSettingsCards.add(1, "sound_quality");
                }
            }
        }
    }

    /**
     * Only the MAC is passed. The smart quality page gets no product id, unlike the touch and OTA
     * pages.
     */
    private void openSmartQuality(View view) {
        BiReporter.appendServiceDate("oper_key", "01322001");
        final Intent getSmartIntent = new Intent(this, SmartQualityActivity.class);
        getSmartIntent.putExtra("mac", deviceAddress);
        startActivity(getSmartIntent);
    }

    /**
     * The card appears only when isFindMyPhoneSupported passes its version check and its
     * resolvable-activity check. Like the help card, it is also marked with setExpanded2(true).
     */
    private void initFindPhone() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_more_settings");
        final CardInfo card = cardMap.get("find_headset");
        if (moreSettingsCards.contains("find_headset") && (card != null)) {
            card.setExpanded(connected);
            LogUtils.logDebug(TAG, "initFindPhone->update " + connected);
            return;
        }

        LogUtils.logDebug(TAG, "initFindPhone->new");

        if (isFindMyPhoneSupported()) {
            final ActionCardInfo actionCardInfo = new ActionCardInfo();
            actionCardInfo.setExpanded(connected);
            actionCardInfo.setExpanded2(true);
            actionCardInfo.setIconRes(R.mipmap.ic_search);
            actionCardInfo.setTitle(getString(R.string.roc_findmyheadphone));
            actionCardInfo.setOnClickListener(view -> openFindPhone(view));

            cardMap.put("find_headset", actionCardInfo);
            if (!moreSettingsCards.contains("find_headset")) {
                moreSettingsCards.add("find_headset");
            }
        }
    }

    /**
     * Builds an intent that names only the target package. The card that calls this exists only
     * after isFindMyPhoneSupported resolved a MAIN activity in that package.
     */
    private void openFindPhone(View view) {
        BiReporter.appendServiceDate("oper_key", "01313001");
        final Intent findMyPhoneIntent = new Intent();
        findMyPhoneIntent.setPackage("com.huawei.android.findmyphone");
        findMyPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(findMyPhoneIntent);
    }

    private void initSetting() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_more_settings");
        final CardInfo card = cardMap.get("setting");
        if (moreSettingsCards.contains("setting") && (card != null)) {
            card.setExpanded(connected);
            LogUtils.logDebug(TAG, "initSetting->update " + connected);
            return;
        }

        LogUtils.logDebug(TAG, "initSetting->new");

        final ActionCardInfo actionCardInfo = new ActionCardInfo();
        actionCardInfo.setExpanded(connected);
        actionCardInfo.setIconRes(R.mipmap.ic_settings);
        actionCardInfo.setTitle(getString(R.string.accessory_setting));
        actionCardInfo.setOnClickListener(view -> openSettings(view));

        cardMap.put("setting", actionCardInfo);
        if (!moreSettingsCards.contains("setting")) {
            moreSettingsCards.add("setting");
        }

    }

    /**
     * Opens the settings page with the MAC. The BiReporter event is recorded after startActivity
     * returns.
     */
    private void openSettings(View view) {
        final Intent faqIntent = new Intent(getBaseContext(), RocSettingsActivity.class);
        faqIntent.putExtra("mac", deviceAddress);
        faqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(faqIntent);
        // BI上报事件
        BiReporter.appendServiceDate("oper_key", "01320001");
    }

    /**
     * Stored in the about-headset list, not the more-settings list, whatever the local variable's
     * name suggests.
     */
    private void initHelp() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_about_headset");
        final CardInfo card = cardMap.get("help");
        if (moreSettingsCards.contains("help") && (card != null)) {
            card.setExpanded(connected);
            LogUtils.logDebug(TAG, "initHelp->update " + connected);
            return;
        }

        LogUtils.logDebug(TAG, "initHelp->new");

        final ActionCardInfo actionCardInfo = new ActionCardInfo();
        actionCardInfo.setExpanded(connected);
        actionCardInfo.setExpanded2(true);
        actionCardInfo.setIconRes(R.drawable.icon_help);
        actionCardInfo.setTitle(getString(R.string.accessory_meun_help));
        actionCardInfo.setOnClickListener(view -> openHelp(view));

        cardMap.put("help", actionCardInfo);
        if (!moreSettingsCards.contains("help")) {
            moreSettingsCards.add("help");
        }
    }

    /**
     * Opens an FAQ activity inside smartHomePackage, passing the product id, the device name as
     * title and an offering code derived from the product id. An ActivityNotFoundException, for
     * example when that package lacks the activity, is logged and the screen stays as it was.
     */
    private void openHelp(View view) {
        BiReporter.appendServiceDate("oper_key", "01310001");
        final Intent windowIntent = new Intent();
        windowIntent.setComponent(new ComponentName(smartHomePackage,
                "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
        try {
            windowIntent.putExtra("prodId",
                    productId);
            windowIntent.putExtra("faqFlag", 2);
            windowIntent.putExtra("faqTitle", deviceName);
            windowIntent.putExtra("offeringCode",
                    TypeUtils.getOfferingCode(productId));
            windowIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(windowIntent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug(TAG, "help activity error");
        }
    }

    /**
     * Placed after help in the about list. updateFirmwareCard later sets the update badge on this
     * same model.
     */
    private void initFirmwareUpdate() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_about_headset");
        final CardInfo card = cardMap.get("firmware_update");
        if (moreSettingsCards.contains("firmware_update") && (card != null)) {
            card.setExpanded(connected);
            LogUtils.logDebug(TAG, "initFirmwareUpdate->update " + connected);
            return;
        }

        LogUtils.logDebug(TAG, "initFirmwareUpdate->new");
        final ActionCardInfo actionCardInfo = new ActionCardInfo();
        actionCardInfo.setExpanded(connected);
        actionCardInfo.setIconRes(R.mipmap.ic_update);
        actionCardInfo.setTitle(getString(R.string.accessory_check_upgrade));
        actionCardInfo.setOnClickListener(view -> checkFirmwareUpdate(view));

        cardMap.put("firmware_update", actionCardInfo);

        if (!moreSettingsCards.contains("firmware_update")) {
            moreSettingsCards.add("firmware_update");
        }
    }

    /**
     * Opens the OTA check page with the MAC and product id. When a newer version is known, the
     * version id, version and size from DeviceInfoManager's OTA info, together with the current
     * silentUpdate choice, go along as extras.
     */
    private void checkFirmwareUpdate(View view) {
        otaCheckStarted = true;
        final Intent otaCheckIntent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
        otaCheckIntent.putExtra("mac", deviceAddress);
        otaCheckIntent.putExtra("productId", productId);
        otaCheckIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Version details are attached only after onOtaVersionChecked reports a newer version.
        if (hasNewVersion) {
            otaCheckIntent.putExtra("ersionId", DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
            otaCheckIntent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
            otaCheckIntent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
            otaCheckIntent.putExtra("isHaveNewVersion", hasNewVersion);
            otaCheckIntent.putExtra("isCurrent", false);
            otaCheckIntent.putExtra("isSilentUpdateOpen", silentUpdate);
        }
        startActivity(otaCheckIntent);

        // BI上报事件
        BiReporter.appendServiceDate("oper_key", "01311001");
    }

    /**
     * Called only from onResult when the EQ switch reports on. The key is inserted at index 1,
     * directly after touch_setting, which pushes an earlier sound-quality key to index 2. This
     * card gets no click listener here.
     */
    private void initEqSetting() {
        final ArrayList<String> moreSettingsCards = getSubTitleList("sub_title_more_settings");
        final CardInfo card = cardMap.get("eq_setting");
        if (moreSettingsCards.contains("eq_setting") && (card != null)) {
            card.setExpanded(connected);
            LogUtils.logDebug(TAG, "initEqSetting->update " + connected);
            return;
        }

        LogUtils.logDebug(TAG, "initEqSetting->new");

        final EqSettingInfo eqSettingInfo = new EqSettingInfo();
        eqSettingInfo.setExpanded(connected);
        eqSettingInfo.setIconRes(R.mipmap.ic_eq);
        eqSettingInfo.setTitle(getString(R.string.electrical_quadrupole_audio));

        cardMap.put("eq_setting", eqSettingInfo);

        if (!moreSettingsCards.contains("eq_setting")) {
            moreSettingsCards.add(1, "eq_setting");
        }
    }

    @Override
    protected void initData() {
        // When the host has provided no app context, DeviceInfoManager is initialised with this
        // activity so later calls on it have a context.
        if (DeviceInfoManager.getInstance().getAppContext() == null) {
            LogUtils.logDebug(TAG, "SmartHome Context is null,Walrus Start self init");
            DeviceInfoManager.getInstance().initialize(this);
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        intent = this.getIntent();
        // Extras are read only when some are present. Without them deviceAddress, productId and
        // the other fields keep their previous values, and deviceName keeps its default.
        if (intent.getExtras() != null) {
            deviceAddress = intent.getStringExtra("mac");
            productId = intent.getStringExtra("productId");
            deviceId = intent.getStringExtra("deviceId");
            region = intent.getStringExtra("region");
            subProdId = intent.getStringExtra("subProdId");
            LogUtils.logDebug(TAG, "productId = " + productId);
            LogUtils.logDebug(TAG, "region = " + region);
            // A missing deviceName extra sets the field to null. The isEmpty check below then
            // leaves the title unchanged.
            deviceName = intent.getStringExtra("deviceName");
            otherDevice = intent.getSerializableExtra("otherDevice");

            registered = intent.getBooleanExtra("registered", false);
            LogUtils.logDebug(TAG, "isRegistered  ===  " + registered);

            // The TEST extra defaults to true, so registration with RemoteServiceManager happens
            // only when the caller passes false explicitly.
            Boolean isTest = intent.getBooleanExtra("TEST", true);
            if (!isTest) {
                RemoteServiceManager.getInstance().register(this);
            }

            // The enter animation runs only for launches from a card, and only while the A2DP
            // profile has not yet reported.
            if (isLaunchedFromCard(intent)) {
                if (a2dpPending) {
                    startEnterAnimation(intent);
                }
            }
        }

        if (!TextUtils.isEmpty(deviceName)) {
            titleView.setText(deviceName);
        }

        // 设置logo图片颜色
        setDeviceColor(subProdId);

        // The MVP view binds the dual-connect presenter to this activity. onConnectState later
        // calls queryAbility on it.
        dualConnectModel = new DualConnAbilityPresenter();
        mvpView = new MvpViewImpl<>(dualConnectModel, this);
        mvpView.attach();

        // The presenter receives the address, product, registration flag and device id before
        // bindDeviceModel hands its device model on.
        presenter = new RocMainPresenter(this);
        presenter.setDeviceAddress(deviceAddress);
        presenter.setProductId(productId);
        presenter.setRegistered(registered);
        presenter.setDeviceId(deviceId);

        bindDeviceModel(presenter.getDeviceModel());

        presenter.setCheckEnabled(false);

        eqAdjustPresenter = new EqAdjustBridge();
        eqAdjustPresenter.setListener(this);

        // initView's replaceAncFragment normally creates the fragment first. The fragment then
        // needs the MAC before it can follow connection changes.
        if (ancFragment != null) {
            ancFragment.initANCFragment(this, deviceAddress);
        }

        smartHomePackage = DeviceInfoManager.getInstance().getAppPackageName();

        // A device UUID is generated only when the presenter has a non-empty device key.
        if (!StringUtils.isEmpty(presenter.getDeviceKey())) {
            DeviceInfoManager.getInstance().generateDeviceUuid(presenter.getDeviceKey());
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address, so the
        // checkBluetoothAddress guard is needed. That check accepts only the upper-case colon
        // form, such as 00:11:22:AA:BB:CC.
        if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
        }
        // deleteDevice later reads this hardware version back into deviceId.
        DeviceInfoManager.getInstance().setHardwareVersion(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
    }

    /**
     * 启动进入动画
     */
    protected void startEnterAnimation(Intent intent) {
        // The animation needs both the isClick extra and the intent's source bounds. Otherwise the
        // content is made visible and animationHelper is cleared, so finish closes without an exit
        // animation.
        if (intent == null) {
            LogUtils.logWarn(TAG, "intent is null");
            return;
        }
        final Rect rect = intent.getSourceBounds();
        final boolean isClick = intent.getBooleanExtra("isClick", false);
        final ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
        if (view == null) {
            animationHelper = null;
            LogUtils.logWarn(TAG, "view is null");
            return;
        }
        if (isClick && rect != null) {
            // The content stays invisible until the helper's enter animation shows it. The root,
            // card frame and card image are handed over for the animation to use.
            view.setVisibility(View.INVISIBLE);
            animationHelper = new AnimationHelper(rect, view);

            animationHelper.setRootLayout(rootLayout);

            animationHelper.setCardFrameLayout(clickCardFrame);

            animationHelper.setCardImageView(clickCardContainer);

            animationHelper.setAnimationEndListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // Calls the superclass finish directly. The same helper plays the exit
                    // animation started by this class's finish, and going through that override
                    // here would start the exit animation again instead of closing.
                    RocAccessoryDetailActivity.super.finish();
                    overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
            animationHelper = null;
            LogUtils.logWarn(TAG, "not from click");
            return;
        }

        animationHelper.startEnterAnimation();
    }

    /**
     * Loads the product image for productId and the sub-product code into the logo. It is skipped
     * when the code is empty, which leaves the layout's own image.
     */
    private void setDeviceColor(String subProCode) {
        if (TextUtils.isEmpty(subProCode)) {
            return;
        }
        LogUtils.logInfo(TAG, "enter setDeviceColor subProId = " + subProCode);
        PicassoUtils.loadProductImage(logoView,productId, subProCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(com.huawei.accessory.R.menu.accessory_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both checks fall through to return true, so every menu item is reported as handled,
        // including ids that match neither.
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.actionMore) {
            moreMenu.show(menuIcon);
        }
        return true;
    }

    @Override
    protected void initListener() {
        navigationIcon.setClickable(true);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks reported by ClickThrottle as falling within 2000 ms are dropped, so a
                // quick double tap cannot run goBack twice.
                if (ClickThrottle.isFastClickWithin(2000L)) {
                    return;
                }
                if (TextUtils.isEmpty(region)) {
                    finish();
                } else {
                    // 判断是从哪跳转回跳
                    goBack();
                }

            }
        });

        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BiReporter.appendServiceDate("oper_key", "01312001");
                moreMenu.show(menuIcon);
            }
        });

        // One listener serves all more-menu items and branches on the clicked view's id.
        moreMenu.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.tvDoubleConnectItem) {
                    Intent dualConnectIntent = new Intent();
                    dualConnectIntent.setClass(RocAccessoryDetailActivity.this, DualConnectSettingActivity.class);
                    dualConnectIntent.putExtra("mac", deviceAddress);
                    // Started with REQUEST_DUAL_CONNECT. onActivityResult has no branch for this
                    // code.
                    startActivityForResult(dualConnectIntent, REQUEST_DUAL_CONNECT);
                } else if (id == R.id.tvDeviceSet) {
                    Intent deviceSetting = new Intent();
                    // An explicit component inside smartHomePackage. Request code 20 lets
                    // onActivityResult pick up a renamed device. The current name is sent under
                    // both deviceName and device_new_name.
                    deviceSetting.setComponent(new ComponentName(smartHomePackage, "com.huawei.app.devicecontrol" + "" +
                            ".activity.devices.AccessoryDeviceSettingActivity"));
                    deviceSetting.putExtra("mac", deviceAddress);
                    deviceSetting.putExtra("otherDevice", otherDevice);
                    deviceSetting.putExtra("deviceName", deviceName);
                    deviceSetting.putExtra("device_new_name", deviceName);
                    deviceSetting.putExtra("FirmwareVersion",
                            DeviceInfoManager.getInstance().getFirmwareVersion(deviceAddress));
                    startActivityForResult(deviceSetting, 20);
                    // BI上报事件
                    BiReporter.appendServiceDate("oper_key", "12302004");

                } else if (id == R.id.accessoryDeviceDelete) {
                    BiReporter.appendServiceDate("oper_key", "12303011");
                    showDeleteDialog();
                } else if (id == R.id.tvClub) {
                    // The forum domain comes from CommonUtils. A null or empty domain ends the
                    // click silently; otherwise a fixed forum path is appended and opened with
                    // ACTION_VIEW, and a missing browser is logged.
                    try {
                        String forumUrl = CommonUtils.getDomain(RocAccessoryDetailActivity.this,
                                "domain_ailife_forum_logout");
                        if (forumUrl == null || "".equals(forumUrl)) {
                            return;
                        }
                        String finalUrl = forumUrl + "/forum-4410-1.html";
                        LogUtils.logDebug(TAG, "pollen_club == " + finalUrl);

                        Uri uri = Uri.parse(finalUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // BI上报事件
                        BiReporter.appendServiceDate("oper_key", "12304014");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logError(TAG, "BrowerActivity Not Found");
                    }
                } else {
                    LogUtils.logError(TAG, "id Not Found");
                }

            }
        });

        connectionSettingLabel.setOnClickListener(view -> reconnect(view));

        // Reject only records a BiReporter event. Enter opens the NPS activity through NpsUtils.
        npsView.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.nps_reject) {
                    BiReporter.appendServiceDate("oper_key", "01319002");
                } else if (id == R.id.nps_enter) {
                    NpsUtils.startNpsActivity(RocAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo(TAG, "unknown view id");
                }
            }
        });

        thirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown only if it is not already showing, so repeated taps do not
                // open it twice.
                if (!npsView.isShowing()) {
                    npsView.show(thirdIcon, presenter.getNpsData());
                }
            }
        });
    }

    /**
     * The connection-setting label works as a button only while it shows the reconnect text. With
     * any other text the click ends after the BiReporter event.
     */
    private void reconnect(View view) {
        BiReporter.appendServiceDate("oper_key", "01323001");
        Resources resource = this.getResources();
        if (null == resource) {
            return;
        }

        //判断是重连蓝牙连接
        String tempStr = resource.getString(com.huawei.accessory.R.string.accessory_main_reconnect);
        if (!tempStr.equalsIgnoreCase(connectionSettingLabel.getText().toString())) {
            return;
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // An address that fails checkBluetoothAddress makes the click do nothing. With
            // Bluetooth off, the user is asked to enable it.
            if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
                if (!bluetoothAdapter.isEnabled()) {
                    showBluetoothDisabledDialog();
                    return;
                }

                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                if (device == null) {
                    return;
                }
                // 未配对时先配对，否则直接重连
                if (!bluetoothAdapter.isEnabled() || device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    LogUtils.logInfo(TAG, "reconnect");
                    BluetoothDeviceManager.getInstance().connectWithProfiles(deviceAddress);
                } else {
                    startPairing(deviceName);
                }
            }
        }

    }

    /**
     * Any delete dialog still showing is dismissed first, so only one exists. The new builder is
     * kept for onConfigurationChanged, and the dialog is not cancelable, so only its two buttons
     * close it.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }

        deleteDialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        deleteDialog = deleteDialogBuilder
                .setTitle(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete_device_title))
                .setMessage(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete_device))
                .setCancelable(false)
                .addButton(getResources().getString(com.huawei.accessory.R.string.accessory_audio_ota_cancel),
                        getResources()
                                .getColor(com.huawei.accessory.R.color.smarthome_functional_blue),
                        (dialog, which) -> cancelDelete(dialog, which))
                .addButton(getResources().getString(com.huawei.accessory.R.string.accessory_audio_delete),
                        getResources().getColor(com.huawei.accessory.R.color.emui_color_handup),
                        (dialog, which) -> confirmDelete(dialog, which))
                .create();
        deleteDialog.show();
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
        BiReporter.appendServiceDate("oper_key", "12303012");
        dialog.dismiss();
    }

    /**
     * Dismisses before starting deletion. The BiReporter event is recorded whether or not the
     * deletion later succeeds.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteDevice();
        BiReporter.appendServiceDate("oper_key", "12303013");
    }

    private void deleteDevice() {
        // deviceId is re-read from the hardware version that initData stored from the intent's
        // deviceId.
        deviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId, this, new DeleteCallback() {
            @Override
            public void onSuccess(int errCode, String msg, String response) {
                LogUtils.logDebug(TAG, "deleteDevice onSuccess code = "
                        + errCode + ",msg = " + msg + ",response = " + response);
                // On success the presenter is told, and the shared preference keyed by the
                // encoded-then-hashed MAC is removed when that key is non-empty. runOnUiThread
                // then makes finish run on the main thread, whichever thread delivers the
                // callback.
                presenter.onDeviceDeleted();
                String tempDeviceAddress = DeviceIdEncoder.encode(deviceAddress);
                tempDeviceAddress = DeviceIdEncoder.hash(tempDeviceAddress);
                if (!StringUtils.isEmpty(tempDeviceAddress)) {
                    SharedPreferenceUtils.remove(tempDeviceAddress);
                }
                runOnUiThread(() -> finishActivity());
            }

            private void finishActivity() {
                finish();
            }

            @Override
            public void onFailure(int errCode, String msg, String response) {
                // On failure only a toast appears, and the screen stays open.
                LogUtils.logDebug(TAG, "deleteDevice onFailure errcode = " + errCode +
                        ",msg = " + msg + ",response = " + response);
                ToastUtil.showShortToastText("删除设备失败");
            }
        });
    }

    @Override
    public void onConnectState(boolean connect) {
        LogUtils.logInfo(TAG, "onConnectState ===  " + connect);
        // dispatchConnectState must run before connected is updated. It compares the new value
        // with the old one so that cards are notified only on a real change; swapping these lines
        // would stop every notification.
        dispatchConnectState(connect);
        connectionLabel.setConnectState(connect);
        connected = connect;
        connectionSettingLabel.setConnectState(connect);
        if (connect) {
            // On connect the cached serial number is cleared and requested again, and the version,
            // battery and dual-connect ability are queried, so data is refreshed after each
            // reconnection.
            DeviceInfoManager.getInstance().setSerialNumber("");
            presenter.refreshSerialNumber();
            presenter.queryVersion();
            presenter.queryBattery();
            dualConnectModel.queryAbility();
            hideConnecting();
            connectionSettingLabel.setVisibility(View.GONE);
            // eqAdjustPresenter is started only while no switch-on result has reached onResult.
            // After one has, reconnects skip it.
            if (!cardsVisible) {
                eqAdjustPresenter.start();
            }
            if (moreMenuShown) {
                moreMenu.enableItems();
            }
        } else {
            // 断开连接时，要配置断开界面配置
            connectionSettingLabel.setText(getString(com.huawei.accessory.R.string.accessory_main_reconnect));
            // Battery views are hidden on disconnect. updateBatteryLevel shows four of them again
            // on the next report, and the charge icon returns through updateChargingIcon.
            hideBatteryViews();

            // The retry and thread counts are reset to 4 and the serial number is cleared on each
            // disconnect.
            DeviceInfoManager.getInstance().setRetryCount(4);
            DeviceInfoManager.getInstance().setThreadCount(4);
            DeviceInfoManager.getInstance().setSerialNumber("");

            // 如果点击重连，正在进行连接工作,状态是正在连接状态.
            if (connecting) {
                // During a reconnect the status label keeps the connecting text, and the reconnect
                // label stays hidden.
                connectionLabel.setText(getString(com.huawei.accessory.R.string.accessory_connecting));
            } else {
                connectionSettingLabel.setVisibility(View.VISIBLE);
            }
            if (moreMenuShown) {
                moreMenu.disableItems();
            }
        }

        // The ANC fragment follows every state report, including repeated ones.
        if (ancFragment != null) {
            ancFragment.onConnectionStateChanged(connect);
        }
    }

    /**
     * Fires only on a change. Registered card callbacks are notified at once, while the recycler's
     * card views are notified through mainHandler after the current main-thread work.
     */
    private void dispatchConnectState(boolean connect) {
        if (connect == connected) {
            return;
        }

        for (CardCallback callback : cardCallbacks) {
            callback.onVisibilityChanged(connect);
        }

        mainHandler.post(()-> notifyCardsConnectState(connect));
    }

    /**
     * Reaches only child views currently attached to the recycler that implement CardCallback.
     * Cards scrolled out of view are not notified.
     */
    private void notifyCardsConnectState(boolean connect) {
        int count = settingsRecycler.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = settingsRecycler.getChildAt(i);
            if (view instanceof CardCallback) {
                ((CardCallback) view).onVisibilityChanged(connect);
            }
        }

    }

    @Override
    protected void onSppConnectStarted() {
        // Marks the screen disconnected first and then shows the progress bar. showConnecting runs
        // second so it hides the reconnect label that onConnectState(false) has just shown.
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectStarted");
        onConnectState(false);
        showConnecting();
    }

    @Override
    protected void onSppConnected() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnected");
        onConnectState(true);
    }

    @Override
    protected void onSppDisConnected() { // 蓝牙断开连接,处理UI 刷新
        LogUtils.logDebug(TAG, " -------------------------- onSppDisConnected");
        // hideConnecting clears the connecting flag before onConnectState(false), so the reconnect
        // label is shown instead of the connecting text.
        hideConnecting();
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectionFailed");
        // Same order and result as onSppDisConnected.
        hideConnecting();
        onConnectState(false);
    }

    private void hideBatteryViews() {
        chargeIcon.setVisibility(View.GONE);
        batteryImage.setVisibility(View.GONE);
        // 设备电量-椭圆框，图片
        batteryIcon.setVisibility(View.GONE);
        batteryPercentageView.setVisibility(View.GONE);
        // 设备电量-椭圆框，文字
        batteryPercentText.setVisibility(View.GONE);
    }

    @Override
    public void updateBoxBattery(boolean charging, int level) {
        // Clamps the level into 0..100 before logging, so -3 becomes 0 and 130 becomes 100. The
        // charging flag is stored for updateChargingIcon.
        if (level < 0) {
            level = 0;
        }

        if (level > 100) {
            level = 100;
        }
        boxCharging = charging;
        LogUtils.logVerbose(TAG, "" + level);
    }

    @Override
    public void updateLeftBattery(boolean charging, int level) {
        // Records the earbud charging flag. The icon itself is refreshed when updateRightBattery
        // runs.
        earbudCharging = charging;
        LogUtils.logVerbose(TAG, "" + level);
    }

    @Override
    public void updateRightBattery(boolean charging, int powerLevel) {
        // Refreshes the charge icon from the flags that the box and left callbacks stored, so it
        // is current only if those arrived first.
        updateChargingIcon();
        Log.v("boxpower", "" + powerLevel);
    }

    @Override
    public void showMinBattery(int level) {
        // The presenter reports a single level here, and updateBatteryLevel turns it into the icon
        // and the percentage.
        updateBatteryLevel(level);
    }

    /**
     * Sets the update badge on the firmware card and redraws only its row. Nothing happens when
     * that model is missing or is not an ActionCardInfo.
     */
    private void updateFirmwareCard(boolean hasNew) {
        final CardInfo card = cardMap.get("firmware_update");
        if (card instanceof ActionCardInfo) {
            final ActionCardInfo actionCard = (ActionCardInfo) card;
            actionCard.setShowUpdate(hasNew);
            actionCard.setExpanded(connected);

            int cardPos = cardList.indexOf(card);
            cardAdapter.notifyItemChanged(cardPos);

            if (hasNew) {
                LogUtils.logInfo(TAG, "Start DownLoad OtaZip");
            }
        }
    }

    @Override
    public void onOtaVersionChecked(boolean hasNew, String version) {
        // The badge is refreshed first and hasNewVersion stored after. The version string is saved
        // into the OTA info only for a newer version, and checkFirmwareUpdate then forwards it.
        updateFirmwareCard(hasNew);
        hasNewVersion = hasNew;
        if (hasNewVersion) {
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(version);
        }
    }

    @Override
    public void onBatteryPercent(BatteryPercent batteryPercent) {
        // 将日期记录入对象
        if (batteryPercent != null) {
            // Stamps the reading with the current time before storing it per MAC in
            // DeviceInfoManager. A null reading is stored as it is, without a timestamp.
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(deviceAddress, batteryPercent);
    }

    /**
     * runOnUiThread lets the presenter call this from any thread. showUpdateDialog takes the
     * version first, then the size and the version id.
     */
    @Override
    public void showOtaUpdate(String size, String version, String versionId, boolean isSilent) {
        // 显示更新对话框
        runOnUiThread(() -> showUpdateDialog(version, size, versionId));
    }

    private void showUpdateDialog(String version, String size, String versionId) {
        String updateContent = getString(R.string.accessory_update_download_android_update);
        String updateLater = getString(R.string.accessory_leter);
        // An empty device name is replaced with a fixed default so the format string's device
        // placeholder is filled. The message arguments are version, device name and size, in that
        // order.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "FreeBuds 3";
        }

        String conent = String.format(Locale.ROOT,
                getString(R.string.accessory_newversion_dialog_remind_str),
                version, deviceName, size);
        String reminder = TextFormatter.create("004O", this).format("");

        DialogBuilder.CheckDialogBuilder checkDialogBuilder = new DialogBuilder.CheckDialogBuilder(this);

        // For devices that the presenter does not restrict by serial number, the dialog gets a
        // pre-checked silent-update box and silentUpdate is reset to true to match. Restricted
        // devices keep the previous silentUpdate value.
        if (!presenter.isRestrictedDevice(DeviceInfoManager.getInstance().getDeviceSn())) {
            silentUpdate = true;
            checkDialogBuilder.setSubText(getResources().getString(R.string.nile_wifi_auto_sub))
                    .setChecked(true)
                    .setOnCheckedChangeListener((buttonView, isChecked) -> onSilentUpdateChanged(buttonView, isChecked));
        }

        // Three buttons: update downloads immediately, details opens the update page without
        // downloading, and later only dismisses. The dialog is not cancelable.
        checkDialogBuilder.setTitle(getResources().getString(R.string.accessory_check_upgrade))
                .setMessage(conent)
                .setSubText(reminder)
                .setCancelable(false)
                .addButton(updateContent,
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> startOtaDownload(versionId, version, size, dialog, which))
                .addButton(getResources().getString(R.string.accessory_info_detail),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> openOtaDetail(versionId, version, size, dialog, which))
                .addButton(updateLater,
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissDialog(dialog, which))
                .create()
                .show();

    }

    /**
     * Keeps silentUpdate in step with the dialog's checkbox. startOtaDownload and openOtaDetail
     * both read it.
     */
    private void onSilentUpdateChanged(CompoundButton buttonView, boolean isChecked) {
        silentUpdate = isChecked;
    }

    /**
     * With silent update chosen, the presenter is told to enable auto update first. The update
     * page then opens with need_download set, which openOtaDetail leaves out.
     */
    private void startOtaDownload(String versionId, String version, String size, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (silentUpdate) {
            presenter.setAutoUpdate("1");
        }
        final Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdate);
        intent.putExtra("need_download", true);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    private void openOtaDetail(String versionId, String version, String size, DialogInterface dialog, int which) {
        dialog.dismiss();
        final Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", size);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdate);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Code 1 shows the icon and opens the NPS popup, and code 2 shows only the icon. Any other
     * code closes the popup and makes the icon INVISIBLE, which keeps its space in the app bar.
     */
    @Override
    public void onNpsStateChanged(int code) {
        LogUtils.logInfo(TAG, "msg = " + code);

        switch (code) {
            case 1:
                thirdIcon.setImageResource(R.drawable.ic_question_title_card_positive);
                if (npsView != null) {
                    npsView.show(thirdIcon, presenter.getNpsData());
                }
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdIcon.setImageResource(R.drawable.ic_question_title_card_positive);
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            default:
                if (npsView != null) {
                    npsView.dismiss();
                }
                thirdIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume()");
        // Attached cards get onResume first. A disabled adapter then raises the enable-Bluetooth
        // dialog, while an enabled one dismisses a dialog left from before, such as after
        // returning from system settings.
        resumeCards();
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            showBluetoothDisabledDialog();
        } else {
            if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
                bluetoothDialog.dismiss();
            }
        }
    }

    private void resumeCards() {
        int count = settingsRecycler.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = settingsRecycler.getChildAt(i);
            if (view instanceof CardCallback) {
                ((CardCallback) view).onResume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "onStop()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (requestCode == 100 && extras != null) {
            String result = extras.getString("result");
            if ("true".equals(result)) {
                presenter.onResultConfirmed();
            }
        } else if (requestCode == 20) {
            newDeviceName = data.getStringExtra("device_name");
            if (!TextUtils.isEmpty(newDeviceName)) {
                deviceName = newDeviceName;
                titleView.setText(deviceName);
            }
        } else {
            LogUtils.logVerbose(TAG, "unknown requestCode!");
        }
    }

    /**
     * Events whose data is not a String are dropped for the MAC-carrying codes. 45058 dismisses an
     * open delete dialog when the MAC matches ignoring case, 16385 starts the NPS process, and
     * 45066 closes all accessory activities on an exact, case-sensitive MAC match.
     */
    @Override
    public void onEvent(EventMessage message) {
        final int msgCode = message.getCode();
        switch (msgCode) {
            case 45058: {
                if (!(message.getData() instanceof String)) {
                    return;
                }

                final String mac = (String) message.getData();
                if (!TextUtils.isEmpty(deviceAddress) && deviceAddress.equalsIgnoreCase(mac)) {
                    if (null != deleteDialog) {
                        if (deleteDialog.isShowing()) {
                            deleteDialog.dismiss();
                        }
                    }
                }
                break;
            }
            case 16385:
                if (null != presenter) {
                    LogUtils.logInfo(TAG, "startNpsProcess");
                    presenter.startNpsProcess(this, presenter);
                }
                break;
            case 45066: {
                if (!(message.getData() instanceof String)) {
                    return;
                }

                final String mac = (String) message.getData();
                if (!TextUtils.isEmpty(mac) && mac.equals(deviceAddress)) {
                    AccessoryActivityManager.getInstance().finishAllActivities();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Chooses an activity of this package by region, and CLEAR_TOP brings an existing instance
     * forward while dropping the activities above it. The finally block runs finish even when the
     * start fails. An unknown region only finishes.
     */
    private void goBack() {
        Intent intent = new Intent();
        if ("domestic".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
            LogUtils.logDebug(TAG, "walrus goBack DOMESTIC = " + region);
        } else if ("oversea".equals(region)) {
            intent.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
            LogUtils.logDebug(TAG, "walrus goBack DOMESTIC = " + region);
        } else {
            LogUtils.logDebug(TAG, "unknown region");
            finish();
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.logError(TAG, "Go Back error");
        } finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Reports the last positive battery level before teardown. A screen that never received
        // one reports nothing.
        if (batteryLevel > 0) {
            BiReporter.appendServiceDate("01202004", String.valueOf(batteryLevel));
        }

        super.onDestroy();
        LogUtils.logError(TAG, "--------------onDestroy-------------");
        CommandState.COMMAND_STATE_BACK_OTA.setState(0);

        // Undoes the registrations made in onCreate and resets the page state set there.
        unregisterReceiver(bluetoothStateReceiver);
        ProfileManager.getInstance().unregisterA2dpListener(a2dpListener);

        DeviceStateManager.getInstance().setPageState(0);
        if (mvpView != null) {
            mvpView.detach();
        }

        // Releases the EQ bridge and forwards onDestroy to the attached card views.
        eqAdjustPresenter.release();
        releaseCards();
    }

    private void releaseCards() {
        int count = settingsRecycler.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = settingsRecycler.getChildAt(i);
            if (view instanceof CardCallback) {
                ((CardCallback) view).onDestroy();
            }
        }
    }

    /**
     * Hides the reconnect label and shows the progress bar. onConnectState(false) reads the flag
     * set here to keep the connecting text.
     */
    private void showConnecting() {
        connectionSettingLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        connecting = true;
        connectionLabel.setText(getString(com.huawei.accessory.R.string.accessory_connecting));
    }

    /**
     * Shows the reconnect label again. onConnectState(true) calls this and then hides the label,
     * so the label stays visible only when the device is disconnected.
     */
    private void hideConnecting() {
        connecting = false;
        progressBar.setVisibility(View.GONE);
        connectionSettingLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A showing delete dialog is cancelled, re-created from the stored builder and shown
        // again, so it stays open across the configuration change.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.cancel();
            if (deleteDialogBuilder != null) {
                deleteDialog = deleteDialogBuilder.create();
                deleteDialog.show();
            }
        }

        // The grid is resized 200 ms later so the root layout reports its new width when
        // adjustQuickSettingLayout reads it.
        if (rootLayout != null) {
            // 延时刷新
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustQuickSettingLayout();
                }
            }, 200);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the navigation icon: finish or goBack depending on region. The
        // superclass never receives this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(region)) {
                finish();
            } else {
                goBack();
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        LogUtils.logError(TAG, "--------------finish-------------");
        // The presenter is stopped and released on each finish call. A NullPointerException from
        // either is logged and ignored so closing continues.
        try {
            if (null != presenter) {
                presenter.stop();
                presenter.release();
            }
        } catch (NullPointerException e) {
            LogUtils.logDebug(TAG, "NullPointerException");
        }

        final int currentOrientation = getResources().getConfiguration().orientation;
        final Intent intent = getIntent();

        // ENABLE_ANIMATION defaults to true, including when there is no intent. The exit animation
        // runs only with that flag, an existing helper and a non-landscape orientation, and then
        // the activity closes later from the helper's end listener.
        final boolean isPortrait = intent != null ? intent.getBooleanExtra(IntentKeys.ENABLE_ANIMATION, true) : true;

        if (!isPortrait || animationHelper == null
                || (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
            LogUtils.logError(TAG, "mAnimationHelper is null");
            super.finish();
        } else {
            animationHelper.startExitAnimation();
        }

        // The more menu is dismissed on both paths, whether the activity closes now or after the
        // animation.
        if ((moreMenu != null) && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }

    /**
     * Ignored while disconnected. A level of -1 still updates the icon and text but does not make
     * the battery views visible.
     */
    private void updateBatteryLevel(int level) {
        if (!connected) {
            return;
        }
        LogUtils.logInfo(TAG, "Battery-level=" + level);
        if (level != -1) {
            // 设备电量-椭圆框，展示
            batteryPercentageView.setVisibility(View.VISIBLE);
            batteryImage.setVisibility(View.VISIBLE);
            batteryIcon.setVisibility(View.VISIBLE);
            batteryPercentText.setVisibility(View.VISIBLE);
        }
        // 将电量依次与每一级别对比
        int bIndex = 0;
        // Scans for the first bound above the level: 3 stops at index 0 (bound 5), and 55 stops at
        // index 6 (bound 60). A level of 101 or more passes all 11 bounds, bIndex ends at 11, and
        // the icon is left as it was.
        while (bIndex < 11) {
            if (level < BATTERY_LEVELS[bIndex]) {
                break;
            }
            bIndex++;
        }
        if (bIndex < BATTERY_ICONS.length) {
            batteryIcon.setImageResource(BATTERY_ICONS[bIndex]);
        }
        batteryPercentageView.setText(level + "");
        // Only positive levels are remembered for the report in onDestroy. While
        // batteryReportPending is set, the first positive level is reported once and the flag is
        // cleared.
        if (level > 0) {
            batteryLevel = level;
        }
        if (batteryReportPending && level > 0) {
            BiReporter.appendServiceDate("01102004", String.valueOf(level));
            batteryReportPending = false;
        }
    }

    private void updateChargingIcon() {
        // Ignored while disconnected. hideBatteryViews has already hidden the icon on disconnect.
        if (!connected) {
            return;
        }
        // Visibility comes from the flags stored by the box and earbud callbacks, not from
        // updateRightBattery's arguments.
        if (boxCharging || earbudCharging) {
            chargeIcon.setVisibility(View.VISIBLE);
        } else {
            chargeIcon.setVisibility(View.GONE);
        }
    }

    private void showBluetoothDisabledDialog() {
        // Any dialog still showing is replaced, so repeated calls from onResume and reconnect do
        // not stack dialogs.
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }

        bluetoothDialog = new DialogBuilder.AlertDialogBuilder(this)
                .setTitle(getString(R.string.nile_bluetooth_open_notification_title))
                .setMessage(getString(R.string.nile_bluetooth_open_notification_body))
                .setCancelable(false)
                .addButton(getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dismissBluetoothDialog(dialog, which))
                .addButton(getString(R.string.nile_bluetooth_open_notification_positive),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> openBluetoothSettings(dialog, which))
                .create();
        bluetoothDialog.show();
    }

    private static void dismissBluetoothDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openBluetoothSettings(DialogInterface dialog, int which) {
        // Opens the system Bluetooth settings without dismissing the dialog. If Bluetooth is on
        // when the user returns, onResume dismisses it.
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    /**
     * 查找手机跳转启动
     *
     * @return boolean
     */
    public boolean isFindMyPhoneSupported() {
        // The intent is only resolved, never started, to confirm that the package has a MAIN
        // activity.
        Intent intent = new Intent();
        intent.setPackage("com.huawei.android.findmyphone");
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Reads the system version string from CommonUtils and keeps it in systemVersion. An empty
        // string means no support.
        systemVersion = CommonUtils.getEmuiVersion();
        LogUtils.logInfo(TAG, systemVersion);

        if (TextUtils.isEmpty(systemVersion)) {
            return false;
        }

        // Needs at least two dot-separated parts and a numeric major of 11 or more. 11.0.0 goes on
        // to the resolve check, 10.1 and a bare 11 fail, and a non-numeric major such as x.1
        // throws NumberFormatException and fails.
        String[] sysVersion = systemVersion.split("\\.");
        if (sysVersion.length <= 1) {
            return false;
        } else {
            try {
                int firstVersion = Integer.parseInt(sysVersion[0]);
                return sysVersion != null && firstVersion >= 11 && intent.resolveActivity(getPackageManager())
                        != null;
            } catch (NumberFormatException numberFormatException) {
                return false;
            }
        }
    }

    /**
     * Reaches the codec classes and methods by reflection. A missing class or method, or an
     * invocation that throws, returns false without touching the cached preference.
     */
    public boolean isQualityModeSupported() {
        try {
            final Class<?> bluetoothCodecConfigClazz = Class.forName("android.bluetooth.BluetoothCodecConfig");
            final Class<?> bluetoothA2dpClazz = Class.forName("android.bluetooth.BluetoothA2dp");
            final Class<?> bluetoothCodecStatusClazz = Class.forName("android.bluetooth.BluetoothCodecStatus");
            Method getCodecStatus = bluetoothA2dpClazz.getDeclaredMethod("getCodecStatus", BluetoothDevice.class);

            if (qualityPrefs == null || qualityPrefsEditor == null) {
                LogUtils.logError(TAG, "isSupportSp == null || isSupportSpEd == null");
                return false;
            }
            if (getCodecStatus == null) {
                return qualityPrefs.getBoolean(SUPPORT_QUALITY_KEY, false);
            }

            Method getCodecsSelectableCapabilities = bluetoothCodecStatusClazz
                    .getDeclaredMethod("getCodecsSelectableCapabilities");
            if (getCodecsSelectableCapabilities == null) {
                return qualityPrefs.getBoolean(SUPPORT_QUALITY_KEY, false);
            }

            Method getCodecType = bluetoothCodecConfigClazz.getDeclaredMethod("getCodecType");
            if (getCodecType == null) {
                return qualityPrefs.getBoolean(SUPPORT_QUALITY_KEY, false);
            }

            // Until both the A2DP proxy and the remote device exist, the answer comes from the
            // last completed check's preference, or false if no check has completed.
            if ((a2dp == null) || (remoteDevice == null)) {
                LogUtils.logDebug(TAG, "a2dp is not initlised");
                return qualityPrefs.getBoolean(SUPPORT_QUALITY_KEY, false);
            }

            Object bluetoothCodecStatus = getCodecStatus.invoke(a2dp, remoteDevice);
            if (bluetoothCodecStatus == null) {
                return qualityPrefs.getBoolean(SUPPORT_QUALITY_KEY, false);
            }

            // an array before Android 13, a List from then on
            Object selectable = getCodecsSelectableCapabilities.invoke(bluetoothCodecStatus);
            Object[] bluetoothCodecConfigs = selectable instanceof List ? ((List<?>) selectable).toArray()
                    : (Object[]) selectable;
            if (bluetoothCodecConfigs == null) {
                return qualityPrefs.getBoolean(SUPPORT_QUALITY_KEY, false);
            }

            // A selectable codec of type 8 counts as support. The result is written to the
            // preference and qualityChecked is set on both the positive and the negative path.
            for (Object object : bluetoothCodecConfigs) {
                if (bluetoothCodecConfigClazz.isInstance(object)) {
                    LogUtils.logDebug(TAG, "codecstatus" + object);
                    // Method.invoke boxes the int return value, so it is unboxed through Integer
                    // here.
                    int type = ((Integer) getCodecType.invoke(object)).intValue();
                    if (type == 8) {
                        LogUtils.logDebug(TAG, "support quality");
                        qualityPrefsEditor.putBoolean(SUPPORT_QUALITY_KEY, true);
                        qualityPrefsEditor.apply();
                        qualityChecked = true;
                        return true;
                    }
                }
            }
            LogUtils.logDebug(TAG, "unsupport quality");
            qualityPrefsEditor.putBoolean(SUPPORT_QUALITY_KEY, false);
            qualityPrefsEditor.apply();
            qualityChecked = true;
            return false;

        } catch (InvocationTargetException | ClassNotFoundException | IllegalAccessException
                | NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setShowIndex(int page) {
        // Page 1 marks the more menu as shown and enables its items. From then on, onConnectState
        // toggles the items with the connection.
        if (page == 1) {
            BiReporter.appendServiceDate("oper_key", "01116001");
            moreMenuShown = true;
            moreMenu.enableItems();
        }

    }

    // EQ调音开关回调
    @Override
    public void onResult(boolean isSwitchOpen) {
        // The flag is stored for both values, but only a switch-on result adds the EQ card and
        // rebuilds the grid. A later off result leaves an existing EQ card in place.
        cardsVisible = isSwitchOpen;
        if (cardsVisible) {
            initEqSetting();
            refreshCards();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void onExtraAction() {

    }

    /**
     * Registered in onCreate for ACTION_STATE_CHANGED only. Of the states, only TURNING_OFF
     * changes the screen: it marks the device disconnected as soon as the adapter starts shutting
     * down, before STATE_OFF arrives.
     */
    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logDebug(TAG, "onReceive---------");
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields 0, which matches none of the state constants and
                    // falls to the default branch.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtils.logDebug(TAG,"onReceive---------STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtils.logDebug(TAG,"onReceive---------STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtils.logDebug(TAG,"onReceive---------STATE_TURNING_OFF");
                            onConnectState(false);
                            connectionSettingLabel.setConnectState(false);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtils.logDebug(TAG,"onReceive---------STATE_OFF");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds spacing to the left of every item and below CarButtonWidget items only. The value is
     * converted from 12 dp once, when initView creates the decoration.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // The superclass call zeroes the rectangle, so only the offsets set below take effect.
            super.getItemOffsets(outRect, view, parent, state);
            if (view instanceof CarButtonWidget) {
                // 设置每个子项的底部间距为spacing
                outRect.bottom = spacing;
            }
            // 设置子项的左侧间距为spacing
            outRect.left = spacing;
        }
    }
}
