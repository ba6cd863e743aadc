package com.huawei.productfeature.hearing.basesettings.flags;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;

/**
 * Holds three on/off settings and packs them into one byte for sending.
 */
public class SettingFlags {

    private boolean firstFlag;

    private boolean secondFlag;

    private boolean thirdFlag;

    /**
     * The constructor of settingFlags.
     *
     * @param firstFlag firstFlag
     * @param secondFlag secondFlag
     * @param thirdFlag thirdFlag
     */
    public SettingFlags(boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
    }


    /**
     * getter for firstFlag.
     *
     * @return firstFlag.
     */
    public boolean getFirstFlag() {
        return firstFlag;
    }

    /**
     * setter for firstFlag.
     *
     * @param firstFlag firstFlag
     */
    public void setFirstFlag(boolean firstFlag) {
        this.firstFlag = firstFlag;
    }

    /**
     * getter for secondFlag.
     *
     * @return secondFlag.
     */
    public boolean getSecondFlag() {
        return secondFlag;
    }

    /**
     * setter for secondFlag.
     *
     * @param secondFlag secondFlag
     */
    public void setSecondFlag(boolean secondFlag) {
        this.secondFlag = secondFlag;
    }

    /**
     * getter for thirdFlag.
     *
     * @return thirdFlag.
     */
    public boolean getThirdFlag() {
        return thirdFlag;
    }

    /**
     * setter for thirdFlag.
     *
     * @param thirdFlag thirdFlag
     */
    public void setThirdFlag(boolean thirdFlag) {
        this.thirdFlag = thirdFlag;
    }

    /**
     * Call enhancement is the first flag.
     */
    public void setCallEnhance(boolean callEnhance) {
        setFirstFlag(callEnhance);
    }

    /**
     * Environment enhancement is the second flag.
     */
    public void setEnvironmentEnhance(boolean environmentEnhance) {
        setSecondFlag(environmentEnhance);
    }

    /**
     * Reading enhancement is the third flag.
     */
    public void setReadEnhance(boolean readEnhance) {
        setThirdFlag(readEnhance);
    }

    /**
     * The environment state as the earbuds take it: the encoded flags.
     */
    public byte getEnvironmentState() {
        return encodeFlags();
    }

    public String describeFlags() {
        return "call=" + firstFlag + ", environment=" + secondFlag + ", read=" + thirdFlag;
    }

    /**
     * encode settingFlags to one byte, in the order secondFlag, firstFlag, thirdFlag.
     *
     * @return the encoded byte.
     */
    public byte encodeFlags() {
        LogUtils.logDebug("toByte = " + secondFlag + firstFlag + thirdFlag);
        // The array order (second, first, third) differs from the field order and sets the encoded
        // byte, so reordering these flags or fields changes the value produced for the same
        // settings.
        byte encodeBool = ByteUtils.toByte(new boolean[]{secondFlag, firstFlag, thirdFlag});
        return encodeBool;
    }

}
