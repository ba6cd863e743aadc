/*
 * Reads each row of the cursor into a VersionInfo and returns them in cursor order. It uses
 * getLong for numbers and getString for text, so an absent or NULL column gives 0 or null.
 */
package com.huawei.accessory.storage.filter;

import android.database.Cursor;

import com.huawei.accessory.storage.cursor.CursorParser;
import com.huawei.accessory.ui.newota.bean.VersionInfo;

import java.util.ArrayList;

/**
 * Maps rows of the version table (AccessoryDbHelper.versionInfoTableName) to VersionInfo.
 */
public class VersionInfoFilter implements CursorParser<VersionInfo> {
    @Override
    public ArrayList<VersionInfo> parse(Cursor cursor) {
        ArrayList<VersionInfo> versions = new ArrayList<>();
        // The cursor starts before the first row, so the loop visits every row; an empty cursor
        // gives an empty list.
        while (cursor.moveToNext()) {
            VersionInfo version = new VersionInfo();
            // A NULL item id reads as 0.
            version.setVersionItemId(CursorParser.getLong(cursor, VersionInfo.versionItemIdColumn));
            version.setVersionId(CursorParser.getString(cursor, VersionInfo.versionIdColumn));
            // The version code column fills the version field.
            version.setVersion(CursorParser.getString(cursor, VersionInfo.versionCodeColumn));
            // The total file size is kept as text, as stored.
            version.setTotalFileSize(CursorParser.getString(cursor, VersionInfo.totalFileSizeColumn));
            version.setZipName(CursorParser.getString(cursor, VersionInfo.zipNameColumn));
            version.setFirmwareName(CursorParser.getString(cursor, VersionInfo.firmNameColumn));
            version.setChangelogDownloadUrl(CursorParser.getString(cursor, VersionInfo.changelogDownloadUrlColumn));
            version.setRemark(CursorParser.getString(cursor, VersionInfo.remarkColumn));
            // A NULL download time reads as 0.
            version.setDownloadTime(CursorParser.getLong(cursor, VersionInfo.downloadTimeColumn));
            versions.add(version);
        }
        return versions;
    }
}
