package com.huawei.accessory.widget;

/**
 * A battery widget that follows the connect state: a ConnectStateView under the name its pages use.
 */
public interface IPowerWidget extends ConnectStateView {
}
