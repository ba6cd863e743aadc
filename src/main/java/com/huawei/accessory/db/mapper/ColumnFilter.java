package com.huawei.accessory.db.mapper;

import android.database.Cursor;

import com.huawei.accessory.db.dataObject.AccessoryVersionInfo;
import com.huawei.accessory.storage.cursor.CursorParser;

import java.util.ArrayList;

/**
 * Maps rows of the audio table to AccessoryVersionInfo, column by column as stored (mac, sn and
 * deviceid stay encoded). A number column that is empty or not a number reads as 0.
 */
public class ColumnFilter implements CursorParser<AccessoryVersionInfo> {
    @Override
    public ArrayList<AccessoryVersionInfo> parse(Cursor cursor) {
        ArrayList<AccessoryVersionInfo> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            AccessoryVersionInfo info = new AccessoryVersionInfo();
            info.setId(getLong(cursor, AccessoryVersionInfo.DBColumn_ID));
            info.setMac(getString(cursor, AccessoryVersionInfo.DBColumn_MAC));
            info.setSn(getString(cursor, AccessoryVersionInfo.DBColumn_SN));
            info.setIsSilentUpdate((int) getLong(cursor, AccessoryVersionInfo.DBColumn_isSilentUpdate));
            info.setCurVersion(getString(cursor, AccessoryVersionInfo.DBColumn_curVersion));
            info.setIsDownload((int) getLong(cursor, AccessoryVersionInfo.DBColumn_isDownload));
            info.setNewVersion(getString(cursor, AccessoryVersionInfo.DBColumn_newVersion));
            info.setVersionId(getString(cursor, AccessoryVersionInfo.DBColumn_versionId));
            info.setDownloadPath(getString(cursor, AccessoryVersionInfo.DBColum_downloadPath));
            info.setChangelogPath(getString(cursor, "changelogpath"));
            info.setLastQueryTime(getLong(cursor, AccessoryVersionInfo.DBColum_lastQueryTime));
            info.setRemark(getString(cursor, AccessoryVersionInfo.DBColum_remark));
            info.setIsDelete((int) getLong(cursor, AccessoryVersionInfo.DBColum_isDelete));
            info.setOtaPackage(getString(cursor, AccessoryVersionInfo.DBColumn_otaPackage));
            info.setDeviceId(getString(cursor, AccessoryVersionInfo.DBColumn_deviceId));
            info.setProdId(getString(cursor, AccessoryVersionInfo.DBColumn_prodid));
            info.setIsUpdated((int) getLong(cursor, AccessoryVersionInfo.DBColumn_isUpdated));
            info.setModelId(getString(cursor, AccessoryVersionInfo.DBColumn_modelid));
            info.setUpdateTime(getLong(cursor, AccessoryVersionInfo.DBColumn_updatetime));
            rows.add(info);
        }
        return rows;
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
