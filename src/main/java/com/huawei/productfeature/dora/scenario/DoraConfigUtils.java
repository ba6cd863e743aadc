/*
 * Turns bundled JSON asset templates into scenario request payloads and looks up audio display
 * titles, plus a few helper dialogs and checks. Each loader reads one asset file with
 * SecretKeyUtils.readAssetFile and parses it with Gson into a fresh model object. Each build
 * method then fills that object with the user's VoiceSettings, an address and a device id, and
 * serializes it back to a JSON string. The device id always comes from the hardware version held
 * by the DeviceInfoManager singleton when isValidDeviceId accepts it, and from the caller's
 * argument otherwise. Most methods take their Context from that singleton, so it must be set up
 * before they are called.
 */
package com.huawei.productfeature.dora.scenario;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.selfservice.common.NetworkUtils;
import com.huawei.accessory.utils.SecretKeyUtils;
import com.huawei.accessory.utils.ToastUtil;
import com.huawei.accessory.utils.cache.CacheManager;
import com.huawei.accessory.widget.dialog.DialogBuilder;
import com.huawei.commonutils.format.FormatUtils;
import com.huawei.productfeature.R;
import com.huawei.productfeature.dora.model.DoraConfig;
import com.huawei.productfeature.dora.model.MorningGreetCloseConfig;
import com.huawei.productfeature.dora.model.MorningGreetConfig;
import com.huawei.productfeature.dora.model.MusicItem;
import com.huawei.productfeature.dora.model.ScenarioConfig;
import com.huawei.productfeature.dora.model.VoiceSettings;

import java.util.ArrayList;
import java.util.List;

public class DoraConfigUtils {
    /**
     * Starts from the short_audio_settings string resource and only replaces it when an item on
     * the page picked by columnType has a value whose name equals musicName. The replacement is
     * the page title, a hyphen and the item name, so page title "A" with item name "B" gives
     * "A-B". The first matching item wins.
     */
    public static String getMusicTitle(String columnType, final String musicName) {
        Context context = DeviceInfoManager.getInstance().getContext();
        String title = context.getResources().getString(R.string.short_audio_settings);
        // A cached DoraConfig under this key takes priority over the bundled asset. It is turned
        // back into JSON so that both sources pass through the same parse step below.
        DoraConfig config = CacheManager.getObject("MusicDataListKey", DoraConfig.class,
            DeviceInfoManager.getInstance().getContext());
        String defaultConfig;
        if (config != null) {
            defaultConfig = new Gson().toJson(config);
        } else {
            defaultConfig =
                SecretKeyUtils.readAssetFile("dora_audio_recourse.json", DeviceInfoManager.getInstance().getContext());
        }
        // A blank string after normalizing, as from a missing asset, skips the lookup and leaves
        // the default title.
        if (!TextUtils.isEmpty(SecretKeyUtils.normalizeString(defaultConfig))) {
            DoraConfig doraConfig = new Gson().fromJson(defaultConfig, DoraConfig.class);
            // An empty columnType or musicName also returns the default title, even when the
            // config parsed correctly.
            if (doraConfig == null || doraConfig.getDataInfo() == null || TextUtils.isEmpty(columnType)
                    || TextUtils.isEmpty(musicName)) {
                return title;
            }
            DoraConfig.DataInfo info = doraConfig.getDataInfo();
            // Each case ends with a switch-level break. The break inside each loop only stops the
            // search at the first match, while the empty-list break leaves the switch with the
            // default title.
            switch (columnType) {
                case "Huawei" :
                    if (info.getHuaweiMusicPage() != null && info.getHuaweiMusicPage().getList() != null) {
                        if (info.getHuaweiMusicPage().getList().size() == 0) {
                            break;
                        }
                        for (MusicItem musicItem : info.getHuaweiMusicPage().getList()) {
                            if (musicItem.getValue() == null || !TextUtils.equals(musicItem.getValue().getName(),
                                    musicName)) {
                                continue;
                            }
                            title = info.getHuaweiMusicPage().getTitleName() + "-" + musicItem.getName();
                            break;
                        }
                    }
                    break;
                case "Netease" :
                    if (info.getNeteaseMusicPage() != null && info.getNeteaseMusicPage().getList() != null) {
                        if (info.getNeteaseMusicPage().getList().size() == 0) {
                            break;
                        }
                        for (MusicItem musicItem : info.getNeteaseMusicPage().getList()) {
                            if (musicItem.getValue() == null || !TextUtils.equals(musicItem.getValue().getName(),
                                    musicName)) {
                                continue;
                            }
                            title = info.getNeteaseMusicPage().getTitleName() + "-" + musicItem.getName();
                            break;
                        }
                    }
                    break;
                case "ximasmart" :
                    if (info.getXimalayaSport() != null && info.getXimalayaSport().getList() != null) {
                        if (info.getXimalayaSport().getList().size() == 0) {
                            break;
                        }
                        for (MusicItem musicItem : info.getXimalayaSport().getList()) {
                            if (musicItem.getValue() == null || !TextUtils.equals(musicItem.getValue().getName(),
                                    musicName)) {
                                continue;
                            }
                            title = info.getXimalayaSport().getTitleName() + "-" + musicItem.getName();
                            break;
                        }
                    }
                    break;
                case "HuaweiFM" :
                // The last named column type and any unrecognised or unlisted column type share
                // this branch, so unknown types are searched against the same page.
                default :
                    if (info.getHuaweiFMRadio() != null && info.getHuaweiFMRadio().getList() != null) {
                        if (info.getHuaweiFMRadio().getList().size() == 0) {
                            break;
                        }
                        for (MusicItem musicItem : info.getHuaweiFMRadio().getList()) {
                            if (musicItem.getValue() == null || !TextUtils.equals(musicItem.getValue().getName(),
                                    musicName)) {
                                continue;
                            }
                            title = info.getHuaweiFMRadio().getTitleName() + "-" + musicItem.getName();
                            break;
                        }
                    }
                    break;
            }
        }
        return title;
    }

    /**
     * Returns a newly parsed template on every call, so callers can change it freely. Returns null
     * when the asset text is blank after normalizing.
     */
    public static MorningGreetConfig loadMorningGreetConfig() {
        String defaultConfig = SecretKeyUtils
                .readAssetFile("dora_morninggreet_parms.json", DeviceInfoManager.getInstance().getContext());
        if (!TextUtils.isEmpty(SecretKeyUtils.normalizeString(defaultConfig))) {
            return new Gson().fromJson(defaultConfig, MorningGreetConfig.class);
        } else {
            return null;
        }
    }

    /**
     * Same pattern as the loader above, using the asset that describes closing the scenario.
     */
    public static MorningGreetCloseConfig loadMorningGreetCloseConfig() {
        String defaultConfig = SecretKeyUtils.readAssetFile("dora_morninggreet_close_parms.json",
            DeviceInfoManager.getInstance().getContext());
        if (!TextUtils.isEmpty(SecretKeyUtils.normalizeString(defaultConfig))) {
            return new Gson().fromJson(defaultConfig, MorningGreetCloseConfig.class);
        } else {
            return null;
        }
    }

    /**
     * Same pattern, for the short-audio scenario template.
     */
    public static ScenarioConfig loadShortAudioConfig() {
        String defaultConfig = SecretKeyUtils.readAssetFile("dora_shortaudio_parms.json",
            DeviceInfoManager.getInstance().getContext());
        if (!TextUtils.isEmpty(SecretKeyUtils.normalizeString(defaultConfig))) {
            return new Gson().fromJson(defaultConfig, ScenarioConfig.class);
        } else {
            return null;
        }
    }

    /**
     * shortAudioJson
     *
     * @param settings
     *            settings
     * @param deviceId
     *            deviceId
     * @param receivedAddress
     *            receivedAddress
     * @param selectedAudio
     *            selectedAudio
     * @return String
     */
    public static String buildShortAudioJson(VoiceSettings settings, String deviceId, String receivedAddress,
        String[] selectedAudio) {
        // The empty string is the failure result. It is returned when settings is null, when the
        // template is missing, or when its config list is empty.
        String jsonStr = "";
        if (settings == null) {
            return jsonStr;
        }
        ScenarioConfig config = loadShortAudioConfig();
        // Only a template with at least one config item is filled in and serialized. Otherwise the
        // empty string from above is returned.
        if (config != null && config.getConfig() != null && config.getConfig().size() > 0) {
            config.setEnable(settings.isSwitchEnable());
            String currentDeviceId;
            // The hardware version is preferred over the deviceId argument whenever it is
            // non-empty and not rejected by CommonUtils.
            if (isValidDeviceId(DeviceInfoManager.getInstance().getHardwareVersion())) {
                currentDeviceId = DeviceInfoManager.getInstance().getHardwareVersion();
            } else {
                currentDeviceId = deviceId;
            }
            config.setDeviceId(currentDeviceId);
            List<ScenarioConfig.ScenarioConfigItem> configItem = config.getConfig();

            if (configItem == null) {
                return jsonStr;
            }
            for (ScenarioConfig.ScenarioConfigItem item : configItem) {
                if (item.getParams() != null) {
                    item.getParams().getAddress().setDefaultValue(receivedAddress);
                    List<String> eventList = new ArrayList<>();
                    // Maps the side selections to event codes. Both sides give ["1","2"], left
                    // only gives ["1"], right only gives ["2"], and neither gives a list holding
                    // one empty string rather than an empty list.
                    if (settings.isLeftSelected() && settings.isRightSelected()) {
                        eventList.add("1");
                        eventList.add("2");
                    } else if (settings.isLeftSelected()) {
                        eventList.add("1");
                    } else if (settings.isRightSelected()) {
                        eventList.add("2");
                    } else {
                        eventList.add("");
                    }
                    item.getParams().getEventList().setDefaultValue(eventList);
                }
                // Only the music deeplink action with a first input that has command parameters is
                // changed here. Its enabled flag follows the audio selection.
                if (TextUtils.equals(item.getActionType(), "actions.huawei.device.playMusicDeeplink")
                        && item.getInput() != null && item.getInput().size() > 0
                        && item.getInput().get(0).getCommandParams() != null) {
                    item.setEnabled(settings.isSelectedAudio());
                    ScenarioConfig.ScenarioConfigItem.ScenarioInput input = item.getInput().get(0);
                    // selectedAudio is read by position: index 0 is the column type, 1 the name
                    // and 2 the music type. It must hold at least three entries.
                    input.getCommandParams().setColumnType(selectedAudio[0]);
                    input.getCommandParams().setName(selectedAudio[1]);
                    input.getCommandParams().setMusicType(selectedAudio[2]);
                    // For every column type other than the one compared here, the player display
                    // field is blanked. The compared type keeps the template's value.
                    if (!TextUtils.equals(selectedAudio[0], "Huawei")) {
                        input.getCommandParams().setShowPlayer("");
                    }
                }
            }
            // The whole config is serialized, so the enable flag, device id and every item edit
            // above all appear in the returned JSON.
            jsonStr = new Gson().toJson(config);
        }
        return jsonStr;
    }

    /**
     * When no network is available, shows a toast before returning false, so callers only need to
     * stop their action.
     */
    public static boolean checkNetworkAvailable() {
        if (!NetworkUtils.isNetworkAvailable(DeviceInfoManager.getInstance().getContext())) {
            ToastUtil.showToast(DeviceInfoManager.getInstance().getContext(),
                DeviceInfoManager.getInstance().getContext().getResources().getString(R.string.network_unavailable));
            return false;
        }
        return true;
    }

    /**
     * Build morning greet json
     *
     * @param settings
     *            Voice settings
     * @param deviceId
     *            Current device ID
     * @param addInfo
     *            Current address info
     * @param weatherInfo
     *            Current weather info
     * @param musicInfo
     *            Current audio info
     * @return Morning greet json
     */
    public static String buildMorningGreetJson(VoiceSettings settings, String deviceId, String addInfo,
        String[] weatherInfo, String[] musicInfo) {
        String currentDeviceId;
        String jsonStr;
        // Like the short-audio builder, this returns the empty string when settings is null, the
        // template is missing, or its config list is null.
        if (settings == null) {
            return "";
        }
        MorningGreetConfig config = loadMorningGreetConfig();
        if (config == null) {
            return "";
        }
        if (isValidDeviceId(DeviceInfoManager.getInstance().getHardwareVersion())) {
            currentDeviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        } else {
            currentDeviceId = deviceId;
        }
        // Enable follows the main switch. The device id uses the same hardware-version-first rule
        // as the other builders.
        config.setEnable(settings.isSwitchEnable());
        config.setDeviceId(currentDeviceId);
        List<MorningGreetConfig.ScenarioConfigItem> configItem = config.getConfig();
        if (configItem == null) {
            return "";
        }
        // Null items are skipped. The action-type checks are separate ifs rather than else
        // branches, so each item is tested against every type.
        for (int i = 0; i < configItem.size(); i++) {
            MorningGreetConfig.ScenarioConfigItem item = configItem.get(i);
            if (item != null) {
                // The address is only set when both params and address exist, so template items
                // without an address are left as they are.
                if (item.getParams() != null && item.getParams().getAddress() != null) {
                    item.getParams().getAddress().setDefaultValue(addInfo);
                }
                // For the weather action, the enabled flag follows the weather selection. The
                // location is written only when the first action's input has at least three
                // entries.
                if (TextUtils.equals(item.getActionType(), "custom.action.speakWeather")) {
                    List<MorningGreetConfig.ScenarioConfigItem.ScenarioAction> actions = item.getActions();
                    if (actions != null && actions.size() > 0) {
                        item.setEnabled(settings.isSelectedWeather());
                        List<MorningGreetConfig.ScenarioConfigItem.ScenarioAction.LocationInfo> info = actions.get(0)
                                .getInput();
                        if (info != null && info.size() > 2) {
                            // Province, city and district go into the first, second and third
                            // input entries respectively, not into a single entry. weatherInfo
                            // must hold at least three values.
                            info.get(0).setProvince(weatherInfo[0]);
                            info.get(1).setCity(weatherInfo[1]);
                            info.get(2).setDistrict(weatherInfo[2]);
                        }
                    }
                }
                // Fills the music command from musicInfo by position, as in the short-audio
                // builder, but never touches the player display field.
                if (TextUtils.equals(item.getActionType(), "actions.huawei.device.playMusicDeeplink")
                        && item.getInput() != null && item.getInput().size() > 0) {
                    item.setEnabled(settings.isSelectedAudio());
                    MorningGreetConfig.ScenarioConfigItem.ScenarioInput input = item.getInput().get(0);
                    if (input != null && input.getCommandParams() != null) {
                        input.getCommandParams().setColumnType(musicInfo[0]);
                        input.getCommandParams().setName(musicInfo[1]);
                        input.getCommandParams().setMusicType(musicInfo[2]);
                    }
                }
                // The schedule and recording actions only toggle their enabled flags from the
                // matching settings.
                if (TextUtils.equals(item.getActionType(), "custom.action.speakSchedule")) {
                    item.setEnabled(settings.isSelectedSchedule());
                }
                if (TextUtils.equals(item.getActionType(), "actions.huawei.device.playRecord")) {
                    item.setEnabled(settings.isToneSelected());
                }
                // The TTS action's enabled flag follows the greeting selection, and its first
                // input's text becomes the user's greeting string.
                if (TextUtils.equals(item.getActionType(), "actions.huawei.device.ttsSpeak") && item.getInput() != null
                        && item.getInput().size() > 0) {
                    item.setEnabled(settings.isHelloStringSelected());
                    MorningGreetConfig.ScenarioConfigItem.ScenarioInput input = item.getInput().get(0);
                    if (input != null) {
                        input.setText(settings.getHelloString());
                    }
                }
            }
        }
        jsonStr = new Gson().toJson(config);
        return jsonStr;
    }

    /**
     * Builds the payload that stops the morning-greet scenario. needToDelete becomes the enable
     * flag, and the device id uses the usual hardware-version-first rule.
     */
    public static String buildMorningGreetCloseJson(boolean needToDelete, String scenarioID, String deviceID,
        String locationInfo) {
        String currentDeviceId;
        String jsonStr;
        MorningGreetCloseConfig closeConfig = loadMorningGreetCloseConfig();
        if (closeConfig == null) {
            return "";
        }
        closeConfig.setEnable(needToDelete);
        if (isValidDeviceId(DeviceInfoManager.getInstance().getHardwareVersion())) {
            currentDeviceId = DeviceInfoManager.getInstance().getHardwareVersion();
        } else {
            currentDeviceId = deviceID;
        }
        closeConfig.setDeviceId(currentDeviceId);
        List<MorningGreetCloseConfig.CloseConfigItem> configItems = closeConfig.getConfig();
        // A null config list yields the empty string, which matches the other builders' failure
        // result.
        if (configItems == null) {
            return "";
        }
        for (int i = 0; i < configItems.size(); i++) {
            MorningGreetCloseConfig.CloseConfigItem item = configItems.get(i);
            if (item != null) {
                if (item.getParams() != null && item.getParams().getAddress() != null) {
                    item.getParams().getAddress().setDefaultValue(locationInfo);
                }
                // Only the stop-execution action gets the scenario id, which goes into its first
                // input. Other items only receive the address.
                if (TextUtils.equals(item.getActionType(), "actions.huawei.device.stopExecuteScenario")
                        && item.getInput() != null && item.getInput().size() > 0) {
                    MorningGreetCloseConfig.CloseInput input = item.getInput().get(0);
                    if (input != null) {
                        input.setScenarioId(scenarioID);
                    }
                }
            }
        }
        jsonStr = new Gson().toJson(closeConfig);
        return jsonStr;
    }

    /**
     * Check the package
     *
     * @param packageName
     *            package
     * @return check result
     */
    public static boolean isPackageInstalled(String packageName) {
        // Empty names are reported as not installed without querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            // Flag 0 asks for basic package info only. A missing package throws
            // NameNotFoundException, which is turned into a false result.
            packageInfo = DeviceInfoManager.getInstance().getContext().getPackageManager().getPackageInfo(packageName,
                0);
        } catch (PackageManager.NameNotFoundException packageManager) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Show install dialog
     *
     * @param context
     *            Context
     * @param deepLink
     *            Package name of the app to install
     * @param size
     *            Value shown in the prompt text
     * @param listener
     *            Refresh listener
     */
    public static void showInstallDialog(Context context, String deepLink, String size, EnterListener listener) {
        // No dialog is shown when the package name is empty, when the app is already installed, or
        // when no size is given.
        if (TextUtils.isEmpty(deepLink) || isPackageInstalled(deepLink) || TextUtils.isEmpty(size)) {
            return;
        }


        //  Convert the size
        String readSize = FormatUtils.format(size);
        // The formatted size fills the format argument of the prompt string.
        String tipInfo = context.getResources().getString(R.string.short_audio_fmunstall_content, readSize);

        // Two buttons are added. The delay button only dismisses the dialog and reports an event.
        // The install button calls the listener and then opens the app-store detail page.
        new DialogBuilder.AlertDialogBuilder(context).setMessage(tipInfo)
                .addButton(context.getResources().getString(R.string.short_audio_delay),
                        context.getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> {
                            dialog.dismiss();
                            //  Report the delay
                            BiReporter.report("oper_key", "21301003");
                        })
                .addButton(context.getResources().getString(R.string.short_audio_install), true,
                        (dialog, which) -> {
                            // The listener runs before the dialog closes and the store page opens.
                            // listener must be non-null when this button is pressed.
                            listener.enter();
                            dialog.dismiss();
                            // The intent is tied to one store package and carries deepLink as the
                            // package name, so the detail page shows the app this dialog checked
                            // for.
                            Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                            intent.setPackage("com.huawei.appmarket");
                            intent.putExtra("APP_PACKAGENAME", deepLink);
                            context.startActivity(intent);
                            BiReporter.report("oper_key", "21301004");
                        })
                .setTitle(context.getResources().getString(R.string.short_audio_unstall)).create().show();
    }

    /**
     * markSelectedItems
     *
     * @param data
     *            data info list
     * @param temp
     *            audio value whose column type selects the page
     * @param selected
     *            last selected audio
     * @return the data with matching items marked, or null if the page has no items
     */
    public static DoraConfig.DataInfo markSelectedItems(DoraConfig.DataInfo data, MusicItem.AudioValue temp,
        MusicItem.AudioValue selected) {
        // Marks every item on the page chosen by temp's column type whose value matches selected,
        // changing data in place. Earlier marks are never cleared. A known column type whose page
        // is missing or empty returns null. Null data, temp or column type returns data unchanged,
        // and so does an unknown column type.
        if (data != null && temp != null && temp.getColumnType() != null) {
            String columnType = temp.getColumnType();
            switch (columnType) {
                // temp only picks which page to search. The comparison uses selected, so these two
                // arguments can differ.
                case "HuaweiFM" :
                    if (data.getHuaweiFMRadio() != null && data.getHuaweiFMRadio().getList() != null
                            && data.getHuaweiFMRadio().getList().size() != 0) {
                        for (MusicItem item : data.getHuaweiFMRadio().getList()) {
                            if (isSameMusic(item.getValue(), selected)) {
                                item.setHasSelected(true);
                            }
                        }
                        break;
                    }
                    return null;
                case "Netease" :
                    if (data.getNeteaseMusicPage() != null && data.getNeteaseMusicPage().getList() != null
                            && data.getNeteaseMusicPage().getList().size() != 0) {
                        for (MusicItem item : data.getNeteaseMusicPage().getList()) {
                            if (isSameMusic(item.getValue(), selected)) {
                                item.setHasSelected(true);
                            }
                        }
                        break;
                    }
                    return null;
                case "ximasmart" :
                    if (data.getXimalayaSport() != null && data.getXimalayaSport().getList() != null
                            && data.getXimalayaSport().getList().size() != 0) {
                        for (MusicItem item : data.getXimalayaSport().getList()) {
                            if (isSameMusic(item.getValue(), selected)) {
                                item.setHasSelected(true);
                            }
                        }
                        break;
                    }
                    return null;
                case "Huawei" :
                    if (data.getHuaweiMusicPage() != null && data.getHuaweiMusicPage().getList() != null
                            && data.getHuaweiMusicPage().getList().size() != 0) {
                        for (MusicItem item : data.getHuaweiMusicPage().getList()) {
                            if (isSameMusic(item.getValue(), selected)) {
                                item.setHasSelected(true);
                            }
                        }
                        break;
                    }
                    return null;
                // An unrecognised column type is logged and falls through to return data unmarked,
                // whereas a known type with an empty page returns null.
                default :
                    LogUtils.logDebug("DoraJsonParseUtils", "not match columnType");
                    break;
            }
        }
        return data;
    }

    /**
     * Two values match only when column type, music type and name are all non-null on both sides
     * and pairwise equal. Any null field means no match, so two fully null values are never equal.
     */
    private static boolean isSameMusic(MusicItem.AudioValue music, MusicItem.AudioValue target) {
        if (music == null || target == null || music.getColumnType() == null || target.getColumnType() == null
                || music.getMusicType() == null || target.getMusicType() == null || music.getName() == null
                || target.getName() == null) {
            return false;
        }
        return music.getColumnType().equals(target.getColumnType())
                && music.getMusicType().equals(target.getMusicType())
                && music.getName().equals(target.getName());
    }

    /**
     * Callback that the install dialog runs just before it launches the store page.
     */
    public interface EnterListener {
        /**
         * Jump
         */
        void enter();
    }

    /**
     * A null or empty id is rejected first, then CommonUtils decides whether a non-empty id is
     * invalid.
     */
    public static boolean isValidDeviceId(String deviceId) {
        return !TextUtils.isEmpty(deviceId) && !CommonUtils.isInvalidDeviceId(deviceId);
    }

    /**
     * Does nothing without an activity or its resources. The exit button dismisses the dialog and
     * finishes the activity, and the continue button only dismisses it.
     */
    public static void showBackTipsDialog(Activity activity) {
        if (activity == null || activity.getResources() == null) {
            return;
        }

        DialogBuilder.AlertDialogBuilder builder = new DialogBuilder.AlertDialogBuilder(activity);
        builder.hideTitle().setStyle(1)
                .setMessage(activity.getResources().getString(R.string.product_feature_dora_back_tips))
                .addButton(activity.getResources().getString(R.string.mermaid_exit),
                        activity.getResources().getColor(R.color.emui_color_handup),
                        (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        })
                .addButton(activity.getResources().getString(R.string.product_feature_dora_continue_setting),
                        activity.getResources().getColor(R.color.smarthome_functional_blue),
                        (dialog, which) -> dialog.dismiss());

        // create is checked for null before showing, so a builder that fails to produce a dialog
        // is silently ignored.
        DialogBuilder dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }
}
