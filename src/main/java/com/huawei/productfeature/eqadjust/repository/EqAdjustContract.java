package com.huawei.productfeature.eqadjust.repository;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.productfeature.eqadjust.model.EqAdjustPreset;

/**
 * The EQ adjust repository interface.
 */

public interface EqAdjustContract {
    /**
     * EQ query results
     */
    interface Callback {
        /**
         * EQ query result
         *
         * @param queryRes   EQ state return value
         */
        void onQueried(EqAdjustQueryResult queryRes);

        /**
         * EQ change result.
         *
         * @param success   EQ change return value
         * @param preset    EQ mode value
         */
        void onSet(boolean success, EqAdjustPreset preset);
    }

    /**
     * Cancel interface registration
     */
    void detach();

    /**
     * Query the interface status
     */
    void queryEqAdjust();

    /**
     * modify the interface status
     *
     * @param eqAdjust   EQ mode
     */
    void setEqAdjust(EqAdjustPreset eqAdjust);
}
