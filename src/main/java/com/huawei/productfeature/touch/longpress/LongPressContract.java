package com.huawei.productfeature.touch.longpress;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;

/**
 * Long-press (hold) setting of the earbuds: the screen's side.
 */
public interface LongPressContract {
    /**
     * Screen that shows and changes the long-press function of each earbud.
     */
    interface LongPressView {
        /**
         * The headset's long-press function per earbud (and, when asked for, the functions it
         * supports).
         *
         * @param function the answer to a query
         */
        void onCheckLongPressFunctionResult(LongPressFunction function);

        /**
         * The headset's answer to a set: 0 left set, 1 left refused, 2 right set, 3 right
         * refused; any other code is an error of the link.
         *
         * @param result the answer to a set
         */
        void onSetLongPressFunctionResult(FunctionSetResult result);
    }
}
