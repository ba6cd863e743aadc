/*
 * Stores, loads and deletes peripheral device rows in the accessory database, each row keyed by
 * the headset address it belongs to. Every call takes the application context from the device info
 * manager and hands it to a storage helper. Saving writes one row per device, and loading filters
 * rows by headset address and converts them with the cursor parser.
 */
package com.huawei.productfeature.dualconnect.database;

import android.content.Context;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DbDeleteOperator;
import com.huawei.accessory.storage.DbInsertOperator;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.entity.PdlDevice;

import java.util.ArrayList;
import java.util.List;

public class PdlDeviceDao {

    /**
     * Deletes every stored row whose headset_mac equals the argument.
     */
    public void deleteByHeadsetMac(String headsetMac) {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        new DbDeleteOperator(context).deleteByColumnValue(AccessoryDbHelper.pdlDeviceTableName,
                "headset_mac",
                headsetMac);
    }

    /**
     * Save Device
     *
     * @param deviceList The deviceList to be stored.
     */
    public void saveDevices(ArrayList<PdlDevice> deviceList) {
        // A null or empty list returns without touching the database.
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }
        Context context = DeviceInfoManager.getInstance().getAppContext();
        DbInsertOperator inserter =
                new DbInsertOperator(context);
        // This column order must match the order in which values are placed into each row array
        // below.
        String[] cols = {"headset_mac", "pdl_device_type",
                "pdl_device_name", "show_index"};
        ArrayList<String[]> valuesList = new ArrayList<>();
        int listSize = deviceList.size();
        for (int i = 0; i < listSize; i++) {
            String[] values = new String[4];
            PdlDevice device = deviceList.get(i);

            values[0] = device.getHeadsetMac();
            // Numeric fields are stored as decimal text; for example, device type 2 becomes the
            // string "2".
            values[1] = String.valueOf(device.getDeviceType());
            values[2] = device.getDeviceName();
            values[3] = String.valueOf(device.getShowIndex());
            valuesList.add(values);
        }
        inserter.insertRows(AccessoryDbHelper.pdlDeviceTableName, cols, valuesList);
    }

    /**
     * Load Devices
     *
     * @param headsetMac The headset mac.
     * @return The device list.
     */
    public List<PdlDevice> loadDevices(String headsetMac) {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        QueryBuilder<PdlDevice> builder =
                new QueryBuilder<>(context);
        // Only rows whose headset_mac equals the argument are returned, each built by the cursor
        // parser.
        return builder.query(AccessoryDbHelper.pdlDeviceTableName, new DeviceCursorParser(),
                "headset_mac", headsetMac);
    }

}
