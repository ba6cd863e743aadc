package com.huawei.productfeature.eqadjust.callback;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.productfeature.eqadjust.model.EqAdjustPreset;

/**
 * EQ adjust query and callback definition.
 */

public interface EqAdjustQuery {

    /**
     * EQ query return values
     */
    interface Callback {

        /**
         * EQ query result.
         *
         * @param queryRes   EQ query return value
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
}
