package com.huawei.productfeature.hearing.base.mvp;

import com.huawei.accessory.base.BaseActivity;

/**
 * Base of the hearing activities (page background and status bar colours from BaseActivity).
 */
public abstract class HearingBaseCompatActivity extends BaseActivity {
}
