package com.huawei.fijilite.contract;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.FunctionSetResult;
import com.huawei.accessory.bluetooth.protocol.entity.mbb.SlideFunction;
import com.huawei.commonutils.mvp.presenter.MvpPresenter;
import com.huawei.commonutils.mvp.view.BaseView;
import com.huawei.commonutils.mvp.view.MvpView;

/**
 * Slide setting of the earbuds: what a slide on each earbud does.
 */
public interface SlideContract {
    /**
     * Screen that shows and changes the slide function; it attaches itself to its presenter
     * (attach/detach).
     */
    interface SlideView extends BaseView, MvpView<SlideView> {
        /**
         * The headset's slide function per earbud.
         *
         * @param slideFunction the answer to a query
         */
        void onSlideFunction(SlideFunction slideFunction);

        /**
         * The headset accepted a set.
         *
         * @param functionSetResult the answer to a set
         */
        void onFunctionSetResult(FunctionSetResult functionSetResult);
    }

    /**
     * Queries and sets the slide function; answers go to the attached SlideView.
     */
    interface SlidePresenter extends MvpPresenter {
        /**
         * Sets the function of one earbud; the other side is passed as -1 and left unchanged.
         */
        void setSlideFunction(String deviceAddress, int bleFunction, int bleProperty);

        /**
         * Asks the headset for the function of each earbud.
         */
        void requestSlideFunction(String deviceAddress, boolean isQueryable);
    }
}
