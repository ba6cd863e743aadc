package com.huawei.accessory.storage.filter;

import android.database.Cursor;

import com.huawei.accessory.storage.cursor.CursorParser;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;

import java.util.ArrayList;

/**
 * Maps rows of the device table (AccessoryDbHelper.deviceInfoTableName) to DeviceInfo2. A NULL
 * version item id reads as 0, which OtaManager takes as no linked version.
 */
public class OtaDeviceInfoFilter implements CursorParser<DeviceInfo2> {
    @Override
    public ArrayList<DeviceInfo2> parse(Cursor cursor) {
        ArrayList<DeviceInfo2> devices = new ArrayList<>();
        while (cursor.moveToNext()) {
            DeviceInfo2 device = new DeviceInfo2();
            device.setMac(getString(cursor, DeviceInfo2.macColumn));
            device.setSerialNumber(getString(cursor, DeviceInfo2.snColumn));
            device.setModelId(getString(cursor, DeviceInfo2.modelIdColumn));
            device.setDeviceId(getString(cursor, DeviceInfo2.deviceIdColumn));
            device.setProductId(getString(cursor, DeviceInfo2.productIdColumn));
            device.setOtaPackageName(getString(cursor, DeviceInfo2.otaPackageNameColumn));
            device.setRemark(getString(cursor, DeviceInfo2.remarkColumn));
            device.setCurrentVersionItemId(getLong(cursor, DeviceInfo2.curVerItemIdColumn));
            device.setCurrentVersionCode(getString(cursor, DeviceInfo2.curVerCodeColumn));
            device.setHasNewVersion((int) getLong(cursor, DeviceInfo2.hasNewVerColumn));
            device.setNewVersionDownloaded((int) getLong(cursor, DeviceInfo2.isNewVerDnColumn));
            device.setNewVersionItemId(getLong(cursor, DeviceInfo2.newVerItemIdColumn));
            device.setCreateTime(getLong(cursor, DeviceInfo2.createTimeColumn));
            device.setUpdateTime(getLong(cursor, DeviceInfo2.updateTimeColumn));
            devices.add(device);
        }
        return devices;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }
}
