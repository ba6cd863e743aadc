/*
 * Reads feature switches from a JSON config, trying a downloaded file first and a copy bundled in
 * the app assets second. Both sources are parsed with fastjson into FeatureConfigBean.
 * findConfigByProductId picks the product entry, and getSpecificConfig parses one of its config0
 * to config4 strings as a JSON array and picks the object whose configName matches.
 * getFeatureSwitch chains these to read one boolean, and nothing is cached, so each lookup reads
 * and parses the sources again.
 */
package com.huawei.accessory.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.accessory.utils.bean.FeatureConfigBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Scanner;

/**
 * FeatureConfigUtil
 */
public class FeatureConfigUtil
{
    /**
     * FeatureConfigKey
     */
    public enum FeatureConfigKey {
        /**
         * modelId
         */
        MODEL_ID("modelId"),

        /**
         * productId
         */
        PRODUCT_ID("productId"),

        /**
         * productName
         */
        PRODUCT_NAME("defaultDeviceName"),

        /**
         * innerDeviceName
         */
        INNER_NAME("innerDeviceName"),

        /**
         * config0
         */
        CONFIG_0("config0"),

        /**
         * config1
         */
        CONFIG_1("config1"),

        /**
         * config2
         */
        CONFIG_2("config2"),

        /**
         * config3
         */
        CONFIG_3("config3"),

        /**
         * config4
         */
        CONFIG_4("config4");
        /**
         * The JSON field name each key stands for; getSpecificConfig handles only CONFIG_0 to
         * CONFIG_4, and any other key yields an empty result.
         */
        String field;

        FeatureConfigKey(String field) {
            this.field = field;
        }

        public String getField() {
            return field;
        }
    }

    /**
     * find specific config bean by productId
     *
     * @param featureConfigBean filed
     * @param productId         productId
     * @return configListBean
     */
    public static FeatureConfigBean.ConfigListBean findConfigByProductId(FeatureConfigBean featureConfigBean,
                                                                         String productId) {
        // Never returns null: a null input or no match gives an empty bean, so callers can call
        // its getters directly. With duplicate productIds the first entry wins.
        if (null == featureConfigBean || null == productId) {
            return new FeatureConfigBean.ConfigListBean();
        }
        List<FeatureConfigBean.ConfigListBean> config = featureConfigBean.getConfigList();
        if (config != null && config.size() > 0) {
            for (int i = 0; i < config.size(); ++i) {
                if (TextUtils.equals(productId, config.get(i).getProductId())) {
                    return config.get(i);
                }
            }
        }
        return new FeatureConfigBean.ConfigListBean();
    }

    /**
     * get Specific Config with filed and name
     *
     * @param featureConfigBean bean
     * @param productId         productId
     * @param key               field
     * @param configName        name
     * @return JSONObject
     */
    public static JSONObject getSpecificConfig(FeatureConfigBean featureConfigBean, String productId,
                                         FeatureConfigKey key, String configName) {
        FeatureConfigBean.ConfigListBean configBean = findConfigByProductId(featureConfigBean, productId);
        // configName is checked only after the product lookup. key must be non-null, since
        // switching on a null enum throws NullPointerException.
        if (configName == null) {
            return new JSONObject();
        }
        final String value;
        switch (key) {
            case CONFIG_0:
                value = configBean.getConfig0();
                break;
            case CONFIG_1:
                value = configBean.getConfig1();
                break;
            case CONFIG_2:
                value = configBean.getConfig2();
                break;
            case CONFIG_3:
                value = configBean.getConfig3();
                break;
            case CONFIG_4:
                value = configBean.getConfig4();
                break;
            default:
                value = "";
                break;
        }
        JSONArray config = null;
        // Missing, empty, malformed or non-array values all end in an empty JSONObject, never
        // null; a parse failure only logs and leaves config null.
        if (TextUtils.isEmpty(value)) {
            return new JSONObject();
        }
        try {
            config = JSONArray.parseArray(value);
        } catch (JSONException e) {
            LogUtils.logWarn("FeatureConfigUtil", "getSpecificConfig new JSONArray JSONException");
        }
        if (config != null && config.size() > 0) {
            // Entries that are not JSON objects are skipped, and the first object whose configName
            // equals the requested name is returned, so later duplicates are ignored.
            for (int i = 0; i < config.size(); ++i) {
                try {
                    if (null != config.get(i) && config.get(i) instanceof JSONObject) {
                        JSONObject obj = (JSONObject) config.get(i);
                        if (TextUtils.equals(configName, obj.getString("configName"))) {
                            return obj;
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.logWarn("FeatureConfigUtil", "getSpecificConfig JSONObject JSONException");
                }
            }
        }
        return new JSONObject();
    }

    /**
     * 从本地文件获取配置信息
     *
     * @return FeatureConfigBean
     */
    public static FeatureConfigBean loadFeatureConfig() {
        // Reads the downloaded copy from the menu file directory and returns null when it is
        // absent; parseFeatureConfig can also return null for empty or malformed content.
        String path = FileUtils.getMenuFilePath("");
        File configFile = new File(path + File.separator + "AudioAppConfig_feature_config.json");
        if (configFile.exists() && configFile.isFile()) {
            return parseFeatureConfig(readJsonFile(configFile));
        }
        return null;
    }

    /**
     * load the feature config shipped with the app
     *
     * @param context context
     * @return FeatureConfigBean
     */
    public static FeatureConfigBean loadLocalFeatureConfig(Context context) {
        LogUtils.logDebug("FeatureConfigUtil", "getLocalFeatureConfig");
        // The bundled asset text goes through normalizeString before parsing; the result is null
        // when the text is empty or fails to parse.
        return parseFeatureConfig(SecretKeyUtils.normalizeString(
                SecretKeyUtils.readAssetFile("feature_config.json", context)));
    }

    /**
     * read json file
     *
     * @param file file
     * @return fileContent
     */
    public static String readJsonFile(File file) {
        StringBuilder strBuilder = new StringBuilder();
        // Lines are appended with no separator, so line breaks are dropped. A missing file gives
        // an empty string, which parseFeatureConfig turns into null; try-with-resources closes the
        // Scanner.
        try (Scanner sc = new Scanner(file)) {
            while (sc.hasNextLine()) {
                strBuilder.append(sc.nextLine());
            }
        } catch (FileNotFoundException e2) {
            LogUtils.logDebug("FeatureConfigUtil", "readJsonFile FileNotFoundException");
        }
        return strBuilder.toString();
    }

    /**
     * parse json string to bean
     *
     * @param strBuilder strBuilder
     * @return FeatureConfigBean
     */
    public static FeatureConfigBean parseFeatureConfig(String strBuilder) {
        FeatureConfigBean featureConfigBean;
        try {
            // Empty input and JSON that fastjson rejects both yield null, so callers must check
            // for it.
            if (!TextUtils.isEmpty(strBuilder)) {
                featureConfigBean = JSONObject.parseObject(strBuilder, FeatureConfigBean.class);
            } else {
                featureConfigBean = null;
            }
        } catch (JSONException e) {
            LogUtils.logDebug("FeatureConfigUtil", "getFeatureConfigBean JSONException");
            featureConfigBean = null;
        }
        return featureConfigBean;
    }

    /**
     * dynamic switch
     *
     * @param context    context
     * @param productId  productId
     * @param key        key
     * @param configName configName
     * @param switchName switchName
     * @return switch value, false if not configured
     */
    public static boolean getFeatureSwitch(Context context, String productId, FeatureConfigKey key,
            String configName, String switchName) {
        FeatureConfigBean loadFeatureConfig = FeatureConfigUtil.loadFeatureConfig();
        if (loadFeatureConfig != null) {
            JSONObject configContent = FeatureConfigUtil.getSpecificConfig(loadFeatureConfig, productId, key, configName);
            // A switch counts only if the key exists with a non-null boolean; otherwise the lookup
            // falls to the bundled config and then to false. Example: the downloaded config lacks
            // the switch but the asset has it true, so true comes from the local source.
            if (configContent.containsKey(switchName) && configContent.getBoolean(switchName) != null) {
                LogUtils.logInfo("FeatureConfigUtil", "download feature config");
                return configContent.getBoolean(switchName);
            }
        }
        loadFeatureConfig = FeatureConfigUtil.loadLocalFeatureConfig(context);
        if (loadFeatureConfig != null) {
            JSONObject configContentLocal = FeatureConfigUtil.getSpecificConfig(loadFeatureConfig, productId, key, configName);
            if (configContentLocal.containsKey(switchName) && configContentLocal.getBoolean(switchName) != null) {
                LogUtils.logInfo("FeatureConfigUtil", "local feature config");
                return configContentLocal.getBoolean(switchName);
            }
        }
        LogUtils.logInfo("FeatureConfigUtil", "default false");
        return false;
    }
}
