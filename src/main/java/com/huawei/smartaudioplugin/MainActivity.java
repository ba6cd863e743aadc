/*
 * Routes a plugin launch to a product-specific detail screen. onCreate reads productId, mac,
 * subProdId, isFrom and language from the launch intent, applies the language through
 * setHostLanguage and updates device and BI state. It then either opens the help center for
 * encyclopedia launches or retargets the incoming intent to the detail activity matched by
 * productId. The root name kept by AccessoryActivityManager tracks one device's screens at a time:
 * a new mac clears all tracked activities before the detail screen starts. Every path through
 * onCreate ends in finish, so this activity never stays on screen.
 */
package com.huawei.smartaudioplugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.selfservice.ui.HelpActivity;
import com.huawei.accessory.ui.main.AccessoryDetailActivity;
import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.CountryUtil;
import com.huawei.accessory.utils.LocaleManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.accessory.utils.StringUtils;
import com.huawei.accessory.utils.TypeUtils;
import com.huawei.cm530.ui.detail.Cm530DetailActivity;
import com.huawei.hero.activity.HeroAccessoryDetailActivity;
import com.huawei.mermaid.activity.MermaidAccessoryDetailActivity;
import com.huawei.nile.activity.NileAccessoryDetailActivity;
import com.huawei.otter.activity.OtterAccessoryDetailActivity;
import com.huawei.puffer.ui.detail.PufferAccessoryDetailActivity;
import com.huawei.rhein.activity.RheinAccessoryDetailActivity;
import com.huawei.roc.activity.RocAccessoryDetailActivity;
import com.huawei.walrus.activity.WalrusAccessoryDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity  extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Product ids that may open the help center directly; consulted only for launches where isFrom
     * is "encyclopedia".
     */
    private ArrayList supportedProductIds = new ArrayList(Arrays.asList(new String[]{ "ZA07", "ZA08", "ZA09" }));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // super.onCreate is still called before finish on this early exit, because Android rejects
        // an activity whose onCreate returns without calling it.
        if (intent.getExtras() == null) {
            LogUtils.logDebug(TAG, "replugin MainActivity intentExtra.getExtras() == null");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        String productId = intent.getStringExtra("productId");
        String mac = intent.getStringExtra("mac");
        String subProdId = intent.getStringExtra("subProdId");
        String isFrom = intent.getStringExtra("isFrom");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LogUtils.logDebug(TAG, "replugin MainActivity." + CommonUtils.getAppVersion());
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.accessory_main_bg));
        setHostLanguage(intent.getStringExtra("language"));
        // Read before any change, so the check further down compares the new mac with the device
        // whose screens are currently open.
        String activityName = AccessoryActivityManager.getInstance().getRootActivityName();
        BiReporter.setServiceDateList(SharedPreferenceUtils.get(DeviceInfoManager.getInstance().getDeviceSn() + "BIG_DATA", ""));
        DeviceInfoManager.getInstance().setDeviceSn(mac);
        CommonUtils.loadUserPlanSwitch();
        if (DeviceInfoManager.getInstance().isNotificationEnabled()) {
            BiReporter.reportElapsedData();
        }
        // This check runs before the empty-productId exit; an empty or null productId fails it and
        // still reaches that exit. Example: isFrom "encyclopedia" with ZA08 opens HelpActivity,
        // while the same launch with ZA06 falls through to normal routing.
        if (TextUtils.equals(isFrom, "encyclopedia") && !TextUtils.isEmpty(productId) && supportedProductIds.contains(productId)) {
            Intent intentToHelpCenter = new Intent(this, HelpActivity.class);
            intentToHelpCenter.putExtra("deviceName", CountryUtil.getDeviceName(productId));
            intentToHelpCenter.putExtra("prodId", productId);
            startActivity(intentToHelpCenter);
            finish();
            return;
        }
        if (StringUtils.isEmpty(productId)) {
            finish();
            return;
        }
        CountryUtil.setCurrentProductId(productId);
        // The incoming intent becomes the launch intent, so every original extra is forwarded; the
        // branches below only add or overwrite specific ones.
        intent.putExtra("TEST", false);
        if ("004O".equals(productId)) {
            intent.setClass(MainActivity.this, AccessoryDetailActivity.class);
        } else if (TypeUtils.isZb02OrZb04OrZa02OrUndefined(productId)) {
            intent.setClass(MainActivity.this, WalrusAccessoryDetailActivity.class);
        } else if ("ZA01".equals(productId)) {
            intent.setClass(MainActivity.this, Cm530DetailActivity.class);
        } else if ("ZA06".equals(productId)) {
            intent.setClass(MainActivity.this, RocAccessoryDetailActivity.class);
        } else if ("ZA04".equals(productId)) {
            intent.setClass(MainActivity.this, NileAccessoryDetailActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("mac", mac);
        } else if ("ZA07".equals(productId)) {
            intent.setClass(MainActivity.this, MermaidAccessoryDetailActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("mac", mac);
            intent.putExtra("subProdId", subProdId);
        } else if ("ZA08".equals(productId) || "ZB05".equals(productId)) {
            intent.setClass(MainActivity.this, OtterAccessoryDetailActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("mac", mac);
        } else if ("ZA09".equals(productId) || "ZAA4".equals(productId)) {
            intent.setClass(MainActivity.this, HeroAccessoryDetailActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("mac", mac);
        } else if ("ZAA1".equals(productId)) {
            intent.setClass(this, PufferAccessoryDetailActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("mac", mac);
        } else if ("ZAA2".equals(productId)) {
            intent.setClass(MainActivity.this, RheinAccessoryDetailActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("mac", mac);
        } else {
            LogUtils.logError(TAG, "productId = " + productId + " can not find the matched product");
            finish();
            return;
        }
        // Example: with root name AA and mac BB, all tracked activities finish, the root becomes
        // BB and the detail screen starts. With mac AA nothing new starts, and the screens already
        // open stay as they are.
        if (TextUtils.isEmpty(activityName) || !activityName.equals(mac)) {
            AccessoryActivityManager.getInstance().finishAllActivities();
            AccessoryActivityManager.getInstance().setRootActivityName(mac);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Converts a language tag into the numeric code LocaleManager takes. A non-empty argument
     * wins: en-UK gives 1, zh-CN gives 2, anything else 0. Without one, the host app's SmartHome
     * preferences are read instead, where the English value is en rather than en-UK, and an unset
     * value gives 0. If the host context is unavailable, the method returns without changing the
     * locale.
     */
    public void setHostLanguage(String language) {
        int result;
        if (!TextUtils.isEmpty(language)) {
            if ("en-UK".equals(language)) {
                result = 1;
            } else {
                if ("zh-CN".equals(language)) {
                    result = 2;
                } else {
                    result = 0;
                }
            }
        } else {
            Context context = com.qihoo360.replugin.RePlugin.getHostContext();
            if (context == null) {
                LogUtils.logDebug(TAG, "setHostLanague mContext is null");
                return;
            }
            String mLanguage = context.getSharedPreferences("SmartHome", 0).getString("language", "");
            LogUtils.logDebug(TAG, "smarthome  mLanguage = " + mLanguage);
            if ("en".equals(mLanguage)) {
                result = 1;
            } else {
                if ("zh-CN".equals(mLanguage)) {
                    result = 2;
                } else {
                    result = 0;
                }
            }
        }
        LocaleManager.getInstance().setLanguage(result);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "  onStop()  ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "  onDestroy()  ");
    }
}
