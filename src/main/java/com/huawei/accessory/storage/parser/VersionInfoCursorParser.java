package com.huawei.accessory.storage.parser;

import com.huawei.accessory.storage.filter.VersionInfoFilter;

/**
 * The version table mapping of VersionInfoFilter, under the name utils.FileUtils uses.
 */
public class VersionInfoCursorParser extends VersionInfoFilter {
}
