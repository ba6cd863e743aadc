package com.huawei.accessory.storage.filter;

import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.accessory.storage.cursor.CursorParser;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;

import java.util.ArrayList;

/**
 * Maps rows of the device table (AccessoryDbHelper.deviceInfoTableName) to DeviceInfo2. A NULL
 * version item id reads as 0, which OtaManager takes as no linked version. An empty device id
 * leaves the digest null, so it matches no id.
 */
public class OtaDeviceInfoFilter implements CursorParser<DeviceInfo2> {
    @Override
    public ArrayList<DeviceInfo2> parse(Cursor cursor) {
        ArrayList<DeviceInfo2> devices = new ArrayList<>();
        while (cursor.moveToNext()) {
            DeviceInfo2 device = new DeviceInfo2();
            device.setId(CursorParser.getString(cursor, DeviceInfo2.COLUMN_ID));
            device.setMac(CursorParser.getString(cursor, DeviceInfo2.macColumn));
            device.setSerialNumber(CursorParser.getString(cursor, DeviceInfo2.snColumn));
            device.setModelId(CursorParser.getString(cursor, DeviceInfo2.modelIdColumn));
            String deviceId = CursorParser.getString(cursor, DeviceInfo2.deviceIdColumn);
            device.setDeviceId(deviceId);
            // The id is stored encoded with DeviceIdEncoder; its digest is the salted hash of the
            // plain id, as MainService hashes the ids the host sends.
            if (!TextUtils.isEmpty(deviceId)) {
                device.setDeviceIdDigest(DeviceIdEncoder.shaWithSalt(DeviceIdEncoder.decode(deviceId)));
            }
            device.setProductId(CursorParser.getString(cursor, DeviceInfo2.productIdColumn));
            device.setOtaPackageName(CursorParser.getString(cursor, DeviceInfo2.otaPackageNameColumn));
            device.setRemark(CursorParser.getString(cursor, DeviceInfo2.remarkColumn));
            device.setCurrentVersionItemId(CursorParser.getLong(cursor, DeviceInfo2.curVerItemIdColumn));
            device.setCurrentVersionCode(CursorParser.getString(cursor, DeviceInfo2.curVerCodeColumn));
            device.setHasNewVersion((int) CursorParser.getLong(cursor, DeviceInfo2.hasNewVerColumn));
            device.setNewVersionDownloaded((int) CursorParser.getLong(cursor, DeviceInfo2.isNewVerDnColumn));
            device.setNewVersionItemId(CursorParser.getLong(cursor, DeviceInfo2.newVerItemIdColumn));
            device.setCreateTime(CursorParser.getLong(cursor, DeviceInfo2.createTimeColumn));
            device.setUpdateTime(CursorParser.getLong(cursor, DeviceInfo2.updateTimeColumn));
            devices.add(device);
        }
        return devices;
    }
}
