/*
 * Hosts the custom hearing settings flow. It reads the mac, product, model and environment state
 * from the launching intent, swaps the start, ready, appraise, finish and error fragments by tag
 * in one container, and gives each fragment a bundle with those values plus the latest results.
 * HearingCustomSettingsPresenter picks the screen through navigate and receives the environment
 * state on every resume and pause. A connection listener reconnects to the mac after a disconnect
 * or a failure. The tag, error flag, mac, environment state and results survive recreation through
 * saved instance state.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.AccessoryBluetoothDevice;
import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.widget.dialog.DialogBuilder.AlertDialogBuilder;
import com.huawei.commonutils.audio.AudioStateMonitor;
import com.huawei.productfeature.R;
import com.huawei.productfeature.hearing.base.audio.AudioPlayer;
import com.huawei.productfeature.hearing.base.mvp.HearingBaseCompatActivity;
import com.huawei.productfeature.hearing.basesettings.HearingBaseSettingsActivity;

import java.util.HashMap;
import java.util.Map;

public class HearingCustomSettingsActivity extends HearingBaseCompatActivity {
    private ViewStub menuStub;
    private ImageView menuIcon;
    /**
     * Set by showErrorFragment and cleared by hideErrorFragment; it is saved so a recreated
     * activity shows the error again.
     */
    private Boolean hasError = false;
    /**
     * Tag of the fragment last shown by showFragment. An empty value means the start fragment, and
     * the two finish tags change what onPause does.
     */
    private String currentFragmentTag;
    private String mac;
    private String productId;

    private String modelId;
    /**
     * Intent extra hearing_environment, 0 when absent; it is passed to the controller on every
     * resume and pause.
     */
    private int environmentState;
    /**
     * Replaced only by a non-empty array in setResultData, and put into every fragment bundle
     * under the key result.
     */
    private double[] resultData;
    private Fragment currentFragment;
    private HearingCustomSettingsPresenter controller;
    private boolean isIdle = true;
    /**
     * Maps each tag to one fragment instance, filled by findOrCreateFragment. initFragments
     * rebuilds it empty and onDestroy sets it to null.
     */
    private Map<String, Fragment> fragmentCache;
    private final Handler handler = new Handler();
    /**
     * Kept as one instance so the retry in onConnectionFailed and onDestroy can remove the
     * pending reconnect before posting or exiting.
     */
    private Runnable connectRunnable = () -> connectDevice();



    private void connectDevice() {
        BluetoothDeviceManager.getInstance().connectDeviceWithListener(mac, bluetoothCallback);
    }

    /**
     * Registered in registerBluetoothListener under the device serial and removed in onDestroy.
     * Only a disconnect or a failure does more than set isIdle, and both return early when mac
     * fails BluetoothAdapter.checkBluetoothAddress, a null mac included.
     */
    private AccessoryBluetoothDevice.ConnectionListener bluetoothCallback = new AccessoryBluetoothDevice.ConnectionListener() {
        @Override
        public void onConnectStarted() {
            // isIdle decides in onExitConfirmed whether HearingBaseSettingsActivity is finished as
            // well; false once a reconnect has been asked for or has started.
            isIdle = false;
        }

        @Override
        public void onDisconnected() {
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                LogUtils.logInfo("HearingCustomSettingsActivity", " can not connect the device whose mac is invalid ");
                return;
            }
            // A disconnect reconnects at once with this same listener, so a failed attempt comes
            // back through onConnectionFailed.
            BluetoothDeviceManager.getInstance().connectDeviceWithListener(mac, bluetoothCallback);
            isIdle = false;
        }

        @Override
        public void onConnectionFailed() {
            if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                LogUtils.logInfo("HearingCustomSettingsActivity", " can not connect the device whose mac is invalid ");
                return;
            }
            // A failure retries after 1500 ms. The pending retry is removed first, so repeated
            // failures keep at most one retry queued.
            handler.removeCallbacks(connectRunnable);
            handler.postDelayed(connectRunnable, 1500);
        }

        @Override
        public void onReconnecting() {

        }

        @Override
        public void onConnected() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initMenuIcon runs first, so menuIcon exists both for setListeners and for showFragment,
        // which hides it on the finish screens.
        setContentView(getLayoutId());
        initMenuIcon();
        initData();
        setListeners();
    }

    protected int getLayoutId() {
        return R.layout.hearing_customsettings_activity_custom_settings;
    }

    protected void initMenuIcon() {
        menuStub = findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon_container);
        // Inflating the stub yields the app bar's menu container, and its icon becomes the cancel
        // button that opens the exit dialog.
        menuIcon = menuStub.inflate().findViewById(com.huawei.accessory.R.id.hwappbarpattern_menu_icon);
        menuIcon.setImageResource(R.drawable.ic_public_cancel);
        menuIcon.setVisibility(View.VISIBLE);
        setPageBackgroundColor(ContextCompat.getColor(this, R.color.emui_color_subbg));
    }

    protected void initData() {
        mac = getIntent().getStringExtra("mac");
        productId = getIntent().getStringExtra("productId");
        modelId = getIntent().getStringExtra("modelId");
        environmentState = getIntent().getIntExtra("hearing_environment", 0);
        LogUtils.logDebug("HearingCustomSettingsActivity", "Environmentstate=" + environmentState);
        // The start fragment is shown before the listener is registered and before
        // controller.navigate chooses the screen for modelId.
        controller = new HearingCustomSettingsPresenter(this, HearingCustomSettingsModel.getInstance(mac));
        initFragments();
        registerBluetoothListener();
        controller.navigate(modelId, this);
    }

    private void initFragments() {
        fragmentCache = new HashMap<>();
        // At first creation the tag is null, so the start fragment is shown; after a restore the
        // saved tag is used. Each call also swaps the cache for a new empty map.
        if (TextUtils.isEmpty(currentFragmentTag)) {
            currentFragmentTag = "HearingCustomStartFragment";
        }
        showFragment(currentFragmentTag, new Bundle());
    }

    public void showErrorFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns early when the error fragment is already visible, so repeated calls do not stack
        // transactions.
        Fragment fragment = findOrCreateFragment("fragment_tag_error", fragmentManager);
        if (fragment == null || fragment.isVisible()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Unlike showFragment, this adds the error fragment over the current one and only hides
        // the current one, so hideErrorFragment can show it again without creating a new instance.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment).commit();
        } else {
            Bundle bundle = new Bundle();
            if (null != mac) {
                bundle.putString("mac", mac);
                bundle.putString("productId", productId);
            }
            fragment.setArguments(bundle);
            transaction.add(R.id.fl_fragment, fragment, "fragment_tag_error")
                    .commit();
        }
        hasError = true;
    }

    public void hideErrorFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only an added, visible error fragment is hidden, and currentFragment is shown again in
        // the same transaction.
        Fragment fragment = findOrCreateFragment("fragment_tag_error", fragmentManager);
        if (fragment == null) {
            return;
        } else if (fragment.isAdded() && fragment.isVisible()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.show(currentFragment);
            transaction.commit();
            hasError = false;
        }
    }

    /**
     * Shows the specified fragment
     *
     * @param tag fragment tag
     *  @param bundle data for fragment
     */
    public void showFragment(String tag, Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = findOrCreateFragment(tag, fragmentManager);
        // The finish screens hide the cancel icon, even when no fragment exists for the tag.
        if (tag.equals("HearingCustomFinishFragment") || tag.equals("HearingCustomFinishWithApplyFragment")) {
            menuIcon.setVisibility(View.GONE);
        }
        if (fragment == null) {
            return;
        }
        // Bundle values are added only when mac is known, and resultData may still be null here.
        if (null != mac) {
            bundle.putString("mac", mac);
            bundle.putString("productId", productId);
            bundle.putString("modelId", modelId);
            bundle.putDoubleArray("result", resultData);
        }
        currentFragment = fragment;
        currentFragmentTag = tag;
        fragment.setArguments(bundle);
        // replace removes every fragment in fl_fragment, including an error fragment added by
        // showErrorFragment.
        fragmentManager.beginTransaction().replace(R.id.fl_fragment, fragment, tag).commit();
    }

    private Fragment findOrCreateFragment(String tagName, FragmentManager fragmentManager) {
        // Lookup order is the local map, then the FragmentManager by tag (a fragment the system
        // restored), then a new instance for a known tag. An unknown tag is logged and null is
        // returned.
        Fragment fragment = fragmentCache.get(tagName);
        if (null != fragment) {
            return fragment;

        } else {
            fragment = fragmentManager.findFragmentByTag(tagName);
            if (fragment != null) {
                fragmentCache.put(tagName, fragment);
                return fragment;
            } else {
                switch (tagName) {
                    case "HearingCustomStartFragment":
                        fragment = new HearingStartFragment();
                        fragmentCache.put("HearingCustomStartFragment", fragment);
                        break;
                    case "HearingCustomReadyFragment":
                        fragment = new HearingCustomReadyFragment();
                        fragmentCache.put("HearingCustomReadyFragment", fragment);
                        break;
                    case "HearingCustomAppraiseFragment":
                        fragment = new AppraiseFragment();
                        fragmentCache.put("HearingCustomAppraiseFragment", fragment);
                        break;
                    case "HearingCustomFinishWithApplyFragment":
                        fragment = new HearingCustomFinishWithApplyFragment();
                        fragmentCache.put("HearingCustomFinishWithApplyFragment", fragment);
                        break;
                    case "HearingCustomFinishFragment":
                        fragment = new HearingCustomFinishFragment();
                        fragmentCache.put("HearingCustomFinishFragment", fragment);
                        break;
                    case "fragment_tag_error":
                        fragment = new HearingCustomErrorFragment();
                        fragmentCache.put("fragment_tag_error", fragment);
                        break;
                    default:
                        LogUtils.logDebug("HearingCustomSettingsActivity", "don't find fragment tag.");
                        break;
                }
            }
        }
        return fragment;
    }

    private void onMenuIconClick(View view) {
        showExitDialog();
    }

    protected void setListeners() {
        menuIcon.setOnClickListener(view -> onMenuIconClick(view));
    }

    private void registerBluetoothListener() {
        BluetoothDeviceManager.getInstance().addSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), bluetoothCallback);
    }

    public void showExitDialog() {
        new AlertDialogBuilder(this).setMessage((CharSequence) getResources().
                getString(R.string.hearing_appraise_eixt_msg)).addButton(getResources().
                getString(R.string.mermaid_exit), getResources().getColor(R.color.emui_color_handup),
                (dialogInto, which) -> onExitConfirmed(dialogInto, which)).
                addButton(getResources().getString(R.string.mermaid_fitting_detect_tips1), getResources().getColor(R.color.smarthome_functional_blue),
                        (dialogInto, which) -> onExitCancelled(dialogInto, which)).create().show();
    }

    private void onExitConfirmed(DialogInterface dialogInto, int which) {
        if (!isIdle) {
            overridePendingTransition(0, 0);
            // ins is a static field of HearingBaseSettingsActivity, and it is finished with no
            // transition animation.
            HearingBaseSettingsActivity.ins.finish();
        }
        // On confirm this activity always closes, and then the dialog is dismissed.
        finish();
        dialogInto.dismiss();
    }

    /**
     * The second button only closes the dialog and leaves the flow where it was.
     */
    private static void onExitCancelled(DialogInterface dialogInto, int which) {
        dialogInto.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks before leaving
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return false;
        } else {
            // For other keys, volume up and down are consumed while the appraise fragment is added
            // and visible, so the stream volume does not change during the test. This lookup
            // creates and caches an appraise instance if none exists.
            Fragment fragment = findOrCreateFragment("HearingCustomAppraiseFragment", getSupportFragmentManager());
            if (fragment != null) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug("HearingCustomSettingsActivity","onResume");
        // Each resume passes the intent's environment state to setEnhanceEffectModel and starts
        // the audio monitor that AppraiseFragment queries.
        if (null != controller) {
            LogUtils.logDebug("HearingCustomSettingsActivity","onResume set wdrc close Environmentstate=4");
            controller.setEnhanceEffectModel(environmentState);

        }
        AudioStateMonitor monitor = AudioStateMonitor.getInstance(this);
        monitor.startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != controller) {
            // Outside the two finish screens, openHearing is called on leaving.
            // setSwitchEnvironment then receives the environment state in every case, matching the
            // call in onResume.
            if (!"HearingCustomFinishWithApplyFragment".equals(currentFragmentTag) && !"HearingCustomFinishFragment".equals(currentFragmentTag)) {
                LogUtils.logDebug("HearingCustomSettingsActivity","onPause reset wdrc open Environmentstate="+environmentState);
                controller.openHearing();
            }
            controller.setSwitchEnvironment(environmentState);
        }
        AudioStateMonitor monitor = AudioStateMonitor.getInstance(this);
        monitor.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // controller comes from onCreate. The cache is dropped and the pending reconnect removed,
        // so the reconnect cannot run after destruction.
        controller.release();
        if (null != fragmentCache) {
            fragmentCache.clear();
            fragmentCache = null;
        }
        if (null != handler) {
            handler.removeCallbacks(connectRunnable);
        }
        AudioStateMonitor monitor = AudioStateMonitor.getInstance(this);
        monitor.stopListening();
        BluetoothDeviceManager.getInstance().removeSppConnectionListener(DeviceInfoManager.getInstance().getDeviceSn(), bluetoothCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState reads these same keys back; productId and modelId are read from
        // the intent again in onCreate.
        outState.putBoolean("isTesting", controller.getIsTesting());
        outState.putString("currentFragmentTag",
                currentFragmentTag);
        outState.putBoolean("error", hasError);
        outState.putString("mac", mac);
        outState.putInt("environmentState", environmentState);
        outState.putDoubleArray("result", resultData);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so initFragments rebuilds the map and shows the saved tag in
        // place of the fragment that initData showed. A saved isTesting of true shows the error
        // fragment before that, and hasError shows it again afterwards.
        currentFragmentTag = savedInstanceState.getString("currentFragmentTag");
        LogUtils.logDebug("HearingCustomSettingsActivity", "currentFragmentTag=" + currentFragmentTag);
        resultData = savedInstanceState.getDoubleArray("result");
        String mac = savedInstanceState.getString("mac");
        hasError = savedInstanceState.getBoolean("error");
        Boolean isTesting = savedInstanceState.getBoolean("isTesting", false);
        controller.setIsTesting(isTesting);
        if (isTesting) {
            showErrorFragment();
        }
        this.mac = mac;
        initFragments();
        if (hasError) {
            showErrorFragment();
        }
        // Restored last, it overwrites the value that onCreate read from the intent.
        environmentState = savedInstanceState.getInt("environmentState");
    }

    public void setResultData(double[] resultData) {
        // Null or empty arrays are ignored, so the last non-empty result is kept.
        if (null != resultData && resultData.length > 0) {
            this.resultData = resultData;
        }
    }

    /**
     * Stops audio playback when the alarm alert action arrives; any other action is only logged.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logDebug("HearingCustomSettingsActivity", "BroadcastReceiver action=" + action);
            if (null != action && action.equals("com.android.deskclock.ALARM_ALERT")) {
                AudioPlayer.getInstance().stop();
            }
        }
    }
}
