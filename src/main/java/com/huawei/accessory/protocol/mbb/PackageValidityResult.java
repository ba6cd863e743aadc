/*
 * Serializable holder for one int package validity code, which is 0 until set.
 */
package com.huawei.accessory.protocol.mbb;

import java.io.Serializable;

public class PackageValidityResult implements Serializable{

    private int pagecode;

    public int getPagecode() {
        return pagecode;
    }

    public void setPagecode(int pagecode) {
        this.pagecode = pagecode;
    }
}
