/*
 * Battery state record that can cross process boundaries as an Android Parcelable: a minimum
 * value, a three-slot battery array, an error code, a timestamp and a three-slot charging-state
 * array. writeToParcel, readFromParcel and CREATOR all use the same field order, and changing the
 * order in one without the others would misread every later field.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class BatteryPercent implements Parcelable {
    private int minBattery;
    /**
     * Both arrays start with length 3 because the read paths fill them in place, and readIntArray
     * needs the incoming length to equal the existing one.
     */
    private int[] arrayBattery = new int[3];
    private int errorCode;
    private long timestamp;
    private int[] chargingState = new int[3];

    public int[] getChargingState() {
        return chargingState;
    }

    public void setChargingState(int[] chargingState) {
        this.chargingState = chargingState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMinBattery() {
        return minBattery;
    }

    public void setMinBattery(int minBattery) {
        this.minBattery = minBattery;
    }

    public int[] getArrayBattery() {
        return arrayBattery;
    }

    /**
     * For a parcel round trip, arrays passed here should keep length 3, because the reading side
     * fills length-3 arrays.
     */
    public void setArrayBattery(int[] arrayBattery) {
        this.arrayBattery = arrayBattery;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(minBattery);
        parcel.writeIntArray(arrayBattery);
        parcel.writeInt(errorCode);
        parcel.writeLong(timestamp);
        parcel.writeIntArray(chargingState);
    }

    /**
     * Refills this instance in the same order writeToParcel used, reusing the existing arrays.
     */
    public void readFromParcel(Parcel source) {
        minBattery = source.readInt();
        source.readIntArray(arrayBattery);
        errorCode = source.readInt();
        timestamp = source.readLong();
        source.readIntArray(chargingState);
    }

    public static final Creator<BatteryPercent> CREATOR = new Creator<BatteryPercent>() {
        @Override
        public BatteryPercent createFromParcel(Parcel parcel) {
            // A fresh instance already holds the default length-3 arrays that readIntArray fills
            // below.
            BatteryPercent percent = new BatteryPercent();
            percent.minBattery = parcel.readInt();
            parcel.readIntArray(percent.arrayBattery);
            percent.errorCode = parcel.readInt();
            percent.timestamp = parcel.readLong();
            parcel.readIntArray(percent.chargingState);
            return percent;
        }

        @Override
        public BatteryPercent[] newArray(int size) {
            return new BatteryPercent[size];
        }
    };

    @Override
    public String toString() {
        return "BatteryPercent{" +
                "minBattery=" + minBattery +
                ", arrayBattery=" + Arrays.toString(arrayBattery) +
                ", errorCode=" + errorCode +
                ", timestamp=" + timestamp +
                ", chargingState=" + Arrays.toString(chargingState) +
                '}';
    }
}
