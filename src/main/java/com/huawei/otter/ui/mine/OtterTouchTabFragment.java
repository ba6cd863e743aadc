/*
 * Base class for the touch-setting tabs. newInstance maps position 0 to DoubleClickSettingFragment
 * and position 1 to LongClickSettingFragment, storing the title and position as ARGUMENT_TITLE and
 * ARGUMENT_TYPE; any other position returns null. onCreate keeps the host activity as context and
 * creates the handler that postRunnable uses.
 */
package com.huawei.otter.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.huawei.otter.R;
import com.huawei.otter.activity.OtterBaseFragment;

/**
 * Base fragment of the touch setting tabs
 */
public abstract class OtterTouchTabFragment extends OtterBaseFragment {
    Context context;
    private Handler handler;

    protected static OtterTouchTabFragment newInstance(Context context, int position) {
        OtterTouchTabFragment fragment;
        String title;

        switch (position) {
            case 0: {
                fragment = new DoubleClickSettingFragment();
                title = context.getString(R.string.accessory_walrus_settings_double_click);
                break;
            }
            case 1: {
                fragment = new LongClickSettingFragment();
                title = context.getString(R.string.accessory_walrus_settings_long_click);
                break;
            }
            default: {
                fragment = null;
                title = "";
            }
        }

        if (fragment == null) {
            return fragment;
        }

        Bundle bundle = new Bundle();
        bundle.putString("ARGUMENT_TITLE", title);
        bundle.putInt("ARGUMENT_TYPE", position);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Handler() binds to the Looper of the thread running onCreate. Calling postRunnable
        // before onCreate would use a null handler.
        handler = new Handler();
    }

    void postRunnable(final Runnable runnable) {
        // The runnable runs about 100 ms later, and a null runnable is skipped by runIfPresent.
        handler.postDelayed(() -> runIfPresent(runnable), 100);
    }

    private static void runIfPresent(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
