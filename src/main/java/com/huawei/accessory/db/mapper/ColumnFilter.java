/*
 * Turns every remaining row of a cursor over the audio table into one AccessoryVersionInfo and
 * returns them in cursor order. Each field is read through the static CursorParser helpers, text
 * columns with getString and number columns with parseLong, so this class holds no state and one
 * instance can serve any number of queries.
 */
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
        // Iteration starts from the cursor's current position, so rows before it are skipped. The
        // cursor is left at its end and is not closed here; the caller owns it.
        while (cursor.moveToNext()) {
            AccessoryVersionInfo info = new AccessoryVersionInfo();
            info.setId(CursorParser.parseLong(cursor, AccessoryVersionInfo.DBColumn_ID));
            info.setMac(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_MAC));
            info.setSn(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_SN));
            // The int flags are read as long and narrowed, so a stored 1 or 0 comes through as the
            // same int.
            info.setIsSilentUpdate((int) CursorParser.parseLong(cursor, AccessoryVersionInfo.DBColumn_isSilentUpdate));
            info.setCurVersion(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_curVersion));
            info.setIsDownload((int) CursorParser.parseLong(cursor, AccessoryVersionInfo.DBColumn_isDownload));
            info.setNewVersion(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_newVersion));
            info.setVersionId(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_versionId));
            info.setDownloadPath(CursorParser.getString(cursor, AccessoryVersionInfo.DBColum_downloadPath));
            // This column is read by its literal name, not by an AccessoryVersionInfo constant.
            info.setChangelogPath(CursorParser.getString(cursor, "changelogpath"));
            info.setLastQueryTime(CursorParser.parseLong(cursor, AccessoryVersionInfo.DBColum_lastQueryTime));
            info.setRemark(CursorParser.getString(cursor, AccessoryVersionInfo.DBColum_remark));
            info.setIsDelete((int) CursorParser.parseLong(cursor, AccessoryVersionInfo.DBColum_isDelete));
            info.setOtaPackage(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_otaPackage));
            info.setDeviceId(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_deviceId));
            info.setProdId(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_prodid));
            info.setIsUpdated((int) CursorParser.parseLong(cursor, AccessoryVersionInfo.DBColumn_isUpdated));
            info.setModelId(CursorParser.getString(cursor, AccessoryVersionInfo.DBColumn_modelid));
            info.setUpdateTime(CursorParser.parseLong(cursor, AccessoryVersionInfo.DBColumn_updatetime));
            rows.add(info);
        }
        // A cursor with no rows left gives an empty list, never null.
        return rows;
    }
}
