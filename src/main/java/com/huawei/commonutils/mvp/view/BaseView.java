package com.huawei.commonutils.mvp.view;

/**
 * The view side of a presenter: what a presenter is attached to.
 */
public interface BaseView {
}
