/*
 * Builds one AccessoryDeviceInfo from each row of the cursor, in cursor order, and returns them in
 * a new list. Text columns are copied, encoded ones are also decoded, and flag and state columns
 * are read as text and narrowed to int.
 */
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
        // The cursor starts before the first row, so moveToNext reaches every row; an empty cursor
        // gives an empty list.
        while (cursor.moveToNext()) {
            AccessoryDeviceInfo device = new AccessoryDeviceInfo();
            // The mac is read once so the stored code and its decoded address come from the same
            // text.
            String mac = CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_ADDRESS);
            device.setMac(mac);
            device.setAddress(StringCodec.decode(mac));
            // Only the decoded serial number is kept, not the stored code.
            device.setSerialNumber(
                StringCodec.decode(CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_SERIAL_NUMBER)));
            String deviceKey = CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_DEVICE_KEY);
            device.setDeviceKey(deviceKey);
            device.setDeviceId(StringCodec.decode(deviceKey));
            // These columns hold numbers as text, so they go through parseLong; for example "1"
            // gives 1 and "" gives 0.
            device.setIsSilentUpdate((int) CursorParser.parseLong(cursor, AccessoryDeviceInfo.COLUMN_SILENT_UPDATE));
            device.setDownloadState((int) CursorParser.parseLong(cursor, AccessoryDeviceInfo.COLUMN_DOWNLOAD_STATE));
            device.setCurrentVersion(CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_CURRENT_VERSION));
            device.setNewVersion(CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_NEW_VERSION));
            // The versionid column, the package's server id, fills packageHash.
            device.setPackageHash(CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_VERSION_ID));
            device.setFileUrl(CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_FILE_URL));
            // valueColumn is the remark column with the auto-download flag, so flag is 1 when on
            // and 0 when off.
            device.setFlag((int) CursorParser.parseLong(cursor, AccessoryDeviceInfo.valueColumn));
            device.setModel(CursorParser.getString(cursor, AccessoryDeviceInfo.COLUMN_DEVICE_MODEL));
            device.setOtaState((int) CursorParser.parseLong(cursor, AccessoryDeviceInfo.COLUMN_OTA_STATE));
            // A missing or unreadable update_time gives 0, not null, even though the field is a
            // Long.
            device.setOtaStartTime(CursorParser.parseLong(cursor, AccessoryDeviceInfo.COLUMN_UPDATE_TIME));
            devices.add(device);
        }
        return devices;
    }
}
