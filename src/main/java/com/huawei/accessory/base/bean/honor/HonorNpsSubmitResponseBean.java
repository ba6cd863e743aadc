package com.huawei.accessory.base.bean.honor;

import com.huawei.accessory.base.bean.NpsSubmitResponseBean;

/**
 * Honor submitSurveyV2 response: the same answer ({resCode, reason}) as the other survey server's
 * submit, so the survey page reads both alike.
 */
public class HonorNpsSubmitResponseBean extends NpsSubmitResponseBean {
}
