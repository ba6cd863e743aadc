/*
 * Shows the detail screen for one wireless neckband accessory, identified by the MAC address and
 * product id carried in the launch intent. initView looks up and inflates the views, and initData
 * and initListener then use those views, so initView has to run before both. initData builds a
 * NileAccessoryManager and copies the device identity into the shared DeviceInfoManager and
 * DeviceStateManager singletons. From then on, connection, OTA, battery, NPS and event callbacks
 * update the cards, title-bar icons and dialogs. The finish override releases the manager and
 * either plays the exit animation prepared on entry or closes the page directly.
 */
package com.huawei.nile.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.huawei.accessory.DeleteCallback;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.DeviceManager;
import com.huawei.accessory.IntentKeys;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseDeviceDetailActivity;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.BatteryPercent;
import com.huawei.accessory.callback.AnimationEndListener;
import com.huawei.accessory.datatype.DeviceTypeEnum;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.device.DeviceStateManager;
import com.huawei.accessory.ui.main.DeviceStateCallback;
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
import com.huawei.accessory.utils.DensityUtils2;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.PicassoUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;
import com.huawei.accessory.widget.connectcard.ConnectCardWidget;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.layout.ConstraintSetUtils;
import com.huawei.framework.remote.service.RemoteServiceManager;
import com.huawei.nile.manager.NileAccessoryManager;
import com.huawei.productfeature.anc.AncFragment;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import java.io.Serializable;
import java.util.Locale;

/**
 * Passes itself to NileAccessoryManager, which is how the DeviceStateCallback methods below
 * receive connection, OTA, battery and NPS updates.
 */
public class NileAccessoryDetailActivity extends BaseDeviceDetailActivity implements DeviceStateCallback {
    private static final String TAG = "NileAccessoryDetailActivity";

    /**
     * 设备名称
     */
    private String deviceName = "Wireless Neckband";


    /**
     * Receives the name returned by the settings screen (request code 20). It replaces deviceName
     * only when non-empty.
     */
    private String newDeviceName = "";


    /**
     * Taken from the launch intent and forwarded to the manager, DeviceInfoManager, the
     * touch-setting, OTA and FAQ screens, and the delete request.
     */
    protected String productId;
    private String subProdId;

    protected String deviceId;

    /**
     * An empty region makes back navigation call finish. A non-empty region routes back through
     * goBackToHome.
     */
    private String region;

    /**
     * 耳机管理类
     */
    protected NileAccessoryManager accessoryManager;

    /**
     * 其他段发来的设备参数
     */
    private Serializable otherDevice;

    private boolean checkRequested = false;
    /**
     * Set only by onOtaVersionChecked. When true, a tap on the update card forwards the cached OTA
     * info instead of letting the check screen start from scratch.
     */
    private boolean newVersionAvailable = false;
    /**
     * Starts true and is reset to true whenever the OTA dialog shows its checkbox. The checkbox
     * listener toggles it, and both OTA launch paths pass it on as "isSilentUpdateOpen".
     */
    private boolean silentUpdateOpen = true;

    private Intent launchIntent;

    /**
     * Package name that the FAQ and device-settings intents use as their component package. It is
     * read once in initData.
     */
    private String shPkgName;

    /**
     * Registration state from the "registered" extra, defaulting to false, handed to the manager
     * in initData.
     */
    private boolean registered;

    /**
     * 降噪fragment
     */
    private AncFragment ancFragment;

    private ImageView demoLogImage;
    private LinearLayout rootContentLayout;
    private ImageView clickCardImage;
    private FrameLayout clickCardFrame;
    /**
     * Non-null only after playEnterAnimation ran. finish relies on this to decide between the exit
     * animation and an immediate close.
     */
    private AnimationHelper animationHelper;

    private ImageView navigationIcon;
    private ImageView menuIcon;
    private TextView titleView;
    private ViewStub menuIconStub;
    private ViewStub navIconStub;
    private ConnectCardWidget connectCard;

    /**
     * Retained so onConfigurationChanged can create a fresh dialog from the same settings after a
     * rotation.
     */
    protected DialogBuilder.AlertDialogBuilder dialogBuilder;
    /**
     * The delete dialog currently on screen, if any. showDeleteDialog, onConnectState and
     * onConfigurationChanged all dismiss or rebuild it.
     */
    protected DialogBuilder dialog;

    protected MoreMenuPopup moreMenuPopup;
    private NpsPopWindow npsPopWindow;



    private ImageView thirdIcon;
    private ViewStub thirdIconStub;

    private ConstraintLayout actionLayout;
    /**
     * The three guidelines split actionLayout in halves and thirds. adjustLayout picks between
     * them according to the available width.
     */
    private Guideline centerGuideline;
    private Guideline thirdGuideline;
    private Guideline twoThirdGuideline;
    private HwAdvancedCardView shortCourtCard;
    private HwAdvancedCardView updateCheckCard;
    private ImageView updateIcon;
    private HwAdvancedCardView helpCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with setDeviceState(0) in onDestroy, so the global state follows this page's
        // lifetime.
        DeviceStateManager.getInstance().setDeviceState(1);
        DeviceStateManager.getInstance().setDeviceType(DeviceTypeEnum.DEVICE_TYPE_WALRUS);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.accessory_main_bg));
        DeviceInfoManager.getInstance().setProductCategory(2);
    }

    /**
     * Looks up the container first because, after the activity is recreated, the fragment manager
     * restores the previous AncFragment. Adding a new one unconditionally would stack two
     * fragments in the same container.
     */
    private void initAncFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        ancFragment = (AncFragment) fm.findFragmentById(com.huawei.nile.R.id.fragment_container);
        if (ancFragment == null) {
            ancFragment = AncFragment.newInstance("ZA04");
            fm.beginTransaction().add(com.huawei.nile.R.id.fragment_container, ancFragment).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return com.huawei.nile.R.layout.nile_activity_main;
    }

    @Override
    protected void initView() {

        moreMenuPopup = new MoreMenuPopup(this, "ZA04");
        npsPopWindow = new NpsPopWindow(this);
        actionLayout = findViewById(com.huawei.nile.R.id.actionLayoutParent);
        centerGuideline = findViewById(com.huawei.nile.R.id.guid_center);
        thirdGuideline = findViewById(com.huawei.nile.R.id.guid_third);
        twoThirdGuideline = findViewById(com.huawei.nile.R.id.guid_two_third);
        shortCourtCard = findViewById(com.huawei.nile.R.id.actionShortCourt);
        updateCheckCard = findViewById(com.huawei.nile.R.id.actionUpdateCheck);
        updateIcon = findViewById(com.huawei.nile.R.id.ivUpdate);
        helpCard = findViewById(com.huawei.nile.R.id.actionHelp);
        demoLogImage = findViewById(com.huawei.nile.R.id.iv_demo_log);
        rootContentLayout = findViewById(com.huawei.nile.R.id.root_content_layout);
        clickCardFrame = findViewById(com.huawei.nile.R.id.click_card_frameLayout);
        clickCardImage = findViewById(com.huawei.nile.R.id.click_card_container);

        navIconStub = findViewById(com.huawei.nile.R.id.hwappbarpattern_navigation_icon_container);
        // ViewStub.inflate replaces the stub and may only be called once, so initView must not run
        // twice on the same view hierarchy.
        View navigationView = navIconStub.inflate();
        navigationIcon = navigationView.findViewById(com.huawei.nile.R.id.hwappbarpattern_navigation_icon);
        navigationIcon.setImageResource(com.huawei.nile.R.drawable.ic_public_back);
        navigationIcon.setVisibility(View.VISIBLE);
        titleView = findViewById(com.huawei.nile.R.id.hwappbarpattern_title);
        titleView.setTextColor(getResources().getColor(com.huawei.nile.R.color.emui_appbar_title));
        menuIconStub = findViewById(com.huawei.nile.R.id.hwappbarpattern_menu_icon_container);
        View menuView = menuIconStub.inflate();
        menuIcon = menuView.findViewById(com.huawei.nile.R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(com.huawei.nile.R.drawable.ic_public_more);
        menuIcon.setVisibility(View.VISIBLE);
        connectCard = findViewById(com.huawei.nile.R.id.connectCardWidget);

        View titleBarViewGroup = findViewById(com.huawei.nile.R.id.main_appbar);
        thirdIconStub = titleBarViewGroup.findViewById(com.huawei.nile.R.id.hwappbarpattern_third_icon_container);
        View thirdIconView = thirdIconStub.inflate();
        thirdIcon = thirdIconView.findViewById(com.huawei.nile.R.id.hwappbarpattern_third_icon);

        initAncFragment();
        // Posted instead of called directly because adjustLayout reads
        // rootContentLayout.getWidth(), which is still zero before the first layout pass.
        actionLayout.post(() -> {
            adjustLayout();
        });
    }

    private void adjustLayout() {
        // Converts the measured content width to dp and maps it to a column level. Above 4 columns
        // the three cards sit side by side; otherwise they use two rows.
        int columns = DensityUtils2.getScreenSizeLevel(DensityUtils2.pxToDp(rootContentLayout.getWidth()));
        LogUtils.logDebug("adjustQuickSettingLayout",
                "columns = " + columns + ",Width = " + DensityUtils2.pxToDp(rootContentLayout.getWidth()));
        ConstraintSet set = new ConstraintSet();
        // Cloning keeps every constraint already defined in the layout XML, so only the three
        // cards' constraints change when applyTo runs.
        set.clone(actionLayout);
        // Wide case: each card takes one third between the guidelines. Side 3 is
        // ConstraintSet.TOP, so the help and update cards share the short-court card's top edge
        // and form a single row.
        if (columns > 4) {
            ConstraintSetUtils.constrainStartColumn(set, shortCourtCard.getId(),
                    actionLayout.getId(), thirdGuideline.getId(), 8);
            set.connect(helpCard.getId(), 3, shortCourtCard.getId(), 3, 0);
            ConstraintSetUtils.constrainMiddleColumn(set, helpCard.getId(),
                    thirdGuideline.getId(), twoThirdGuideline.getId(), 4);
            set.connect(updateCheckCard.getId(), 3, shortCourtCard.getId(), 3, 0);
            ConstraintSetUtils.constrainEndColumn(set,
                    updateCheckCard.getId(), twoThirdGuideline.getId(), actionLayout.getId(), 8);
        } else {
            // Narrow case: the short-court card spans the whole width. Side 4 is
            // ConstraintSet.BOTTOM, so the help and update cards start 12 dp below it and split
            // the width at the center guideline.
            ConstraintSetUtils.constrainBetween(set, shortCourtCard.getId(), actionLayout.getId(), actionLayout.getId());
            set.connect(helpCard.getId(), 3, shortCourtCard.getId(), 4, DensityUtils2.dpToPx(12.0F));
            ConstraintSetUtils.constrainStartColumn(set, helpCard.getId(), actionLayout.getId(), centerGuideline.getId(),
                    6);
            set.connect(updateCheckCard.getId(), 3, shortCourtCard.getId(), 4, DensityUtils2.dpToPx(12.0F));
            ConstraintSetUtils.constrainEndColumn(set, updateCheckCard.getId(), centerGuideline.getId(), actionLayout.getId(), 6);
        }
        set.applyTo(actionLayout);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void initData() {
        // Without a stored context, this activity registers itself so DeviceInfoManager has one to
        // work with when the page is launched on its own.
        if (DeviceInfoManager.getInstance().getSmartHomeContext() == null) {
            LogUtils.logDebug(TAG, "SmartHome Context is null,Demo Start self init");
            DeviceInfoManager.getInstance().setSmartHomeContext(this);
        }

        launchIntent = getIntent();
        Bundle info = launchIntent.getExtras();
        // Extras are read only when the intent carries a bundle. Otherwise mac, productId and
        // deviceId keep their prior values, still null on a first launch, and the manager below is
        // built from those.
        if (info != null) {
            mac = launchIntent.getStringExtra("mac");
            productId = launchIntent.getStringExtra("productId");
            subProdId = launchIntent.getStringExtra("subProdId");
            // The product image is replaced only when TypeUtils.isZa04 accepts the product id; for
            // any other id the layout's image stays.
            if (TypeUtils.isZa04(productId)) {
                demoLogImage.setImageDrawable(null);
                PicassoUtils.loadProductImage(demoLogImage, productId, subProdId);
            }
            deviceId = launchIntent.getStringExtra("deviceId");
            region = launchIntent.getStringExtra("region");
            LogUtils.logDebug(TAG, "productId = " + productId);
            LogUtils.logDebug(TAG, "region = " + region);
            deviceName = launchIntent.getStringExtra("deviceName");
            otherDevice = launchIntent.getSerializableExtra("otherDevice");
            registered = launchIntent.getBooleanExtra("registered", false);
            LogUtils.logDebug(TAG, "isRegistered  ===  " + registered);
            // The "TEST" extra defaults to true, so the remote service is bound only when the
            // launcher explicitly passes TEST=false. A missing extra gives isNotTest = !true =
            // false and skips the binding.
            boolean isNotTest = !(Boolean.valueOf(launchIntent.getBooleanExtra("TEST", true)));
            if (isNotTest) {
                RemoteServiceManager.getInstance().bindService(this);                           //Remote Service绑定
            }
            if (needEnterAnimation(launchIntent)) {
                handleClickAnimation(launchIntent);
            }
        }
        // A missing "deviceName" extra leaves deviceName null, and the title then keeps whatever
        // the layout set.
        if (!TextUtils.isEmpty(deviceName)) {
            titleView.setText(deviceName);
        }
        connectCard.bind(mac, true);
        accessoryManager = new NileAccessoryManager(this);
        accessoryManager.setMac(mac);
        accessoryManager.setProductId(productId);
        accessoryManager.setRegistered(registered);     //配网状态
        accessoryManager.setDeviceId(deviceId);
        // Must follow construction and setMac: on a connected device onConnectState calls
        // accessoryManager.queryDeviceInfo and queryBattery, and these need the manager in place.
        onConnectState(accessoryManager.isConnected());    //连接状态
        accessoryManager.setNeedReconnect(false);
        DeviceInfoManager.getInstance().setDeviceId(deviceId);
        DeviceInfoManager.getInstance().setProductId(productId);
        // ancFragment can only be null here if initView did not run first, since initAncFragment
        // always assigns it.
        if (ancFragment != null) {
            ancFragment.initANCFragment(this, mac);
        }
        shPkgName = DeviceInfoManager.getInstance().getSmartHomePackageName();
        Log.i(TAG,"shPkgName==>"+shPkgName);
        // Copies the user id into DeviceInfoManager only when the manager has a non-empty one, so
        // an empty id never replaces an existing value.
        if (!StringUtils.isEmpty(accessoryManager.getUserId())) {
            DeviceInfoManager.getInstance().setUserId(accessoryManager.getUserId());
        }

    }

    /**
     * Hides the content and plays the reveal animation only for a click launch with source bounds.
     * In every other case the content stays visible and animationHelper is cleared, so finish
     * later closes without an exit animation.
     */
    protected void handleClickAnimation(Intent extraIntent) {
        if (extraIntent == null) {
            LogUtils.logWarn(TAG, "intent is null");
            return;
        }
        Rect sourceBound = extraIntent.getSourceBounds();
        boolean fromClick = extraIntent.getBooleanExtra("isClick", false);
        ViewGroup view = findViewById(android.R.id.content);
        if (view == null) {
            animationHelper = null;
            LogUtils.logWarn(TAG, "view is null");
            return;
        }
        if (!fromClick || sourceBound == null) {
            view.setVisibility(View.VISIBLE);
            animationHelper = null;
            LogUtils.logWarn(TAG, "not from click");
        } else {
            view.setVisibility(View.INVISIBLE);
            playEnterAnimation(sourceBound, view);
        }
    }

    /**
     * The end listener calls the base class finish directly, bypassing this class's finish
     * override. That keeps the manager release and the exit-animation branch from running a second
     * time. The no-op transitions suppress the default window animation.
     */
    private void playEnterAnimation(Rect sourceBound, ViewGroup view) {
        animationHelper = new AnimationHelper(sourceBound, view);
        animationHelper.addAnimView(rootContentLayout);
        animationHelper.addAnimView(clickCardFrame);
        animationHelper.addAnimView(clickCardImage);
        animationHelper.setAnimationEndListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                NileAccessoryDetailActivity.super.finish();
                overridePendingTransition(com.huawei.nile.R.anim.no_anim, com.huawei.nile.R.anim.no_anim);
            }
        });
        animationHelper.startEnterAnimation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action accessorytoolbar if it is present.
        getMenuInflater().inflate(R.menu.accessory_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids are checked independently, and the method returns true for every item, marking
        // the selection as handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        if (id == com.huawei.nile.R.id.actionMore) {
            moreMenuPopup.show(menuIcon);
        }
        return true;
    }


    @Override
    protected void initListener() {
        navigationIcon.setClickable(true);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within 2000 ms of the last is ignored, so the page cannot close or
                // navigate home twice.
                if (ClickThrottle.isFastClickWithin(2000L)) {
                    return;
                }
                if (TextUtils.isEmpty(region)) {
                    finish();
                } else {
                    goBackToHome();
                }

            }
        });

        menuIcon.setClickable(true);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.report("oper_key", "01312001");
                moreMenuPopup.show(menuIcon);
            }
        });

        if (shortCourtCard != null) {
            shortCourtCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BiReporter.report("oper_key", "01306001");
                    Intent intent = new Intent(getBaseContext(), NileTouchSettingActivity.class);
                    // NEW_TASK with SINGLE_TOP is needed because the intent uses the base context
                    // rather than the activity. SINGLE_TOP reuses an existing top instance instead
                    // of stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("mac", mac);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                }
            });
        }
        updateCheckCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.report("oper_key", "01311001");
                // Nothing in this class reads this flag back.
                checkRequested = true;
                Intent intent = new Intent(getBaseContext(), AudioOtaCheckActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("productId", productId);
                // Without a known new version, the check screen receives only mac and productId.
                // With one, it also gets the cached OTA version, size and the current
                // silent-update choice.
                if (newVersionAvailable) {//已经同步到
                    intent.putExtra("ersionId", DeviceInfoManager.getInstance().getOtaInfo().getVersionId());
                    intent.putExtra("version", DeviceInfoManager.getInstance().getOtaInfo().getVersion());
                    intent.putExtra("size", DeviceInfoManager.getInstance().getOtaInfo().getSize());
                    intent.putExtra("isHaveNewVersion", newVersionAvailable);
                    intent.putExtra("isCurrent", false);
                    intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
                }
                startActivity(intent);
            }
        });
        helpCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.report("oper_key", "01310001");
                Intent intent = new Intent();
                // The FAQ page lives in the package stored in shPkgName. If that package has no
                // such activity, startActivity throws ActivityNotFoundException, which is only
                // logged.
                intent.setComponent(new ComponentName(shPkgName, "com.huawei.smarthome.local.faq.ui.FaqProxyActivity"));
                try {
                    intent.putExtra("prodId", productId);
                    intent.putExtra("faqFlag", 2);
                    intent.putExtra("faqTitle", deviceName);
                    intent.putExtra("offeringCode", getOfferingCode(productId));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logDebug(TAG, "start FaqProxyActivity error");
                }
            }
        });
        moreMenuPopup.setListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int viewId = v.getId();
                // Opens device settings with request code 20. onActivityResult reads "device_name"
                // from the result to rename the title.
                if (viewId == com.huawei.nile.R.id.tvDeviceSet) {
                    Intent accessoryIntent = new Intent();
                    accessoryIntent.setComponent(new ComponentName(shPkgName,
                            "com.huawei.app.devicecontrol.activity.devices.AccessoryDeviceSettingActivity"));
                    try {
                        accessoryIntent.putExtra("mac", mac);
                        accessoryIntent.putExtra("otherDevice", otherDevice);
                        accessoryIntent.putExtra("deviceName", deviceName);
                        accessoryIntent.putExtra("device_new_name", deviceName);
                        accessoryIntent.putExtra("FirmwareVersion",
                                DeviceInfoManager.getInstance().getFirmwareVersion(mac));
                        LogUtils.logDebug(TAG, "deviceModel = " + DeviceInfoManager.getInstance().getDeviceModel());
                        startActivityForResult(accessoryIntent, 20);
                        BiReporter.report("oper_key", "12302004");
                    } catch (ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "ActivityNotFoundException:AccessoryDeviceSettingActivity");
                    }
                } else if (viewId == com.huawei.nile.R.id.accessoryDeviceDelete) {
                    BiReporter.report("oper_key", "12303011");
                    showDeleteDialog();
                } else if (viewId == com.huawei.nile.R.id.tvClub) {
                    // An empty or null forum domain silently aborts. Otherwise a fixed page path
                    // is appended and the page is opened in whatever app handles ACTION_VIEW for
                    // the URI.
                    try {
                        String url = CommonUtils.getDomain(NileAccessoryDetailActivity.this, "domain_ailife_forum_logout");
                        if (url == null || "".equals(url)) {
                            return;
                        }
                        url += "/forum-4247-1.html";
                        LogUtils.logDebug(TAG, "pollen_club == " + url);
                        Uri imageUri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, imageUri);
                        startActivity(it);
                        BiReporter.report("oper_key", "12304014");
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LogUtils.logDebug(TAG, "BrowerActivity Not Found");
                    }
                } else if (viewId == com.huawei.nile.R.id.tvHelp) {
                    LogUtils.logDebug(TAG, "BrowerActivity tvHelp");
                } else {
                    LogUtils.logDebug(TAG, "BrowerActivity Not Found");
                }
            }
        });




        // Reject only reports the choice; enter opens the NPS activity. Any other id is logged.
        npsPopWindow.setListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int viewId = v.getId();
                if (viewId == com.huawei.nile.R.id.nps_reject) {
                    BiReporter.report("oper_key", "01319002");
                } else if (viewId == com.huawei.nile.R.id.nps_enter) {
                    NpsUtils.startNpsActivity(NileAccessoryDetailActivity.this);
                } else {
                    LogUtils.logInfo(TAG, "unknown view id");
                }
            }
        });

        thirdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while the popup is already showing, so repeated taps do not call
                // show again on an open window.
                if (npsPopWindow.isShowing()) {
                    return;
                }
                npsPopWindow.show(thirdIcon,
                        accessoryManager.getNpsInfo());
            }
        });
    }






    private void showDeleteDialog() {
        //判断弹窗状态
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogBuilder = new DialogBuilder.AlertDialogBuilder(this);
        dialog = dialogBuilder
                .setTitle(getResources().getString(R.string.accessory_audio_delete_device_title))
                .setMessage(getResources().getString(R.string.accessory_audio_delete_device)).setCancelable(false)
                .addButton(getResources().getString(R.string.accessory_audio_ota_cancel),
                        getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            BiReporter.report("oper_key", "12303012");
                            dialog.dismiss();
                        }).addButton(getResources().getString(R.string.accessory_audio_delete),
                        getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            // Dismisses before deleting, so the dialog is gone before the delete
                            // request's callback can finish the page.
                            dialog.dismiss();
                            deleteDevice();
                            BiReporter.report("oper_key", "12303013");
                        }).create();
        dialog.show();
    }

    private void deleteDevice() {
        // Re-reads the id from DeviceInfoManager, which initData filled from the launch intent,
        // instead of relying on the field alone.
        deviceId = DeviceInfoManager.getInstance().getDeviceId();
        DeviceManager.getInstance().deleteDevice("12345", deviceId, productId,
                this, new DeleteCallback() {
                    @Override
                    public void onSuccess(int errcode, String msg, String response) {
                        LogUtils.logDebug(TAG, "deleteDevice onSuccess code = " + errcode + ",msg = " + msg
                                + ",response = " + response);
                        // On success the manager's auth resource is released and the preference
                        // entry keyed by the digest of the encoded MAC is removed. A null or empty
                        // digest skips the removal.
                        accessoryManager.releaseAuthResource();
                        String macAddress = DeviceIdEncoder.digest(DeviceIdEncoder.encode(mac));
                        if (!StringUtils.isEmpty(macAddress)) {
                            SharedPreferenceUtils.remove(macAddress);
                        }

                        // finish touches views and runs the exit animation, so it is posted to the
                        // UI thread in case the callback arrives on another thread.
                        runOnUiThread(() -> closePage());

                    }

                    private void closePage() {
                        finish();
                    }

                    @Override
                    public void onFailure(int errcode, String msg, String response) {
                        LogUtils.logDebug(TAG, "deleteDevice onFailure errcode = " + errcode + ",msg = " + msg
                                + ",response = " + response);
                        // On failure the page stays open and only a short toast appears; no local
                        // data is changed.
                        ToastUtil.showShortToastText("删除设备失败");
                    }
                });
    }

    /**
     * Every input returns the same offering code; only the log differs. For example, "" logs a
     * debug line, "ZA04" logs the code once, and "ZA05" logs an unsupported-pid error and then the
     * same code.
     */
    public static String getOfferingCode(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) {
            String walrusOfferingCode = "OFFE00145126";
            LogUtils.logDebug(TAG, "pid isEmpty, walrus offeringCode = " + walrusOfferingCode);
            return walrusOfferingCode;
        }
        switch (deviceType) {
            case "ZA04":
                break;
            default:
                LogUtils.logError(TAG, " not support the pid:" + deviceType);
        }
        String errorPairOfferingCode = "OFFE00145126";

        LogUtils.logDebug(TAG, "walrus offeringCode = " + errorPairOfferingCode);

        return errorPairOfferingCode;
    }

    /**
     * 连接状态回调
     *
     * @param connected 耳机是否连接
     */
    @Override
    public void onConnectState(boolean connected) {
        LogUtils.logInfo(TAG, "onConnectState ===  " + connected);
        connectCard.updateConnectState(connected);
        // Click animation type 1 is set again on every state change, before the enabled state is
        // applied.
        shortCourtCard.setClickAnimationType(1);
        helpCard.setClickAnimationType(1);
        updateCheckCard.setClickAnimationType(1);
        // Only the short-court and update cards are disabled; the help card stays usable while
        // disconnected.
        setCardsEnabled(connected);
        if (connected) {
            DeviceInfoManager.getInstance().setStatusText("");
            // On connect, device info and battery are queried and the connecting indicator and
            // connect-card dialog are closed. The OTA and battery callbacks then fill in the rest.
            accessoryManager.queryDeviceInfo();
            accessoryManager.queryBattery();
            hideConnecting();
            connectCard.dismissDialog();
        } else {
            // On disconnect, the new-version badge is hidden, both charge states are set to 4, and
            // any delete dialog is closed so it cannot act on a lost connection.
            updateIcon.setVisibility(View.GONE);
            DeviceInfoManager.getInstance().setLeftChargeState(4);
            DeviceInfoManager.getInstance().setRightChargeState(4);
            DeviceInfoManager.getInstance().setStatusText("");
            //连接状态变更时，消灭Dialog
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Stored in the inherited connected field after the UI update, so code reading it sees the
        // state the cards already show.
        this.connected = connected;
        if (ancFragment != null) {
            //连接状态
            ancFragment.onConnectionStateChanged(connected);
        }
    }

    private void setCardsEnabled(boolean isEnable) {
        // Disabled cards drop to 38% opacity as well as rejecting clicks.
        shortCourtCard.setAlpha(isEnable ? 1f : 0.38f);
        shortCourtCard.setEnabled(isEnable);
        updateCheckCard.setAlpha(isEnable ? 1f : 0.38f);
        updateCheckCard.setEnabled(isEnable);
    }

    @Override
    protected void onSppConnectStarted() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectStarted");
        // Shows the disconnected state first, so the cards are disabled while the connecting
        // indicator is visible.
        onConnectState(false);
        showConnecting();
    }

    @Override
    protected void onSppConnected() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnected");
        onConnectState(true);
    }

    @Override
    protected void onSppDisConnected() {
        LogUtils.logDebug(TAG, " -------------------------- onSppDisConnected");
        // Disconnect and failure run the same steps: hide the spinner, then show the disconnected
        // state.
        hideConnecting();
        onConnectState(false);
    }

    @Override
    protected void onSppConnectionFailed() {
        LogUtils.logDebug(TAG, " -------------------------- onSppConnectionFailed");
        hideConnecting();
        onConnectState(false);
    }

    @Override
    public void onDataReady() {

    }

    /**
     * 设备信息回调
     *
     * @param bNewVersion  是否有新版本
     * @param ersionID     新版本号
     */
    @Override
    public void onOtaVersionChecked(boolean bNewVersion, String ersionID) {
        // The badge and flag always follow the latest check. The version string is stored in the
        // OTA info only when a new version exists, so a negative result leaves the cached version
        // untouched.
        updateIcon.setVisibility(bNewVersion ? View.VISIBLE : View.GONE);
        newVersionAvailable = bNewVersion;
        if (bNewVersion) {//置位获取最新版本号
            DeviceInfoManager.getInstance().getOtaInfo().setVersion(ersionID);
        }
    }

    /**
     * 电量发生变化回调
     *
     * @param batteryPercent 电量信息对象
     */
    @Override
    public void onBatteryPercent(BatteryPercent batteryPercent) {
        // Stamps the receive time on the object before storing it. A null value skips the stamp
        // but is still passed to setBatteryPercent.
        if (batteryPercent != null) {
            batteryPercent.setTimestamp(System.currentTimeMillis());
        }
        DeviceInfoManager.getInstance().setBatteryPercent(mac, batteryPercent);
    }

    @Override
    public void showOtaUpdate(String fileSize, String version, String versionId, boolean isUpdateForce) {
        // Posts to the UI thread because the dialog must be built there, whichever thread delivers
        // this callback.
        runOnUiThread(() -> showNewVersionDialog(version, fileSize, versionId));
    }

    private void showNewVersionDialog(String newVersion, String fileSize, String versionId) {
        String dlgTitle = getString(com.huawei.nile.R.string.accessory_update_download_android_update);
        String cancel = getString(com.huawei.nile.R.string.accessory_leter);

        // Substitutes a fixed fallback name, also stored in deviceName, so the format string never
        // receives an empty name.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "FreeBuds 3";
        }
        // The remind string takes its arguments in the order version, device name, file size.
        String stringAudio = String.format(Locale.ROOT,
                getString(com.huawei.nile.R.string.accessory_newversion_dialog_remind_str), newVersion, deviceName, fileSize);
        String accessoryCentent = TextFormatter.of("004O", this).format("");
        DialogBuilder.CheckDialogBuilder checkDialogBuilder = new DialogBuilder.CheckDialogBuilder(this);
        final String wifi = DeviceInfoManager.getInstance().getWifiInfo();
        // The auto-update checkbox appears only for devices whose Wi-Fi info is not reported as
        // old. In that case silentUpdateOpen is reset to true to match the pre-checked box;
        // otherwise the previous value is kept.
        boolean older = accessoryManager.isOldVersion(wifi);
        if (!older) {
            silentUpdateOpen = true;
            checkDialogBuilder.setSubText(getResources()
                    .getString(com.huawei.nile.R.string.nile_wifi_auto_sub)).setChecked(true)
                    .setOnCheckedChangeListener((buttonView, isChecked) -> onAutoUpdateChecked(buttonView, isChecked));
        }
        checkDialogBuilder.setTitle(getResources().getString(com.huawei.nile.R.string.accessory_check_upgrade))
                .setMessage(stringAudio).setSubText(accessoryCentent).setCancelable(false)
                .addButton(dlgTitle, getResources().getColor(com.huawei.nile.R.color.smarthome_functional_blue),
                        (dialog, button) -> onUpdateClick(versionId, newVersion, fileSize,
                                dialog, button))
                .addButton(getResources().getString(com.huawei.nile.R.string.accessory_info_detail),
                        getResources().getColor(com.huawei.nile.R.color.smarthome_functional_blue),
                        (dialog, button) ->
                                onDetailClick(versionId, newVersion, fileSize, dialog, button))
                .addButton(cancel, getResources().getColor(com.huawei.nile.R.color.smarthome_functional_blue),
                        (dialog, button) -> onLaterClick(dialog, button)).create().show();
    }

    private void onAutoUpdateChecked(CompoundButton buttonView, boolean isChecked) {
        silentUpdateOpen = isChecked;
    }

    private void onUpdateClick(String versionId, String version,
                               String fileSize, DialogInterface dialog, int button) {
        dialog.dismiss();
        // Only the update button writes the silent-update setting to the device. It does so just
        // when the option is on, and it sets need_download so the OTA screen downloads
        // immediately.
        if (silentUpdateOpen) {
            accessoryManager.setSilentUpdate("1");
        }
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", fileSize);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        intent.putExtra("need_download", true);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    private void onDetailClick(String versionId, String version,
                               String fileSize, DialogInterface dialog, int button) {
        // Opens the same OTA screen as the update button but without need_download and without
        // changing the silent-update setting.
        dialog.dismiss();
        Intent intent = new Intent(getBaseContext(), AudioOtaUpdateActivity.class);
        intent.putExtra("ersionId", versionId);
        intent.putExtra("version", version);
        intent.putExtra("size", fileSize);
        intent.putExtra("isCurrent", false);
        intent.putExtra("isSilentUpdateOpen", silentUpdateOpen);
        intent.putExtra("productId", productId);
        startActivity(intent);
    }

    private static void onLaterClick(DialogInterface dialog, int button) {
        dialog.dismiss();
    }

    @Override
    public void updateLeftBattery(boolean isCharging, int percent) {

    }

    @Override
    public void updateRightBattery(boolean isCharging, int percent) {

    }

    @Override
    public void updateBoxBattery(boolean isCharging, int percent) {

    }

    @Override
    public void onNpsStateChanged(int bState) {
        LogUtils.logInfo(TAG, "msg = " + bState);
        // State 1 shows the title icon and opens the survey popup; state 2 shows only the icon.
        // Any other value closes the popup and makes the icon INVISIBLE, so it keeps its space in
        // the title bar.
        switch (bState) {
            case 1:
                thirdIcon.setImageResource(com.huawei.nile.R.drawable.ic_question_title_card_positive);
                if (npsPopWindow != null) {
                    npsPopWindow.show(thirdIcon,
                            accessoryManager.getNpsInfo());
                }
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdIcon.setImageResource(com.huawei.nile.R.drawable.ic_question_title_card_positive);
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            default:
                if (npsPopWindow != null) {
                    npsPopWindow.dismiss();
                }
                thirdIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(TAG, "onResume()");
        // Re-checks Bluetooth on every resume, so the connect card reflects changes made while the
        // page was in the background.
        connectCard.checkBluetooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "onStop()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored entirely. Request 100 with a null bundle falls through
        // to the final branch; for example, code 100 without extras only logs "onActivityResult
        // faild requestCode= 100".
        if (data != null) {
            final Bundle bundle = data.getExtras();
            if (requestCode == 100 && bundle != null) {
                String resetSuccess = bundle.getString("result");
                // Only the exact string "true" under "result" triggers requestPin; any other value
                // or a missing key does nothing.
                if ("true".equals(resetSuccess)) {
                    accessoryManager.requestPin();
                }
            } else if (requestCode == 20) {
                // Request 20 comes from the device-settings launch in the more menu. An empty
                // returned name leaves the title unchanged.
                newDeviceName = data.getStringExtra("device_name");
                if (!TextUtils.isEmpty(newDeviceName)) {
                    deviceName = newDeviceName;
                    titleView.setText(deviceName);
                }
            } else {
                LogUtils.logDebug(TAG, "onActivityResult faild requestCode= " + requestCode);
            }
        }
    }

    @Override
    public void onEvent(EventMessage message) {
        int code = message.getCode();
        switch (code) {
            case 16385:
                // The NPS process is started only once initData has created the manager; before
                // that the event is dropped.
                if (accessoryManager != null) {
                    LogUtils.logInfo(TAG, "startNpsProcess");
                    accessoryManager.startNpsProcess(this, accessoryManager);
                }
                break;
            case 45066:
                // This event carries a MAC string. All accessory activities close only when it
                // matches this page's mac; a non-string payload or a different MAC is ignored.
                if (!(message.getData() instanceof String)) {
                    break;
                }
                String macAddress = (String) message.getData();
                if (!TextUtils.isEmpty(macAddress) && macAddress.equals(mac)) {
                    AccessoryActivityManager.getInstance().finishAllActivities();
                }
                break;
            default:
                break;
        }

    }

    private void goBackToHome() {
        Intent mIntent = new Intent();
        // Only "domestic" and "oversea" lead to a main activity inside this app's package. Any
        // other non-empty region just finishes.
        if ("domestic".equals(region)) {
            mIntent.setClassName(getPackageName(), "com.huawei.smarthome.activity.MainActivity");
            LogUtils.logDebug(TAG, "demo goBack DOMESTIC = " + region);
        } else if ("oversea".equals(region)) {
            mIntent.setClassName(getPackageName(), "com.huawei.smarthome.commoversea.ui.OverseaMainActivity");
            LogUtils.logDebug(TAG, "demo goBack DOMESTIC = " + region);
        } else {
            LogUtils.logDebug(TAG, "demo goBack No match =" + region);
            finish();
            return;
        }
        // CLEAR_TOP brings an existing main activity forward and removes the screens above it. The
        // finally block finishes this page whether or not the start succeeded.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logDebug(TAG, "goBack throw  ActivityNotFoundException");
        } finally {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The connect card is released before super.onDestroy, while the activity is still intact.
        // The global device state is reset afterwards to undo onCreate's setDeviceState(1).
        connectCard.release();
        super.onDestroy();
        DeviceStateManager.getInstance().setDeviceState(0);
    }

    private void showConnecting() {
        connectCard.showConnecting();
    }

    private void hideConnecting() {
        connectCard.hideConnecting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A showing delete dialog is cancelled and rebuilt from dialogBuilder, which
        // showDeleteDialog keeps.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            if (dialogBuilder != null) {
                dialog = dialogBuilder.create();
                dialog.show();
            }
        }

        if (actionLayout != null) {
            // Delayed 200 ms so adjustLayout measures rootContentLayout after it has been laid out
            // for the new configuration.
            actionLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustLayout();
                }
            }, 200);
        }

    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled here and never reaches the default handling. Returning false does
        // not reopen the page because finish has already been called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(region)) {
                finish();
            } else {
                goBackToHome();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        LogUtils.logDebug(TAG, "finish");
        // The manager is released first, so no more device callbacks arrive while the exit
        // animation runs.
        if (accessoryManager != null) {
            accessoryManager.unregisterListener();
            accessoryManager.release();
        }

        int mOrientation = getResources().getConfiguration().orientation;
        boolean need = true;
        // EXTRA_NEED_ANIMATION defaults to true, so the exit animation is skipped only when the
        // launcher explicitly passes false.
        if (getIntent() != null) {
            need = getIntent().getBooleanExtra(IntentKeys.EXTRA_NEED_ANIMATION, true);
        }

        // The exit animation runs only when requested, when an enter animation was set up, and
        // when not in landscape. Its end listener then performs the real finish; any other case
        // finishes at once.
        if (need && animationHelper != null && mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            animationHelper.startExitAnimation();
        } else {
            LogUtils.logError(TAG, "mAnimationHelper is null");
            super.finish();
        }

        // The popup is dismissed at the end, whichever branch above ran.
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

}
