/*
 * Shows a two-column grid of introduction entries for the product named by the "prodId" intent
 * extra. The entries are read from the bundled knowledge.json asset and tagged with the country
 * group that contains the current country. A header back button closes the screen, and an overflow
 * icon opens a MoreMenu whose detection entries depend on two feature switches read in onCreate.
 * When a device serial number is known, a Bluetooth connection listener keeps the overflow icon in
 * step with the connection, and onDestroy removes it. Menu picks start either local detection or
 * remote detection verification.
 */
package com.huawei.accessory.selfservice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.R;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.selfservice.adapter.IntroductionAdapter;
import com.huawei.accessory.selfservice.model.CountryGroup;
import com.huawei.accessory.selfservice.model.Introduction;
import com.huawei.accessory.selfservice.model.Product;
import com.huawei.accessory.selfservice.model.ProductResponse;
import com.huawei.accessory.selfservice.ui.detection.DetectActivity;
import com.huawei.accessory.selfservice.ui.remotedetection.InputVerifyActivity;
import com.huawei.accessory.selfservice.widget.MoreMenu;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.FeatureConfigUtil;
import com.huawei.accessory.utils.SecretKeyUtils;
import com.huawei.accessory.utils.LanguageUtil;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * help interface.
 */
public class IntroductionActivity extends BaseActivity implements MoreMenu.MenuItemClickListener {
    private static final String TAG = "IntroductionActivity";
    private RecyclerView recyclerView;

    private FrameLayout backLayout;

    private TextView titleView;

    private View includeView;

    private IntroductionAdapter adapter;

    private String productId;

    private String deviceName;

    private List<Object> items;

    private GridLayoutManager layoutManager;

    private String defaultCodeOne = "13";

    private String defaultCodeTwo = "14";
    private MoreMenu moreMenu;
    private ImageView menuMoreIcon;
    /**
     * Both switches start false and are set only by readFeatureSwitches, which runs before the
     * views are built.
     */
    private boolean detectSwitchOn = false;
    private boolean remoteDetectSwitchOn = false;

    /**
     * Each callback routes view changes through the runOnUiThread wrappers. Connecting refreshes
     * the icon only when at least one detection switch is on, while a disconnect or failed
     * connection always dismisses the menu and hides the icon.
     */
    private AccessoryBluetoothDevice.ConnectionListener connectionListener = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
        }

        @Override
        public void onReconnecting() {
        }

        @Override
        public void onConnected() {
            if (detectSwitchOn || remoteDetectSwitchOn) {
                updateMenuOnUiThread();
            }
        }

        @Override
        public void onDisconnected() {
            hideMenuOnUiThread();
        }

        @Override
        public void onConnectionFailed() {
            hideMenuOnUiThread();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        productId = getIntent().getStringExtra("prodId");
        deviceName = getIntent().getStringExtra("deviceName");
        // Must run before initViews, which reads both switches to decide whether to refresh the
        // menu for a device that is already connected.
        readFeatureSwitches();
        initViews();
        initRecyclerView();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.help_recommend));
        includeView = findViewById(R.id.include2);
        includeView.setVisibility(View.GONE);
        backLayout = (FrameLayout) findViewById(R.id.fl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreMenu = new MoreMenu(this, this);
        menuMoreIcon = (ImageView) findViewById(R.id.iv_menuMore);
        menuMoreIcon.setImageResource(R.mipmap.icon_menu_more);
        menuMoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BiReporter.appendServiceDate("oper_key", "10301041");
                // The switch values read at creation are passed on every show, so the menu lists
                // only the enabled detection entries.
                moreMenu.show(menuMoreIcon, detectSwitchOn, remoteDetectSwitchOn);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // With no known serial number, no listener is registered, and the icon keeps whatever
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(DeviceInfoManager.getInstance().getDeviceSn())) {
            // Covers a device that is already connected when the screen opens; later changes
            // arrive through connectionListener.
            if (BluetoothDeviceManager.getInstance().isConnected(DeviceInfoManager.getInstance().getDeviceSn())) {
                if (detectSwitchOn || remoteDetectSwitchOn) {
                    updateMenuOnUiThread();
                }
            }
            // The same serial number is used in onDestroy to remove this listener again.
            BluetoothDeviceManager.getInstance()
                    .addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), connectionListener);
        }
    }

    private void initRecyclerView() {
        // The list is reused and cleared rather than replaced, because the span lookup below reads
        // this same instance.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        String savedDeviceName = DeviceInfoManager.getInstance().getDeviceName();
        if (!TextUtils.isEmpty(savedDeviceName)) {
            SharedPreferenceUtils.get(DeviceIdEncoder.encode(savedDeviceName), false);
        }
        if (loadIntroductions(productId) == null) {
            return;
        }
        for (Introduction introduction : loadIntroductions(productId)) {
            items.add(introduction);
        }
        adapter = new IntroductionAdapter(this, items, deviceName, productId);
        // The grid has 4 spans and each Introduction takes 4 / 2 = 2 of them, giving two entries
        // per row.
        layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions past the end of the list, and items that are not Introductions, get a
                // span size of 0.
                if (null == items || items.size() <= 0 || position >= items.size()) {
                    return 0;
                }
                Object item = items.get(position);
                if (item instanceof Introduction) {
                    return 4 / 2;
                }
                return 0;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void readFeatureSwitches() {
        // Both switches come from the "feature_switch" section of CONFIG_1 for the current
        // product, under separate keys.
        detectSwitchOn = FeatureConfigUtil.getFeatureSwitch(this, productId,
                FeatureConfigUtil.FeatureConfigKey.CONFIG_1, "feature_switch", "self_service_detection");
        LogUtils.logInfo(TAG, "detect switch : " + detectSwitchOn);
        remoteDetectSwitchOn = FeatureConfigUtil.getFeatureSwitch(this, productId,
                FeatureConfigUtil.FeatureConfigKey.CONFIG_1, "feature_switch", "self_service_remote_detection");
        LogUtils.logInfo(TAG, "remote detect switch : " + remoteDetectSwitchOn);
    }

    /**
     * Returns an empty list when the asset is empty, does not parse, or has no country groups.
     * Otherwise it returns the introductions of the matching product, each stamped with the id of
     * the first country group whose country list holds the current country. Example: with country
     * "FR" and groups A = [DE] and B = [FR, IT], every entry gets "B". If no group matches, the id
     * stays "".
     */
    private List<Introduction> loadIntroductions(String prodId) {
        // read json file
        List<Introduction> result = new ArrayList<Introduction>();
        final String json = SecretKeyUtils.normalizeString(SecretKeyUtils.readAssetFile("knowledge.json", this));
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        ProductResponse response = CommonUtils.parseJson(json, ProductResponse.class);
        if (response != null) {
            List<CountryGroup> countryGroups = response.getCountryGroups();
            if (countryGroups == null) {
                return result;
            }
            String country = LanguageUtil.getCountry();
            String correctGroupId = "";
            // The loop stops at the first matching group, so a country listed in several groups
            // takes the earliest one.
            for (CountryGroup countryGroup : countryGroups) {
                if (countryGroup.getCountries().contains(country)) {
                    correctGroupId = countryGroup.getId();
                    break;
                }
            }
            List<Product> products = response.getData();
            if (products != null) {
                for (Product product : products) {
                    // The loop does not stop on a match, so a later product with the same id
                    // replaces an earlier result. If getIntroductions yields null, that null is
                    // what gets returned.
                    if (prodId.equals(product.getProductId())) {
                        result = product.getIntroductions();
                        if (result != null) {
                            for (Introduction introduction : result) {
                                introduction.setCountryGroupId(correctGroupId);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener here stops connection callbacks from touching the views of a
        // finished activity.
        BiReporter.appendServiceDate("oper_key", "10201034");
        BluetoothDeviceManager.getInstance()
                .removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), connectionListener);
    }

    private void hideMenuOnUiThread() {
        runOnUiThread(() -> hideMenu());
    }

    private void hideMenu() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
        // The popup is dismissed before the icon it is anchored to is hidden.
        menuMoreIcon.setVisibility(View.GONE);
    }

    private void updateMenuOnUiThread() {
        runOnUiThread(() -> updateMenuVisibility());
    }

    private void updateMenuVisibility() {
        // The icon becomes visible only for a Chinese locale with product id "ZA07". In every
        // other case this method leaves the icon's visibility unchanged.
        if (LanguageUtil.isChineseLocale() && productId.equals("ZA07")) {
            if ("ZA09".equals(productId)) {
                menuMoreIcon.setVisibility(View.GONE);
            } else {
                menuMoreIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMenuItemClick(int position) {
        // Position 3 starts DetectActivity and passes the device serial number as the "mac" extra.
        // Position 1 starts remote detection verification. Any other position is only logged.
        if (position == 3) {
            BiReporter.appendServiceDate("oper_key", "10301028");
            Intent aiSpeech = new Intent(this, DetectActivity.class);
            aiSpeech.putExtra("mac", DeviceInfoManager.getInstance().getDeviceSn());
            startActivity(aiSpeech);
        } else if (position == 1) {
            // remote detection
            BiReporter.appendServiceDate("oper_key", "10301027");
            Intent distantDiagnosisIntent = new Intent(this, InputVerifyActivity.class);
            startActivity(distantDiagnosisIntent);
        } else {
            LogUtils.logInfo(TAG, "onClickPos= " + position);
        }
    }
}
