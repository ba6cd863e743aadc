package com.huawei.productfeature.hearing.customsettings.contract;

/**
 * View that can show or hide the error page.
 */
public interface ErrorContract {

    /**
     * show error view
     *
     * @param isShowError isShowError
     */
    void setErrorFragment(boolean isShowError);
}
