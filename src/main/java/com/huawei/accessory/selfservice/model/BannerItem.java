package com.huawei.accessory.selfservice.model;

import java.io.Serializable;

/**
 * A banner row of the help grid. The grid gives it the full width; nothing builds one yet.
 */
public class BannerItem implements Serializable {
}
