package com.huawei.accessory.base.bean.honor;

import com.huawei.accessory.ui.nps.bean.NpsCountryResponseBean;

/**
 * Honor getCountryInfo response: the same response as NpsCountryResponseBean. countryInfo names the
 * survey server of the user's country, on which the intervals, survey and submit requests are built.
 */
public class HonorNpsCountryResponseBean extends NpsCountryResponseBean {
}
