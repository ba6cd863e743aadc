/*
 * Turns each row of a cursor into a HotaFirmwareInfo that carries only the device code column.
 * Rows are read from the cursor's current position onward.
 */
package com.huawei.accessory.storage.parser;

import android.database.Cursor;

import com.huawei.accessory.storage.cursor.CursorParser;
import com.huawei.accessory.storage.entity.HotaFirmwareInfo;

import java.util.ArrayList;

/**
 * Maps rows of the HOTA table to HotaFirmwareInfo.
 */
public class FirmwareInfoFilter implements CursorParser<HotaFirmwareInfo> {
    @Override
    public ArrayList<HotaFirmwareInfo> parse(Cursor cursor) {
        ArrayList<HotaFirmwareInfo> firmwares = new ArrayList<>();
        // getColumnIndex gives -1 when the cursor has no such column; each row then still yields
        // an entry, with its device code left unset.
        int deviceCodeIndex = cursor.getColumnIndex(HotaFirmwareInfo.COLUMN_DEVICE_CODE);
        // A cursor already past its last row yields an empty list, not null.
        while (cursor.moveToNext()) {
            HotaFirmwareInfo firmware = new HotaFirmwareInfo();
            if (deviceCodeIndex >= 0) {
                firmware.setDeviceCode(cursor.getString(deviceCodeIndex));
            }
            firmwares.add(firmware);
        }
        return firmwares;
    }
}
