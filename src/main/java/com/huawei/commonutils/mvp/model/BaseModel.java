package com.huawei.commonutils.mvp.model;

/**
 * The data side of a presenter.
 */
public interface BaseModel {
}
