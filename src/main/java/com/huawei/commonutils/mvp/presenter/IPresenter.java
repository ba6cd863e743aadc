package com.huawei.commonutils.mvp.presenter;

/**
 * A presenter; contracts name their presenter's own methods on interfaces extending it.
 */
public interface IPresenter {
}
