package com.huawei.accessory.selfservice.model;

import java.io.Serializable;

/**
 * Common parent of the request beans sent to the help server as JSON. It adds no fields; the
 * subclasses carry what each service reads.
 */
public class BaseRequest implements Serializable {
}
