/*
 * Reads a whole text file into one String. The path overload wraps the path in a File and
 * delegates to the File overload.
 */
package com.huawei.accessory.selfservice.common;

import com.huawei.accessory.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 获取文件内容
 *
 */

public class FileUtils {
    /**
     * 读取文件内容为字符串
     *
     * @param filePath 文件路径
     * @return 返回文件内容字符串
     */
    public static String readFileToString(String filePath) {
        return readFileToString(new File(filePath));
    }

    /**
     * 读取文件内容为字符串
     *
     * @param file 传入文件对象
     * @return 返回文件内容字符串
     */
    public static String readFileToString(File file) {
        String result = "";
        // A null file, a missing file or any read error gives an empty string.
        if (file == null) {
            return result;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            StringBuilder stringBuilder = new StringBuilder();
            // No charset is given, so the platform default charset decodes the bytes.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are appended without separators, so a file containing "a", a newline and
                // "b" comes back as "ab".
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            LogUtils.logDebug("SecretKeyUtils", "IOException : " + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils.logDebug("SecretKeyUtils", "关闭输入流失败...");
            }
        }
        return result;
    }
}
