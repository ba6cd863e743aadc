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
        while (cursor.moveToNext()) {
            VersionInfo version = new VersionInfo();
            version.setVersionItemId(getLong(cursor, VersionInfo.versionItemIdColumn));
            version.setVersionId(getString(cursor, VersionInfo.versionIdColumn));
            version.setVersion(getString(cursor, VersionInfo.versionCodeColumn));
            version.setTotalFileSize(getString(cursor, VersionInfo.totalFileSizeColumn));
            version.setZipName(getString(cursor, VersionInfo.zipNameColumn));
            version.setFirmwareName(getString(cursor, VersionInfo.firmNameColumn));
            version.setChangelogDownloadUrl(getString(cursor, VersionInfo.changelogDownloadUrlColumn));
            version.setRemark(getString(cursor, VersionInfo.remarkColumn));
            version.setDownloadTime(getLong(cursor, VersionInfo.downloadTimeColumn));
            versions.add(version);
        }
        return versions;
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
