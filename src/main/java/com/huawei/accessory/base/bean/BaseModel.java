package com.huawei.accessory.base.bean;

import java.io.Serializable;

/**
 * BaseModel
 */
public abstract class BaseModel implements Serializable {
}
