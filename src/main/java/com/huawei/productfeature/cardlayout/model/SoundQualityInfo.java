/*
 * Action card data with the fixed card id 7, so CardAdapter builds a SoundQualityCard for it.
 */
package com.huawei.productfeature.cardlayout.model;

/**
 * SoundQualityInfo
 */
public class SoundQualityInfo extends ActionCardInfo {

    @Override
    public int getCardId() {
        return 7;
    }
}
