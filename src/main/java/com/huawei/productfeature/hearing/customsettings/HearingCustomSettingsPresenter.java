/*
 * Connects the custom settings activity to its model: on bind it registers one callback with the
 * model, and each callback method moves its request onto the UI thread before telling the activity
 * to show a fragment by tag or to show or hide the error fragment. The other methods forward the
 * testing flag, the open-hearing request, the switch environment and the effect model cache to the
 * model, and navigate hands off to the shared navigator. release() must be the last call, since it
 * ends testing, destroys the model and drops the view so late callbacks do nothing.
 */
package com.huawei.productfeature.hearing.customsettings;

import android.content.Context;
import android.os.Bundle;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.productfeature.hearing.base.mvp.BasePresenter;
import com.huawei.productfeature.hearing.base.mvp.HearingCallback;
import com.huawei.productfeature.hearing.base.navigation.HearingNavigator;

/**
 * Presenter of the hearing custom settings page.
 */

public class HearingCustomSettingsPresenter extends BasePresenter<HearingCustomSettingsActivity, HearingCustomSettingsModel> {

    private static final String TAG = "l";

    public HearingCustomSettingsPresenter(HearingCustomSettingsActivity view, HearingCustomSettingsModel model) {
        super(view, model);
    }

    @Override
    protected void onBind() {
        super.onBind();
        // Registering here means callbacks start only once the presenter is bound; each callback
        // reads the view field when it runs, so clearing it in release() silences them.
        registerCallbacks();
    }

    private void registerCallbacks() {
        model.initListener(new HearingCallback() {
            @Override
            public void onShowFragment(String fragmentTag) {
                // Null or empty tags and a released presenter are ignored before any work is
                // posted.
                if (fragmentTag == null || fragmentTag.isEmpty() || view == null) {
                    return;
                }
                view.runOnUiThread(() -> showFragmentOnUi(fragmentTag));
            }

            private void showFragmentOnUi(String fragmentTag) {
                // Checked again because release() may clear view between posting this runnable and
                // running it on the UI thread.
                if (view == null) {
                    return;
                }
                // The one-argument form always passes a fresh empty Bundle, so the activity gets
                // no null arguments on this path.
                view.showFragment(fragmentTag, new Bundle());
            }

            @Override
            public void onShowFragment(String fragmentTag, Bundle bundle) {
                if (fragmentTag == null || fragmentTag.isEmpty() || view == null) {
                    return;
                }
                view.runOnUiThread(() -> showFragmentOnUi(fragmentTag, bundle));
            }

            private void showFragmentOnUi(String fragmentTag, Bundle bundle) {
                if (view == null) {
                    return;
                }
                view.showFragment(fragmentTag, bundle);
            }

            @Override
            public void onHideErrorFragment() {
                if (view == null) {
                    return;
                }
                view.runOnUiThread(() -> hideErrorFragmentOnUi());
            }

            private void hideErrorFragmentOnUi() {
                if (view == null) {
                    return;
                }
                view.hideErrorFragment();
            }

            @Override
            public void onShowErrorFragment() {
                if (view == null) {
                    return;
                }
                view.runOnUiThread(() -> showErrorFragmentOnUi());
            }

            private void showErrorFragmentOnUi() {
                if (view == null) {
                    return;
                }
                view.showErrorFragment();
            }
        });
    }

    /**
     * Order matters: testing is turned off and the model destroyed while view is still set;
     * clearing view last makes every pending UI runnable return early.
     */
    public void release() {
        model.setIsTesting(false);
        model.setDestroy();
        this.view = null;
    }

    public Boolean getIsTesting() {
        return model.getIsTesting();
    }

    public void setIsTesting(boolean isTesting) {
        model.setIsTesting(isTesting);
    }

    public void openHearing() {
        model.openHearing();
    }

    /**
     * Logs the scene, then forwards it unchanged; no range check is made here.
     */
    public void setSwitchEnvironment(int scene) {
        LogUtils.logDebug(TAG, "setHearingSwitchEnvironment enhanceEffectModel" + scene);
        model.setHearingSwitchEnvironment(scene);
    }

    public void setEnhanceEffectModel(int enhanceEffectModel) {
        model.setEnhanceEffectModelCache(enhanceEffectModel);
    }

    /**
     * navigate to other pages
     *
     * @param action The action want to perform.
     */
    public void navigate(String action, Context context) {
        // The navigator takes the context first, then the action.
        HearingNavigator.getInstance().navigate(context, action);
    }
}
