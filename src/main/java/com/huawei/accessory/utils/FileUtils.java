/*
 * Deletes and lists files in device storage for accessory updates: recursive removal of files and
 * folders, trimming a folder to its ten newest entries, and removing entries seven or more days
 * old. Sorting by modification time, oldest first, underlies both the trim and the age passes.
 * Package, temp and cache folders are found through the ota path helper and removed, often in the
 * background. A database pass removes version rows older than 180 days after detaching the devices
 * that point at them. The background methods hand work to ThreadUtils.execute and return at once.
 */
package com.huawei.accessory.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DataStore;
import com.huawei.accessory.storage.DbDeleteOperator;
import com.huawei.accessory.storage.QueryBuilder;
import com.huawei.accessory.storage.parser.DeviceInfoCursorParser;
import com.huawei.accessory.storage.parser.VersionInfoCursorParser;
import com.huawei.accessory.ui.newota.bean.DeviceInfo2;
import com.huawei.accessory.ui.newota.bean.VersionInfo;
import com.huawei.accessory.utils.thread.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * FileUtils
 */
public class FileUtils {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "FileUtils";

    /**
     * deleteFile
     *
     * @param file Supply File.
     * @return boolean
     */
    public static boolean deleteFile(File file) {
        // Returns false for null or for a path that is neither a directory nor an existing file;
        // any directory or existing file gives true, whatever File.delete reports.
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            // Children are removed through deleteFileTree first, because File.delete only removes
            // a directory that is already empty.
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    File delFile = fileList[i];
                    deleteFileTree(delFile);
                }
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Keeps only the newest files in the path and deletes the older ones
     *
     * @param path Supply String.
     */
    public static void trimFiles(String path) {
        File file = new File(path);
        // The list comes back oldest first, so the first size - 10 entries are the older ones;
        // with 13 entries, indices 0 to 2 are deleted and the 10 newest stay.
        List<File> fileList = FileUtils.listFilesSorted(file);
        final int maxFile = 10;
        // An empty or unreadable folder, or one with ten or fewer entries, is left as it is.
        if (null == fileList || fileList.size() <= 0 || fileList.size() <= maxFile) {
            return;
        }
        for (int index = 0; index < fileList.size() - maxFile; index++) {
            deleteFileTree(fileList.get(index));
        }
    }

    /**
     * deleteExpiredFiles
     *
     * @param path Supply String.
     */
    public static void deleteExpiredFiles(String path) {
        File file = new File(path);
        // Now and each file's time are formatted and reparsed at minute precision, which drops
        // seconds and milliseconds, so the day count compares whole minutes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // If reparsing fails, this unrounded current time stays as the reference.
        Date overtimeDate = new Date(System.currentTimeMillis());
        try {
            overtimeDate = format.parse(format.format(new Date(System.currentTimeMillis())));
        } catch (ParseException e) {
            LogUtils.logDebug(TAG, "delete File error");
        }
        List<File> fileList = FileUtils.listFilesSorted(file);
        if (null == fileList || fileList.size() <= 0) {
            return;
        }
        for (int index = 0; index < fileList.size(); index++) {
            try {
                Date startDate = format.parse(format.format(new Date(fileList.get(index).lastModified())));
                LogUtils.logDebug(TAG, "start = " + startDate);
                // Integer division by 86,400,000 ms counts whole days, rounding down: a file 6
                // days 23 hours old gives 6 and is kept, while one 7 days old gives 7 and is
                // deleted.
                long days = (overtimeDate.getTime() - startDate.getTime()) / (24 * 60 * 60 * 1000);
                final int maxDay = 7;
                LogUtils.logDebug(TAG, "days = " + days + "; MAX_DAY = " + maxDay);
                if (maxDay <= days) {
                    deleteFileTree(fileList.get(index));
                }
            } catch (ParseException e) {
                LogUtils.logDebug(TAG, "dataformat exeption e");
            }
        }
    }

    /**
     * deleteFileTree
     * delete a file, a empty folder and all files in a folder
     *
     * @param delFile Supply File.
     */
    public static void deleteFileTree(File delFile) {
        if (delFile == null) {
            return;
        }
        // A directory whose listFiles returns null is left untouched; otherwise each child is
        // removed recursively, depth first, before the directory itself.
        if (delFile.isDirectory()) {
            File[] fileList = delFile.listFiles();
            if (null == fileList) {
                return;
            }
            for (int index = 0; index < fileList.length; index++) {
                deleteFileTree(fileList[index]);
            }
            delFile.delete();
        } else if (delFile.exists()) {
            delFile.delete();
        } else {
            LogUtils.logDebug(TAG, "file no exists");
        }
    }

    /**
     * listFilesSorted
     *
     * @param path Supply File.
     * @return List<File>
     */
    public static List<File> listFilesSorted(File path) {
        List<File> list = new ArrayList<File>();
        // A missing path, a plain file or an I/O failure makes listFiles return null, which yields
        // an empty list rather than null.
        File[] files = path.listFiles();
        if ((files == null) || (files.length < 1)) {
            return list;
        }
        for (File file : files) {
            list.add(file);
        }
        sortByModifiedTime(list);
        return list;
    }

    /**
     * sortByModifiedTime
     *
     * @param fileList a list of File path
     */
    public static void sortByModifiedTime(List<File> fileList) {
        // Sorts in place, ascending by lastModified; equal times compare as 0, and
        // Collections.sort is stable, so those files keep their listFiles order.
        Collections.sort(fileList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                // The raw Comparator receives Objects; this bridge casts them to File and calls
                // the overload below.
                return compare((File) object1, (File) object2);
            }

            public int compare(File file1, File file2) {
                if (file1.lastModified() < file2.lastModified()) {
                    return -1;
                } else if (file1.lastModified() == file2.lastModified()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * clearCacheInBackground
     *
     * @param cachePath Supply String.
     */
    public static void clearCacheInBackground(String cachePath) {
        ThreadUtils.execute(() -> clearDirectory(cachePath));
    }

    private static void clearDirectory(String cachePath) {
        // The ota path helper shares this class's simple name, so it is written fully qualified;
        // the resolved cache folder is normalized and then deleted with all its contents.
        String cachedBackupFilePath = com.huawei.accessory.ota.path.FileUtils.getCacheFilePath(cachePath);
        cachedBackupFilePath = StringUtils.normalizePath(cachedBackupFilePath);
        File path = new File(cachedBackupFilePath);
        FileUtils.deleteFile(path);
    }

    /**
     * deleteFilesInBackground
     *
     * @param saveId     Supply String.
     * @param dbid       Supply String.
     * @param hashCode   Supply String.
     */
    public static void deleteFilesInBackground(String saveId, String dbid, String hashCode) {
        // Deletion runs on ThreadUtils, so the caller gets no result and the files may still exist
        // when this returns.
        ThreadUtils.execute(() -> deleteFileGroup(saveId, dbid, hashCode));
    }

    private static void deleteFileGroup(String saveId, String dbid, String hashCode) {
        try {
            // Three locations are removed in turn: the package folder for saveId, the temp path
            // keyed by saveId and dbid, and the unpack temp path keyed by saveId and hashCode;
            // each is deleted only when CommonUtils.isValidPath accepts it.
            String path = com.huawei.accessory.ota.path.FileUtils.getPackageFilePath(saveId);
            if (CommonUtils.isValidPath(path)) {
                String filePath = StringUtils.normalizePath(path);
                File packageFile = new File(filePath);
                FileUtils.deleteFileTree(packageFile);
            }
            String tempfilePath = com.huawei.accessory.ota.path.FileUtils.getTempFilePath(saveId, dbid);
            if (CommonUtils.isValidPath(tempfilePath)) {
                String filePath = StringUtils.normalizePath(tempfilePath);
                File packageTempFile = new File(filePath);
                FileUtils.deleteFileTree(packageTempFile);
            }
            String unPackageTempfilePath =
                    com.huawei.accessory.ota.path.FileUtils.getUnpackTempFilePath(saveId, hashCode);
            // A null unpack path ends the method here, after the first two deletions have already
            // run.
            if (unPackageTempfilePath == null) {
                return;
            }
            if (CommonUtils.isValidPath(unPackageTempfilePath)) {
                String filePath = StringUtils.normalizePath(unPackageTempfilePath);
                File unPackageTempFile = new File(filePath);
                FileUtils.deleteFileTree(unPackageTempFile);
            }
        } catch (NullPointerException e) {
            // A NullPointerException in any of the three steps skips the steps after it and is
            // only logged.
            LogUtils.logDebug(TAG, "NullPointerException delete file no exists");
        }
    }

    /**
     * Deletes the package folder and the cache folder of a version no device uses any more.
     *
     * @param versionId the version's id, the name of its folders
     */
    public static void deleteVersionFiles(String versionId) {
        // Null or empty ids are ignored, so no path is built from them.
        if (TextUtils.isEmpty(versionId)) {
            return;
        }
        // The package and cache folders are removed independently; a null path skips only that
        // folder.
        String packagePath = com.huawei.accessory.ota.path.FileUtils.getPackageFilePath(versionId);
        if (packagePath != null) {
            deleteFileTree(new File(StringUtils.normalizePath(packagePath)));
        }
        String cachePath = com.huawei.accessory.ota.path.FileUtils.getCacheFilePath(versionId);
        if (cachePath != null) {
            deleteFileTree(new File(StringUtils.normalizePath(cachePath)));
        }
    }

    /**
     * Deletes the package zip and firmware file of a version that is installed but waits for no
     * device; the rest of its folder (its change log) stays.
     *
     * @param versionId the version's id, the name of its folder
     * @param zipName the package zip's file name
     * @param firmwareName the firmware's file name
     */
    public static void deleteUnusedFiles(String versionId, String zipName, String firmwareName) {
        String packagePath = com.huawei.accessory.ota.path.FileUtils.getPackageFilePath(versionId);
        if (packagePath == null) {
            return;
        }
        File packageDir = new File(StringUtils.normalizePath(packagePath));
        // Only the named zip and firmware entries inside the package folder are removed; a null or
        // empty name is skipped, and every other file in the folder stays.
        for (String name : new String[]{zipName, firmwareName}) {
            if (!TextUtils.isEmpty(name)) {
                deleteFileTree(new File(packageDir, name));
            }
        }
    }

    /**
     * cleanExpiredOtaData
     */
    public static void cleanExpiredOtaData() {
        ThreadUtils.execute(() -> removeExpiredOtaEntries());
    }

    private static void removeExpiredOtaEntries() {
        // 6 * 30 * 24 * 3600 fits in an int (15,552,000) before the 1000L factor widens it, giving
        // 15,552,000,000 ms, which is 180 days.
        long sixMonths = 6 * 30 * 24 * 3600 * 1000L;
        QueryBuilder<VersionInfo> queryBuilder = new QueryBuilder<VersionInfo>(
                DeviceInfoManager.getInstance().getAppContext());
        List<VersionInfo> list = queryBuilder.query(AccessoryDbHelper.versionInfoTableName,
                new VersionInfoCursorParser());
        if (list == null || list.isEmpty()) {
            return;
        }
        for (VersionInfo item:list) {
            // A version qualifies once more than 180 days have passed since its download time.
            if (System.currentTimeMillis() - item.getDownloadTime() > sixMonths) {
                QueryBuilder<DeviceInfo2> deviceQueryBuilder =
                        new QueryBuilder<>(DeviceInfoManager.getInstance().getAppContext());
                // Finds the devices whose new-version column holds this version's item id.
                List<DeviceInfo2> dibQueryList = deviceQueryBuilder.query(AccessoryDbHelper.deviceInfoTableName,
                        new DeviceInfoCursorParser(), DeviceInfo2.newVerItemIdColumn, item.getVersionItemId() + "");

                // A version that no device row references as its new version needs no detaching;
                // its row and cache are still removed below, unless a device runs it as its current
                // version.
                if (dibQueryList == null || dibQueryList.isEmpty()) {
                    List<DeviceInfo2> currentList = deviceQueryBuilder.query(AccessoryDbHelper.deviceInfoTableName,
                            new DeviceInfoCursorParser(), DeviceInfo2.curVerItemIdColumn, item.getVersionItemId() + "");
                    if (currentList != null && !currentList.isEmpty()) {
                        // A version that some device still runs as its current version keeps both
                        // its row and its cache.
                        continue;
                    }
                } else {
                    DataStore<DeviceInfo2> dataStore = new DataStore<DeviceInfo2>(
                            DeviceInfoManager.getInstance().getAppContext());
                    // Detaches every device that pointed at this version as its new version: the
                    // column is cleared to null, the update time is set to now and the downloaded
                    // flag is reset to 0.
                    dataStore.update(AccessoryDbHelper.deviceInfoTableName,
                            DeviceInfo2.newVerItemIdColumn, item.getVersionItemId() + "",
                            new String[]{DeviceInfo2.newVerItemIdColumn, DeviceInfo2.updateTimeColumn,
                                    DeviceInfo2.isNewVerDnColumn},
                            new String[]{null, System.currentTimeMillis() + "", "0"});
                }

                // Cache removal is queued on another thread while the version row is deleted here,
                // so the row can be gone before the files are.
                clearCacheInBackground(item.getVersionId());
                DbDeleteOperator<VersionInfo> versionDeleteOperator =
                        new DbDeleteOperator<VersionInfo>(DeviceInfoManager.getInstance().getAppContext());
                versionDeleteOperator.deleteByColumnValue(AccessoryDbHelper.versionInfoTableName,
                        VersionInfo.versionItemIdColumn, item.getVersionItemId() + "");
            }
        }
    }

    /**
     * removeOldOtaFilesInBackground
     * Removes the old ota files from the internal files directory once
     */
    public static void removeOldOtaFilesInBackground() {
        ThreadUtils.execute(() -> removeOldOtaFiles());
    }

    private static void removeOldOtaFiles() {
        // A stored true flag means the sweep has already run, so it is skipped.
        boolean removeFlag = (boolean) SharedPreferenceUtils.get("removeOldOtaFiles", false);
        if (removeFlag) {
            return;
        }
        File internalFileDir = DeviceInfoManager.getInstance().getAppContext().getFilesDir();
        if (internalFileDir != null) {
            File[] internalFileList = internalFileDir.listFiles();
            if (internalFileList != null) {
                for (File cacheFile : internalFileList) {
                    // Only plain files with a non-empty name directly in the files directory are
                    // deleted, except the one excluded by name; subdirectories and their contents
                    // stay.
                    if (!cacheFile.isDirectory() && !TextUtils.isEmpty(cacheFile.getName())
                            && !cacheFile.getName().equals("hianalytics")) {
                        cacheFile.delete();
                    }
                }
            }
        }
        // The flag is set even when the files directory could not be read, so the sweep does not
        // run again.
        SharedPreferenceUtils.put("removeOldOtaFiles", true);
    }

    /**
     * getMenuFilePath
     *
     * @param fileName Supply String.
     * @return String
     */
    public static String getMenuFilePath(String fileName) {
        // Resolves to the canonical files directory path, creating the directory if needed; an
        // IOException gives an empty string.
        String parentFilePath = getFilesDirPath();
        File menuFile = new File(parentFilePath);
        if (!menuFile.exists()) {
            menuFile.mkdirs();
        }
        try {
            parentFilePath = menuFile.getCanonicalPath();
            return parentFilePath;
        } catch (IOException e) {
            LogUtils.logError(TAG, "Failed to get canonical MenuFile path");
            return "";
        }
    }

    /**
     * getFilesDirPath
     *
     * @return String
     */
    public static String getFilesDirPath() {
        String parentFilePath = "";
        // Uses getContext rather than the getAppContext used by the cleanup methods; a null
        // context or a null files directory returns an empty string.
        Context context = DeviceInfoManager.getInstance().getContext();
        if (context == null) {
            return parentFilePath;
        }
        File parentFile = context.getFilesDir();
        if (parentFile == null) {
            return parentFilePath;
        }
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            // If canonicalization fails, the empty string set at the start is returned.
            parentFilePath = parentFile.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.logError(TAG, "Failed to get canonical parent file path");
        }
        return parentFilePath;
    }

    /**
     * fileExists
     *
     * @param parentPath Supply String.
     * @param fileName Supply String.
     * @return boolean
     */
    public static boolean fileExists(String parentPath, String fileName) {
        // Joins the parent path and the name, and reports whether anything exists there, file or
        // directory.
        File file = new File(parentPath, fileName);
        return file.exists();
    }
}
