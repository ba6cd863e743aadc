package com.huawei.productfeature.hold.presenter;

import com.huawei.accessory.EventListener;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.LongPressFunction;

/**
 * Hold (press-and-hold) setting of the earbuds, short-audio recording included: the screen's side.
 */
public interface HoldContract {
    /**
     * Screen that shows and changes the hold function of each earbud.
     */
    interface View extends EventListener {
        /**
         * The headset's hold function per earbud (and, when asked for, the functions it supports).
         *
         * @param longPressFunction the answer to a query
         */
        void onLongPressFunction(LongPressFunction longPressFunction);

        /**
         * The headset's answer to a set the screen chose.
         *
         * @param functionSetResult 0 left set, 1 left refused, 2 right set, 3 right refused
         */
        void onFunctionSet(FunctionSetResult functionSetResult);
    }
}
