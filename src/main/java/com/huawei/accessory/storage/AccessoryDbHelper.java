/*
 * Builds and migrates the accessory SQLite database through SQLiteOpenHelper. A fresh database
 * gets the whole schema from onCreate: the audio, HOTA version, device info, version info, hearing
 * info and PDL device tables. An older one goes through onUpgrade, which picks the statements by
 * its old version and then always adds the PDL table. The hearing and PDL tables come from shared
 * helper methods, so onCreate and the upgrade path build them the same way. getInstance hands out
 * one shared helper per process.
 */
package com.huawei.accessory.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.accessory.storage.bean.HearingInfoColumns;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;
import com.huawei.accessory.ui.newota.bean.VersionInfo;
import com.huawei.accessory.utils.LogUtils;

public class AccessoryDbHelper extends SQLiteOpenHelper {

    /**
     * Mutable public statics: the CREATE and ALTER statements read them when they run, while
     * TABLE_NAME and TABLE_NAME_HOTA copy them once at class initialization.
     */
    public static String audioTableName = "accessory_audio";

    public static String hotaVersionTableName = "accessory_hota_version";

    public static String deviceInfoTableName = "deviceinfo";

    public static String versionInfoTableName = "versioninfo";

    public static String hearingInfoTableName = "hearinginfo";

    /**
     * Name of the PDL device table, created by both onCreate and every upgrade.
     */
    public static String pdlDeviceTableName = "pdl_device_db";

    /**
     * The audio and HOTA tables under the names MainPresenter uses.
     */
    public static final String TABLE_NAME = audioTableName;

    /**
     * Set from a non-final field at class initialization, so it is not a compile-time constant and
     * keeps whatever hotaVersionTableName held at that moment.
     */
    public static final String TABLE_NAME_HOTA = hotaVersionTableName;

    /**
     * Schema version handed to SQLiteOpenHelper: a stored database below 10 triggers onUpgrade,
     * and a new database triggers onCreate.
     */
    private static int version = 10;

    private static volatile AccessoryDbHelper instance;

    /**
     * name is the database file name passed to SQLiteOpenHelper, and the null argument selects the
     * default cursor factory.
     */
    public AccessoryDbHelper(Context context, String name) {
        super(context, name, null, version);
    }

    /**
     * Double-checked locking creates a single helper; the context and name of the first call win,
     * and the arguments of every later call are ignored.
     */
    public static AccessoryDbHelper getInstance(Context context, String name) {
        if (instance == null) {
            synchronized (AccessoryDbHelper.class) {
                if (instance == null) {
                    // The volatile write publishes the fully built helper to threads that read it
                    // without taking the lock.
                    instance = new AccessoryDbHelper(context, name);
                    LogUtils.logVerbose("AccessoryDBHelper", "===new AccessoryDBHelper===");
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The audio table's column names are literals inside this string, unlike the bean-driven
        // device and version tables below, so renaming one means changing it here and in the
        // version 6 ALTER statements too.
        db.execSQL("create table  "
                + audioTableName
                + " (id integer primary key autoincrement,mac varchar(200),sn varchar"
                + "(200),is_silentupdate TINYINT,isdownload TINYINT,curversion"
                + " varchar(50),newversion varchar(50),versionid varchar(30),downloadpath"
                + " varchar(200),changelogpath varchar(200),lastquerytime"
                + " integer,remark varchar(200),isdelete TINYINT,ota_package"
                + " varchar(50),deviceid varchar(200),prodid"
                + " varchar(50),is_updated varchar(50),update_time"
                + " integer,model_id varchar(20))");

        // The device info statement that follows declares foreign keys into the version table
        // before that table exists; SQLite accepts this because references are only resolved when
        // foreign key checks run.
        db.execSQL("create table  "
                + hotaVersionTableName
                + " (id integer primary key autoincrement,versionid varchar(50),"
                + "version varchar(50),totalfilesize varchar(200),zipdownurl varchar(200),"
                + "zipname varchar(50),remark varchar(200),changelogfilename varchar(50),changelogdownurl varchar(50),localhotabin varchar(50), localchangelog varchar(50))");

        // 建设备信息表
        db.execSQL("create table  "
                + deviceInfoTableName
                + " (" + DeviceInfo2.idColumn + " integer primary key autoincrement," +
                DeviceInfo2.macColumn + " varchar(200)," +
                DeviceInfo2.snColumn + " varchar(200)," +
                DeviceInfo2.modelIdColumn + " varchar(20)," +
                DeviceInfo2.deviceIdColumn + " varchar(200)," +
                DeviceInfo2.productIdColumn + " varchar(50)," +
                DeviceInfo2.otaPackageNameColumn + " varchar(50)," +
                DeviceInfo2.remarkColumn + " varchar(200)," +
                DeviceInfo2.curVerItemIdColumn + " integer," +
                DeviceInfo2.curVerCodeColumn + " varchar(50)," +
                DeviceInfo2.hasNewVerColumn + " TINYINT," +
                DeviceInfo2.isNewVerDnColumn + " TINYINT," +
                DeviceInfo2.newVerItemIdColumn + " integer," +
                DeviceInfo2.createTimeColumn + " integer," +
                DeviceInfo2.updateTimeColumn + " integer, " +
                "FOREIGN KEY("+ DeviceInfo2.curVerItemIdColumn +") REFERENCES "+ versionInfoTableName +"("+ VersionInfo.versionItemIdColumn +"), " +
                " FOREIGN KEY("+ DeviceInfo2.newVerItemIdColumn +") REFERENCES "+ versionInfoTableName +"("+ VersionInfo.versionItemIdColumn +"))");

        // version表
        db.execSQL("create table  "
                + versionInfoTableName
                + " (" + VersionInfo.versionItemIdColumn + " integer primary key autoincrement," +
                VersionInfo.versionIdColumn + " varchar(50)," +
                VersionInfo.versionCodeColumn + " varchar(50)," +
                VersionInfo.totalFileSizeColumn + " varchar(200)," +
                VersionInfo.zipNameColumn + " varchar(50)," +
                VersionInfo.firmNameColumn + " varchar(50)," +
                VersionInfo.changelogDownloadUrlColumn + " varchar(200)," +
                VersionInfo.remarkColumn + " varchar(200)," +
                VersionInfo.downloadTimeColumn + " integer)");

        // 创建听力信息表
        createHearingInfoTable(db);

        // 创建PDL设备表
        createPdlDeviceTable(db);
    }

    /**
     * SQLiteOpenHelper calls this inside its upgrade transaction when the stored version is below
     * 10. It logs both versions at error level and hands off to upgradeTables, so an exception
     * there rolls the whole upgrade back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.logError("AccessoryDBHelper", "AccessoryDBHelper>>onUpgrade");
        LogUtils.logError("AccessoryDBHelper", "oldVersion>>" + oldVersion + ",newVersion>>" + newVersion);
        upgradeTables(db, oldVersion, newVersion);
    }

    /**
     * Each case jumps straight from its old version to the current tables and ends in break, so
     * the cases never chain into one another. Whatever the case, the PDL step after the switch
     * still runs.
     */
    private void upgradeTables(
            SQLiteDatabase db,
            int oldVersion,
            int newVersion) {
        switch (oldVersion) {
            // From version 6 this adds four audio columns and creates the device, version and
            // hearing info tables.
            case 6:
                // The columns are added one statement at a time so that a column which already
                // exists fails on its own and the rest are still added.
                String[] sqlArray = {
                        "ALTER TABLE " + audioTableName + " ADD COLUMN prodid varchar(50)",
                        "ALTER TABLE " + audioTableName + " ADD COLUMN is_updated tinyInt",
                        "ALTER TABLE " + audioTableName + " ADD COLUMN model_id varchar(20)",
                        "ALTER TABLE " + audioTableName + " ADD COLUMN update_time integer"
                    };
                for (String sql : sqlArray) {
                    // A duplicate column raises SQLException, which is logged at verbose level and
                    // skipped instead of aborting the upgrade transaction.
                    try {
                        db.execSQL(sql);
                    } catch (SQLException e) {
                        LogUtils.logVerbose("AccessoryDBHelper", "添加字段异常");
                    }
                }
                // 建设备信息表
                db.execSQL("create table  "
                        + deviceInfoTableName
                        + " (" + DeviceInfo2.idColumn + " integer primary key autoincrement," +
                        DeviceInfo2.macColumn + " varchar(200)," +
                        DeviceInfo2.snColumn + " varchar(200)," +
                        DeviceInfo2.modelIdColumn + " varchar(20)," +
                        DeviceInfo2.deviceIdColumn + " varchar(200)," +
                        DeviceInfo2.productIdColumn + " varchar(50)," +
                        DeviceInfo2.otaPackageNameColumn + " varchar(50)," +
                        DeviceInfo2.remarkColumn + " varchar(200)," +
                        DeviceInfo2.curVerItemIdColumn + " integer," +
                        DeviceInfo2.curVerCodeColumn + " varchar(50)," +
                        DeviceInfo2.hasNewVerColumn + " TINYINT," +
                        DeviceInfo2.isNewVerDnColumn + " TINYINT," +
                        DeviceInfo2.newVerItemIdColumn + " integer," +
                        DeviceInfo2.createTimeColumn + " integer," +
                        DeviceInfo2.updateTimeColumn + " integer, " +
                        "FOREIGN KEY("+ DeviceInfo2.curVerItemIdColumn +") REFERENCES "+ versionInfoTableName +"("+ VersionInfo.versionItemIdColumn +"), " +
                        " FOREIGN KEY("+ DeviceInfo2.newVerItemIdColumn +") REFERENCES "+ versionInfoTableName +"("+ VersionInfo.versionItemIdColumn +"))");

                // version表
                db.execSQL("create table  "
                        + versionInfoTableName
                        + " (" + VersionInfo.versionItemIdColumn + " integer primary key autoincrement," +
                        VersionInfo.versionIdColumn + " varchar(50)," +
                        VersionInfo.versionCodeColumn + " varchar(50)," +
                        VersionInfo.totalFileSizeColumn + " varchar(200)," +
                        VersionInfo.zipNameColumn + " varchar(50)," +
                        VersionInfo.firmNameColumn + " varchar(50)," +
                        VersionInfo.changelogDownloadUrlColumn + " varchar(200)," +
                        VersionInfo.remarkColumn + " varchar(200)," +
                        VersionInfo.downloadTimeColumn + " integer)");
                // Uses the shared helper, so this case, case 7, case 8 and onCreate all build the
                // same hearing info table.
                createHearingInfoTable(db);
                break;
            // From version 7 the device, version and hearing info tables are created; the audio
            // columns are left as they are.
            case 7:
                // 建设备信息表
                db.execSQL("create table  "
                        + deviceInfoTableName
                        + " (" + DeviceInfo2.idColumn + " integer primary key autoincrement," +
                        DeviceInfo2.macColumn + " varchar(200)," +
                        DeviceInfo2.snColumn + " varchar(200)," +
                        DeviceInfo2.modelIdColumn + " varchar(20)," +
                        DeviceInfo2.deviceIdColumn + " varchar(200)," +
                        DeviceInfo2.productIdColumn + " varchar(50)," +
                        DeviceInfo2.otaPackageNameColumn + " varchar(50)," +
                        DeviceInfo2.remarkColumn + " varchar(200)," +
                        DeviceInfo2.curVerItemIdColumn + " integer," +
                        DeviceInfo2.curVerCodeColumn + " varchar(50)," +
                        DeviceInfo2.hasNewVerColumn + " TINYINT," +
                        DeviceInfo2.isNewVerDnColumn + " TINYINT," +
                        DeviceInfo2.newVerItemIdColumn + " integer," +
                        DeviceInfo2.createTimeColumn + " integer," +
                        DeviceInfo2.updateTimeColumn + " integer, " +
                        "FOREIGN KEY("+ DeviceInfo2.curVerItemIdColumn +") REFERENCES "+ versionInfoTableName +"("+ VersionInfo.versionItemIdColumn +"), " +
                        " FOREIGN KEY("+ DeviceInfo2.newVerItemIdColumn +") REFERENCES "+ versionInfoTableName +"("+ VersionInfo.versionItemIdColumn +"))");

                // version表
                db.execSQL("create table  "
                        + versionInfoTableName
                        + " (" + VersionInfo.versionItemIdColumn + " integer primary key autoincrement," +
                        VersionInfo.versionIdColumn + " varchar(50)," +
                        VersionInfo.versionCodeColumn + " varchar(50)," +
                        VersionInfo.totalFileSizeColumn + " varchar(200)," +
                        VersionInfo.zipNameColumn + " varchar(50)," +
                        VersionInfo.firmNameColumn + " varchar(50)," +
                        VersionInfo.changelogDownloadUrlColumn + " varchar(200)," +
                        VersionInfo.remarkColumn + " varchar(200)," +
                        VersionInfo.downloadTimeColumn + " integer)");
                createHearingInfoTable(db);
                break;
            // From version 8 only the hearing info table is created; the audio, device and version
            // tables are left as they are.
            case 8:
                createHearingInfoTable(db);
                break;
            // Any old version without a case, 9 included, only logs here and still goes on to the
            // PDL step below.
            default:
                LogUtils.logError("AccessoryDBHelper", " error old version:" + oldVersion);
                break;
        }

        // 创建PDL设备表
        if (oldVersion < 11) {
            // With the version fixed at 10, onUpgrade only sees old versions below 10, so this
            // test always passes and every upgrade creates the PDL table.
            createPdlDeviceTable(db);
        }
    }

    /**
     * 创建PDL设备表
     *
     * @param db 数据库连接
     */
    private void createPdlDeviceTable(SQLiteDatabase db) {
        // No IF NOT EXISTS clause: if the table is already present execSQL throws SQLException,
        // and inside onUpgrade that aborts the upgrade transaction.
        db.execSQL("create table "
                + pdlDeviceTableName
                + "(\"id\" integer primary key autoincrement,headset_mac varchar(200),"
                + "pdl_device_type integer,pdl_device_name varchar(200),show_index integer)");
    }

    /**
     * 创建听力信息表
     * @param db 数据库连接
     */
    public void createHearingInfoTable(SQLiteDatabase db) {
        // Public, unlike createPdlDeviceTable; column names come from HearingInfoColumns, and the
        // info column is a blob for raw bytes.
        db.execSQL("create table "
                + hearingInfoTableName
                + "(" + HearingInfoColumns.idColumn + " integer primary key autoincrement,"
                + HearingInfoColumns.macColumn + " varchar(200),"
                + HearingInfoColumns.infoColumn + " blob,"
                + HearingInfoColumns.modeColumn + " integer,"
                + HearingInfoColumns.timeColumn + " integer)");
    }
}
