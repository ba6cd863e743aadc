package com.huawei.accessory.base.bean.honor;

import com.huawei.accessory.base.bean.NpsBean;

/**
 * Honor NPS survey as returned by getSurveyV2: the same JSON as NpsBean, under the name its
 * callers use.
 */
public class HonorNpsBean extends NpsBean {
}
