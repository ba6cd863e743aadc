/*
 * Turns query rows into stored device objects, reading each row's headset address, device name,
 * device type and display order by column name.
 */
package com.huawei.productfeature.dualconnect.database;

import android.database.Cursor;

import com.huawei.accessory.storage.cursor.CursorParser;
import com.huawei.accessory.storage.entity.PdlDevice;

import java.util.ArrayList;

public class DeviceCursorParser implements CursorParser<PdlDevice> {
    /**
     * Read device entries from the cursor
     * @param cursor cursor
     * @return devices read from the cursor
     */
    @Override
    public ArrayList<PdlDevice> parse(Cursor cursor) {
        ArrayList<PdlDevice> db = new ArrayList<>();
        // Reading starts from the cursor's current position, so only rows after it are read; an
        // empty cursor yields an empty list.
        while (cursor.moveToNext()) {
            PdlDevice deviceInfo = new PdlDevice();
            // Columns are looked up by name for each row, and these names must match the ones the
            // save path writes.
            deviceInfo.setHeadsetMac(cursor.getString(cursor.getColumnIndex("headset_mac")));
            deviceInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("pdl_device_name")));
            deviceInfo.setDeviceType(cursor.getInt(cursor.getColumnIndex("pdl_device_type")));
            deviceInfo.setShowIndex(cursor.getInt(cursor.getColumnIndex("show_index")));
            db.add(deviceInfo);
        }
        return db;
    }
}
