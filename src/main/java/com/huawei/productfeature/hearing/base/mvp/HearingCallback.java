package com.huawei.productfeature.hearing.base.mvp;

import android.os.Bundle;

/**
 * Routes the hearing model's screen changes to the activity: the model calls the show/hide
 * methods, the presenter implements the on... hooks.
 */
public abstract class HearingCallback {
    public void showFragment(String fragmentTag) {
        onShowFragment(fragmentTag);
    }

    public void showFragmentWithArgs(String fragmentTag, Bundle bundle) {
        onShowFragment(fragmentTag, bundle);
    }

    public void hideErrorFragment() {
        onHideErrorFragment();
    }

    public void showErrorFragment() {
        onShowErrorFragment();
    }

    public abstract void onShowFragment(String fragmentTag);

    public abstract void onShowFragment(String fragmentTag, Bundle bundle);

    public abstract void onHideErrorFragment();

    public abstract void onShowErrorFragment();
}
