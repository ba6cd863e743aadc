package com.huawei.fijilite.contract;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.PinchFunction;
import com.huawei.commonutils.mvp.presenter.MvpPresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.commonutils.mvp.view.MvpView;

/**
 * Pinch setting of the earbuds: what a pinch on each earbud does.
 */
public interface PinchContract {
    /**
     * Screen that shows and changes the pinch function; it attaches itself to its presenter
     * (attach/detach).
     */
    interface PinchView extends BaseView, MvpView<PinchView> {
        /**
         * The headset's pinch function per earbud.
         *
         * @param pinchFunction the answer to a query
         */
        void onPinchFunction(PinchFunction pinchFunction);

        /**
         * The headset accepted a set.
         *
         * @param functionSetResult the answer to a set
         */
        void onFunctionSetResult(FunctionSetResult functionSetResult);
    }

    /**
     * Queries and sets the pinch function; answers go to the attached PinchView.
     */
    interface PinchPresenter extends MvpPresenter {
        /**
         * Sets the function of one earbud; the other side is passed as -1 and left unchanged.
         */
        void setPinchFunction(String deviceAddress, int bleFunction, int bleProperty);

        /**
         * Asks the headset for the function of each earbud.
         */
        void requestPinchFunction(String deviceAddress, boolean isQueryable);
    }
}
