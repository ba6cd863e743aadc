/*
 * Holds one touch board open state, where -1 marks it unset, apart from the byte constants 0 for
 * closed and 1 for open.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class RocTouchBoardGetBean {
    public static final byte STATECLOSE = 0;
    public static final byte STATEOPEN = 1;
    private int state = -1;

    public int getOpenState() {
        return state;
    }

    public void setOpenState(int state) {
        this.state = state;
    }

}
