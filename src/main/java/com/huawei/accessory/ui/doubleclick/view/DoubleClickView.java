package com.huawei.accessory.ui.doubleclick.view;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.DoubleClickFunction;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;

/**
 * Screen that shows and changes the double-click function of each earbud.
 */
public interface DoubleClickView {
    /**
     * The headset's double-click function per earbud (and, when asked for, the functions it
     * supports).
     *
     * @param function the answer to a query
     */
    void onDoubleClickFunctionResult(DoubleClickFunction function);

    /**
     * The headset's answer to a set: 0 left set, 1 left refused, 2 right set, 3 right refused;
     * any other code is an error of the link.
     *
     * @param result the answer to a set
     */
    void onFunctionSetResult(FunctionSetResult result);
}
