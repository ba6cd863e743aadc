/*
 * Sits between the EQ views and the EQ repository. A view registers as listener, start queries the
 * current EQ mode, and applyMode asks for a new one. The repository's query and set results come
 * back through onQueried and onSet to that listener. buildModes turns resource strings into
 * presets, and findMode matches a query result against those presets by level. release detaches
 * the repository and drops the listener, so results arriving afterwards go nowhere.
 */
package com.huawei.productfeature.eqadjust.presenter;

import android.content.res.Resources;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.EqAdjustQueryResult;
import com.huawei.productfeature.R;
import com.huawei.productfeature.eqadjust.model.EqAdjustPreset;
import com.huawei.productfeature.eqadjust.callback.EqAdjustQuery;
import com.huawei.productfeature.eqadjust.repository.EqAdjustContract;
import com.huawei.productfeature.eqadjust.repository.EqAdjustRepository;

import java.util.ArrayList;

/**
 * Eq Adjust Presenter
 *
 */
public class EqAdjustPresenter implements EqAdjustContract.Callback {
    private EqAdjustContract model;
    private EqAdjustQuery.Callback listener;

    public EqAdjustPresenter() {
        this.model = new EqAdjustRepository(this);
    }

    /**
     * Set model query result callback
     *
     * @param callback callback
     */
    public void setListener(EqAdjustQuery.Callback callback) {
        this.listener = callback;
    }

    /**
     * Release resources
     */
    public void release() {
        model.detach();
        this.listener = null;
    }

    /**
     * Start query
     */
    public void start() {
        model.queryEqAdjust();
    }

    /**
     * Apply the given EQ mode
     *
     * @param mode target mode
     */
    public void applyMode(EqAdjustPreset mode) {
        model.setEqAdjust(mode);
    }

    /**
     * Get supported modes
     *
     * @param resources resources
     * @return modes
     */
    public ArrayList<EqAdjustPreset> buildModes(Resources resources) {
        // Levels 1, 2 and 3 are the values findMode compares with the device's reported EQ mode;
        // with no resources the list is empty, so no level can match.
        ArrayList<EqAdjustPreset> modes = new ArrayList<>();
        if (resources == null) {
            return modes;
        }
        modes.add(new EqAdjustPreset(
                resources.getString(R.string.electrical_quadrupole_default),
                1));
        modes.add(new EqAdjustPreset(
                resources.getString(R.string.electrical_quadrupole_low_enhance),
                2));
        modes.add(new EqAdjustPreset(
                resources.getString(R.string.electrical_quadrupole_high_enhance),
                3));
        return modes;
    }

    /**
     * Find the mode matching the query result
     *
     * @param options result modes
     * @param result  result
     * @return mode match result
     */
    public EqAdjustPreset findMode(ArrayList<EqAdjustPreset> options, EqAdjustQueryResult result) {
        // Returns the DEFAULT preset instead of null on bad input or no match, and callers test
        // for it by identity. For example, a result with EQ mode 3 returns the high-enhance entry
        // from the list built above, while mode 7 falls through to DEFAULT.
        if (options == null || result == null) {
            return EqAdjustPreset.DEFAULT;
        }
        int size = options.size();
        for (int idx = 0; idx < size; idx++) {
            EqAdjustPreset mode = options.get(idx);
            if (mode.getLevel() == result.getEqMode()) {
                return mode;
            }
        }
        return EqAdjustPreset.DEFAULT;
    }

    @Override
    public void onQueried(EqAdjustQueryResult result) {
        if (listener != null) {
            listener.onQueried(result);
        }
    }

    @Override
    public void onSet(boolean isSuccess, EqAdjustPreset mode) {
        if (listener != null) {
            listener.onSet(isSuccess, mode);
        }
    }
}
