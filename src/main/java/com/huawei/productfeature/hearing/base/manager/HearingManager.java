package com.huawei.productfeature.hearing.base.manager;

import com.huawei.productfeature.hearing.base.engine.HearingEngine;

/**
 * The standard hearing effect sent from the settings screen. Enabled, its bytes are the engine's
 * default effect; disabled, they are a config of the same size with every value zero (no
 * processing).
 */
public class HearingManager {
    private static final HearingManager INSTANCE = new HearingManager();

    private boolean enabled = false;

    private HearingManager() {
    }

    public static HearingManager getInstance() {
        return INSTANCE;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public byte[] getBytes() {
        HearingEngine engine = HearingEngine.getInstance();
        engine.prepareDefaultEffect();
        byte[] standard = engine.getEffectData();
        return enabled ? standard : new byte[standard.length];
    }
}
