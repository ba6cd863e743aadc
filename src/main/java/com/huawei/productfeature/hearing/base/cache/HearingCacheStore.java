/*
 * Keeps one hearing effect row per headset mac in a SQLite table, using the database open and
 * close that DbOperator provides. save swaps the old row for a new one inside one transaction.
 * Both getters go through queryOne, which returns the row with the highest id among those matching
 * an optional filter. Each method opens the database itself and closes it in a finally block, so
 * no open handle is shared between calls.
 */
package com.huawei.productfeature.hearing.base.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DbOperator;
import com.huawei.accessory.storage.bean.HearingInfoColumns;
import com.huawei.accessory.utils.LogUtils;

/**
 * The hearing effect bytes saved per headset, in the hearinginfo table. A headset has at most one
 * row: saving replaces it. Reads give a row with id -1 when nothing is stored.
 */
public class HearingCacheStore extends DbOperator {
    private static final String TAG = "HearingCacheStore";

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile HearingCacheStore instance;

    private HearingCacheStore() {
        // Binds to the application context that DeviceInfoManager holds when the store is first
        // requested.
        super(DeviceInfoManager.getInstance().getAppContext());
    }

    public static HearingCacheStore getInstance() {
        if (instance == null) {
            synchronized (HearingCacheStore.class) {
                if (instance == null) {
                    instance = new HearingCacheStore();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the bytes for the row's mac and sets the row's id; a null mac or data is not stored.
     */
    public void save(HearingInfoColumns info) {
        if (info == null || info.getMac() == null || info.getData() == null) {
            LogUtils.logError(TAG, "save skipped: no mac or data");
            return;
        }
        SQLiteDatabase db = openDatabase();
        // Delete and insert share one transaction, so a failed insert rolls the delete back and
        // the headset keeps its old row.
        db.beginTransaction();
        try {
            db.delete(AccessoryDbHelper.hearingInfoTableName, HearingInfoColumns.macColumn + "=?",
                    new String[]{info.getMac()});
            ContentValues values = new ContentValues();
            values.put(HearingInfoColumns.macColumn, info.getMac());
            values.put(HearingInfoColumns.infoColumn, info.getData());
            values.put(HearingInfoColumns.timeColumn, System.currentTimeMillis());
            // insertOrThrow throws on failure rather than returning -1, so the catch skips
            // setTransactionSuccessful and the id stays unset.
            info.setId(db.insertOrThrow(AccessoryDbHelper.hearingInfoTableName, null, values));
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "save failed");
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back; it runs on failure too,
            // as does the close.
            db.endTransaction();
            closeDatabase();
        }
    }

    public HearingInfoColumns getByMac(String mac) {
        if (mac == null) {
            // A null mac gets an empty row without opening the database.
            return new HearingInfoColumns();
        }
        return queryOne(HearingInfoColumns.macColumn + "=?", new String[]{mac});
    }

    /**
     * The row inserted last, whatever its mac.
     */
    public HearingInfoColumns getLastInserted() {
        // A null selection matches every row, so the id ordering picks the newest: rows with ids 3
        // and 7 give 7.
        return queryOne(null, null);
    }

    private HearingInfoColumns queryOne(String selection, String[] args) {
        HearingInfoColumns info = new HearingInfoColumns();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(AccessoryDbHelper.hearingInfoTableName, null, selection, args, null, null,
                    HearingInfoColumns.idColumn + " DESC", "1");
            // With no match, info keeps the fields it was constructed with.
            if (cursor.moveToFirst()) {
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow(HearingInfoColumns.idColumn)));
                info.setMac(cursor.getString(cursor.getColumnIndexOrThrow(HearingInfoColumns.macColumn)));
                info.setData(cursor.getBlob(cursor.getColumnIndexOrThrow(HearingInfoColumns.infoColumn)));
            }
        } catch (SQLiteException e) {
            LogUtils.logError(TAG, "query failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        // On a query error the same unfilled row is returned.
        return info;
    }
}
