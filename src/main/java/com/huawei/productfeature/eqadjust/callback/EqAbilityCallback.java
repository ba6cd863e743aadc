package com.huawei.productfeature.eqadjust.callback;

/**
 * callback for eq ability query result.
 */

public interface EqAbilityCallback {
    /**
     * callback for eq ability switch.
     */
    interface SwitchResultCallback {
        /**
         * To notify the ability result
         *
         * @param isOn switch result.
         */
        void onResult(boolean isOn);
    }
}
