package com.huawei.mermaid.activity;

import com.huawei.accessory.ui.main.DeviceStateCallback;
import com.huawei.accessory.ui.main.MainPresenter;

/*
 * Main presenter for the Mermaid result page
 */
public class MermaidResultPage extends MainPresenter {
    /**
     * MermaidResultPage
     *
     * @param bt deviceStateCallback
     */
    public MermaidResultPage(DeviceStateCallback bt) {
        // Hands the callback to MainPresenter along with the fixed string "mermaidResult".
        super(bt, "mermaidResult");
    }
}
