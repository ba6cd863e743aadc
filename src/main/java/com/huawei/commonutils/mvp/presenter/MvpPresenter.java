package com.huawei.commonutils.mvp.presenter;

/**
 * The presenter a fragment of MvpBaseActivity creates; contracts name its methods on interfaces
 * extending it.
 */
public interface MvpPresenter extends IPresenter {
}
