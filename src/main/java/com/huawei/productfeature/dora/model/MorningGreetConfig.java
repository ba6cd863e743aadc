package com.huawei.productfeature.dora.model;

/**
 * The morning greeting scenario as the scenario service stores it: a ScenarioConfig under the
 * name its callers use.
 */
public class MorningGreetConfig extends ScenarioConfig {
}
