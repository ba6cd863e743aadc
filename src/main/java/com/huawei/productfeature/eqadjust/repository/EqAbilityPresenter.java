package com.huawei.productfeature.eqadjust.repository;

/**
 * Eq ability the presenter interface.
 */

public interface EqAbilityPresenter {
    /**
     * The eq ability view2 interface.
     */
    interface View2 {
        /**
         * callback for ability query.
         *
         * @param isSupport true for support this function.
         */
        void onAbilityResult(boolean isSupport);
    }

    /**
     * destroy eq ability presenter instance.
     */
    void detach();

    /**
     * execute eq ability query.
     */
    void queryAbility();
}
