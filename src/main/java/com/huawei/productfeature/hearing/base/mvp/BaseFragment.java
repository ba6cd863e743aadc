/*
 * Base fragment that inflates the layout a subclass names and then runs three overridable setup
 * hooks in a fixed order once the view exists. isViewCreated tells subclasses whether that setup
 * has finished and the view is still alive.
 */
package com.huawei.productfeature.hearing.base.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment of the hearing test: inflates getLayoutId, then runs initViews, initData and
 * setListeners once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * True from the end of onViewCreated until onDestroyView.
     */
    protected boolean isViewCreated = false;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // false: the fragment manager attaches the view to the container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
        setListeners();
        // Set only after all three hooks return, so code inside them still sees false.
        isViewCreated = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super tears the view down.
        isViewCreated = false;
        super.onDestroyView();
    }

    protected void initViews(View view) {
    }

    protected void initData() {
    }

    protected void setListeners() {
    }
}
