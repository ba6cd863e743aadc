/*
 * Action card data with the fixed card id 6, so CardAdapter builds an EQSettingCard for it.
 */
package com.huawei.productfeature.cardlayout.model;

/**
 * EQSettingInfo
 */
public class EqSettingInfo extends ActionCardInfo {

    @Override
    public int getCardId() {
        return 6;
    }
}
