/*
 * Extracts a downloaded zip package into a directory. unzip walks the entries, skips any entry
 * that would land outside the target, creates folders, and hands each file entry to writeEntry;
 * all entries share one 2 KB buffer.
 */
package com.huawei.commonutils.resource;

import com.huawei.accessory.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压下载的资源包
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    private ZipUtils() {
    }

    /**
     * 把zip文件解压到指定目录，已有的同名文件被覆盖。
     * 解压后路径不在目标目录内的条目（如含有../）被跳过。
     *
     * @param zipFile zip文件
     * @param destDir 目标目录
     * @throws IOException 包损坏、不完整或写入失败时抛出，调用方按下载失败处理
     */
    public static void unzip(File zipFile, String destDir) throws IOException {
        // A null or missing zip is logged and returns normally, with nothing extracted and no
        // exception.
        if (zipFile == null || !zipFile.isFile()) {
            LogUtils.logError(TAG, "unzip file not exist");
            return;
        }
        byte[] buf = new byte[2048];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            // The canonical form resolves ".." and links, so the prefix test on each entry
            // compares real paths.
            String destPath = new File(destDir).getCanonicalPath();
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(destPath, entry.getName());
                // The added separator stops a sibling such as "dest2" from passing as inside
                // "dest". An entry that resolves to the destination itself also fails the test and
                // is skipped.
                if (!target.getCanonicalPath().startsWith(destPath + File.separator)) {
                    LogUtils.logError(TAG, "skip illegal zip entry");
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                writeEntry(zis, target, buf);
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "unzip failed: " + e.getMessage());
            // The error is rethrown after logging. Entries written before the failure stay on
            // disk.
            throw e;
        }
    }

    private static void writeEntry(InputStream in, File target, byte[] buf) throws IOException {
        // Opening the file truncates any existing one. The read loop stops at -1, which
        // ZipInputStream returns at the end of the current entry, not the whole archive.
        try (OutputStream out = new FileOutputStream(target)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }
}
