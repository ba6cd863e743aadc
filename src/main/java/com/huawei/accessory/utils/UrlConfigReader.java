/*
 * Looks up a configuration value by key in the bundled asset urlConfig.xml. The asset is opened
 * and handed to parseConfig, which pull-parses it, and readValue checks each start tag's name
 * attribute against the key. The result is the value attribute of the first match. The asset is
 * reopened and reparsed on every call, and a failure to open or parse yields an empty string.
 */
package com.huawei.accessory.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UrlConfigReader {
    public static String getConfigValue(Context context, String url) {
        return loadFromAssets(context, url);
    }

    private static String loadFromAssets(Context context, String url) {
        InputStream inputStream;
        String value = "";
        AssetManager assetManager = context.getAssets();
        try {
            inputStream = assetManager.open("urlConfig.xml");
            // Ownership of the stream passes to parseConfig, whose finally block closes it on
            // every path.
            value = parseConfig(inputStream, url);
        } catch (IOException e) {
            LogUtils.logError("loadAssets", "load asset failed");
        }
        return value;
    }

    private static String parseConfig(InputStream inputStream, String key) {
        String value = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "utf-8");
            int evenType = parser.getEventType();
            // 1 is END_DOCUMENT, 2 is START_TAG
            while (evenType != 1) {
                if (evenType == 2) {
                    value = readValue(parser, key);
                }
                // Only a non-empty value stops the scan. A matching tag whose value attribute is
                // empty or absent lets parsing continue, because isEmpty treats null and "" alike.
                if (!TextUtils.isEmpty(value)) {
                    break;
                }
                evenType = parser.next();
            }
        } catch (XmlPullParserException | IOException exception) {
            LogUtils.logError("parseXml", "load xml error");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    LogUtils.logError("parseXml", "inStream close error");
                }
            }
        }
        return value;
    }

    private static String readValue(XmlPullParser parser, String key) {
        String value = "";
        // With an empty key nothing can match, so the whole document is scanned and "" is
        // returned.
        if (parser == null || TextUtils.isEmpty(key)) {
            return value;
        }
        String namespace = parser.getNamespace();
        if (key.equals(parser.getAttributeValue(namespace, "name"))) {
            value = parser.getAttributeValue(namespace, "value");
        }
        return value;
    }
}
