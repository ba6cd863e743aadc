package com.huawei.productfeature.hearing.customsettings.contract;

/**
 * Contract of the settings view; declares no methods.
 */
public interface SettingsContract {
}
