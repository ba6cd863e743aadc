package com.huawei.puffer.ui.setting;

import com.huawei.walrus.ui.mine.WalrusTouchSettingActivity;

/**
 * Touch settings of the Puffer earbuds, opened from their detail page with its productId and mac:
 * the double-tap and press-and-hold tabs that the earbuds share with the Walrus ones.
 */
public class PufferTouchSettingActivity extends WalrusTouchSettingActivity {
}
