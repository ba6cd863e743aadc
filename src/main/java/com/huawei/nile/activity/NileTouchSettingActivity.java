package com.huawei.nile.activity;

import com.huawei.nile.R;
import com.huawei.nile.ui.longclick.LongClickSettingFragment;
import com.huawei.roc.ui.mine.RocTouchSettingActivity;

/**
 * Nile touch settings, started from the detail page with extras "mac" and "productId": hosts the
 * long-press page of the left earbud under the same app bar as the Roc page, and like it closes
 * itself when the earbud link drops.
 */
public class NileTouchSettingActivity extends RocTouchSettingActivity {
    /**
     * The base page restores no fragments (it creates with no saved state), so the page is added
     * every time.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.nile_activity_touch_setting);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.nile_touch_setting_container, new LongClickSettingFragment())
                .commit();
    }
}
