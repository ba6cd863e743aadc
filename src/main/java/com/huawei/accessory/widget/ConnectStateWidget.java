package com.huawei.accessory.widget;

/**
 * A noise-control widget that follows the connect state: a ConnectStateView under the name its pages use.
 */
public interface ConnectStateWidget extends ConnectStateView {
}
