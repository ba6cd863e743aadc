package com.huawei.accessory.storage.filter;

import android.database.Cursor;

import com.huawei.accessory.storage.cursor.CursorParser;
import com.huawei.accessory.storage.model.AccessoryDeviceInfo;
import com.huawei.accessory.utils.crypto.StringCodec;

import java.util.ArrayList;

/**
 * Maps rows of the audio table to AccessoryDeviceInfo. The encoded mac, sn and deviceid are kept
 * as stored and also decoded with StringCodec. A number column that is empty or not a number
 * reads as 0.
 */
public class DeviceInfoFilter implements CursorParser<AccessoryDeviceInfo> {
    @Override
    public ArrayList<AccessoryDeviceInfo> parse(Cursor cursor) {
        ArrayList<AccessoryDeviceInfo> devices = new ArrayList<>();
        while (cursor.moveToNext()) {
            AccessoryDeviceInfo device = new AccessoryDeviceInfo();
            String mac = getString(cursor, AccessoryDeviceInfo.COLUMN_ADDRESS);
            device.setMac(mac);
            device.setAddress(StringCodec.decode(mac));
            device.setSerialNumber(StringCodec.decode(getString(cursor, AccessoryDeviceInfo.COLUMN_SERIAL_NUMBER)));
            String deviceKey = getString(cursor, AccessoryDeviceInfo.COLUMN_DEVICE_KEY);
            device.setDeviceKey(deviceKey);
            device.setDeviceId(StringCodec.decode(deviceKey));
            device.setIsSilentUpdate((int) getLong(cursor, AccessoryDeviceInfo.COLUMN_SILENT_UPDATE));
            device.setDownloadState((int) getLong(cursor, AccessoryDeviceInfo.COLUMN_DOWNLOAD_STATE));
            device.setCurrentVersion(getString(cursor, AccessoryDeviceInfo.COLUMN_CURRENT_VERSION));
            device.setNewVersion(getString(cursor, AccessoryDeviceInfo.COLUMN_NEW_VERSION));
            device.setPackageHash(getString(cursor, AccessoryDeviceInfo.COLUMN_VERSION_ID));
            device.setFileUrl(getString(cursor, AccessoryDeviceInfo.COLUMN_FILE_URL));
            device.setFlag((int) getLong(cursor, AccessoryDeviceInfo.valueColumn));
            device.setModel(getString(cursor, AccessoryDeviceInfo.COLUMN_DEVICE_MODEL));
            device.setOtaState((int) getLong(cursor, AccessoryDeviceInfo.COLUMN_OTA_STATE));
            device.setOtaStartTime(getLong(cursor, AccessoryDeviceInfo.COLUMN_UPDATE_TIME));
            devices.add(device);
        }
        return devices;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        String value = getString(cursor, column);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
